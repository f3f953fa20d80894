/*
 * Tracks satellite positioning for the location service as a lazily created singleton: it listens
 * to the GPS and passive providers, counts the satellites used in a fix, and turns fixes into
 * query-string parameters and a JSON result. start() must run first, because it fetches the
 * LocationManager, registers a satellite-status listener (GnssStatus.Callback on API 24 and up
 * when the class loads, GpsStatus.Listener otherwise) and a passive listener, and creates the
 * handler. startGps() and stop() switch active GPS updates on and off, and listener callbacks post
 * fixes or null to the handler. onLocationUpdate records a fix, updates the tunnel grid state,
 * feeds the trajectory cache and service controller, and caches the fix when it passes the checks.
 * The satellite count, fix flags and timestamps are written by the callbacks and read by queries
 * such as isGpsActive.
 */
package com.baidu.location.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.Jni;
import com.baidu.location.ServiceState;
import com.baidu.location.auth.CacheStore;
import com.baidu.location.auth.LocationCache;
import com.baidu.location.auth.MessageDispatcher;
import com.baidu.location.auth.ServiceController;
import com.baidu.location.auth.TrajectoryCache;
import com.baidu.location.geo.ChinaBoundary;
import com.baidu.location.geo.Constants;
import com.baidu.location.geo.GeoParams;
import com.baidu.location.geo.NetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NetworkManager {
    private static NetworkManager sInstance;
    private Context context;
    private LocationManager locationManager;
    private GpsUpdateListener gpsListener = null;
    private PassiveListener passiveListener = null;
    private boolean gnssSupported = false;
    private GpsStatusListener gpsStatusListener = null;
    private GpsStatus gpsStatus;
    private GnssCallback gnssCallback;
    private HashMap<Integer, List<GpsSatellite>> hashMap;
    /**
     * Static, so the static buildGpsParams can read it; holds the satellites used in the latest
     * fix, written by either status listener and reset to 0 on stop events.
     */
    private static int satelliteCount = 0;
    /**
     * Used-in-fix satellites with PRN at most 32 from the last legacy status event; an event with
     * none keeps the previous value.
     */
    private int prnCount = 0;
    private long lastAvailableMillis = 0;
    /**
     * Set when the GPS provider reports status 1, together with lastAvailableMillis; isGpsActive
     * then reports true for 3 seconds.
     */
    private boolean temporarilyAvailable = false;
    private boolean gpsRunning = false;
    private Location lastLocation = null;
    private String locationParams = null;
    private static String extraSuffix;
    /**
     * True after the GPS listener delivers a fix, false after stop(), provider disable, stop
     * events, or status codes 0 and 1.
     */
    private boolean hasFix = false;
    private long lastLocationUpdateMillis = 0;
    private Handler handler = null;
    /**
     * What codes for messages posted to the handler.
     */
    private final int messageLocation = 1;
    private final int messageStop = 2;
    private final int messageStatus = 3;
    private final int messageGps = 4;
    /**
     * Minimum time between active GPS updates; the passive request in start() uses a 9000 ms
     * interval.
     */
    private final long gpsIntervalMillis = 1000;
    private final long passiveIntervalMillis = 9000;

    private int fixCount;
    private double averageSnr = 100;//平均gps信号
    private int strongSatCount;//gps信号高于阈值的卫星个数
    /**
     * Stamped when active GPS updates are successfully requested.
     */
    private long startTimeMillis = 0;

    private NetworkManager() {
        // GnssStatus is probed only on API 24 and up; if the class cannot be found the flag stays
        // false and start() registers the legacy GpsStatus listener.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Class.forName("android.location.GnssStatus");
                gnssSupported = true;
            } catch (ClassNotFoundException e) {
                gnssSupported = false;
            }
        }
    }

    // 按网格数据更新隧道状态
    private void updateGridLevel(double x, double y, float speed) {
        // Defaults to 0, so a point outside the box, a fast speed or a grid that is not ready all
        // clear the tunnel state.
        int avoidTunnel = 0;
        // The lookup runs only inside longitude 73.146973–135.252686 and latitude
        // 14.604847–54.258807 at speeds up to 18 km/h; an unknown speed of -1 passes the speed
        // check.
        if (!(x < 73.146973) && !(x > 135.252686) && !(y > 54.258807)
                && !(y < 14.604847) && !(speed > 18.0f)) {
            // Grid cells are 0.001 degree, counted east of gridLongitude and south of
            // gridLatitude; a point 0.0123 degree east of the origin gives indexX 12.
            int indexX = (int) ((x - GeoParams.gridLongitude) * 1000);
            int indexY = (int) ((GeoParams.gridLatitude - y) * 1000);
            // Only cells 1..49 on each axis are looked up; any other cell resets NetConfig and
            // records the point as the last longitude and latitude.
            if (indexX > 0 && indexX < 50 && indexY > 0 && indexY < 50) {
                // Cells pack four 2-bit values per gridData element: index >> 2 picks the element
                // and index & 3 picks the pair. Example: indexY 3, indexX 11 gives index 161,
                // element 40, shift 2, so bits 2–3 are read.
                int index = indexY * 50 + indexX;
                int index2 = index >> 2;
                int index3 = index & 3;
                if (GeoParams.gridReady) {
                    avoidTunnel = (GeoParams.gridData[index2] >> (index3 * 2)) & 3;
                }
            } else {
                String coor = String.format(Locale.CHINA, "&ll=%.5f|%.5f", x, y);
                NetConfig.getInstance().reset();
                GeoParams.lastLongitude = x;
                GeoParams.lastLatitude = y;
            }
        }
        if (GeoParams.tunnelState != avoidTunnel) {
            GeoParams.tunnelState = avoidTunnel;
        }
    }

    /**
     * Snapshots the wifi string plus the dispatcher's params, sensor info, the current time and a
     * copy of the fix into LocationCache. It also writes them to CacheStore when the wifi scanner
     * is not active. A null location does nothing.
     */
    final void saveCachedLocation(String wifi, Location location) {
        if (location == null)
            return;
        String params = wifi + MessageDispatcher.getInstance().getParams();
        boolean active = WifiScanner.getInstance().isActive();
        LocationCache.setInfo(new LocationInfo(SensorManager2.getInstance().getLocationInfo()));
        LocationCache.setTime(System.currentTimeMillis());
        LocationCache.setLocation(new Location(location));
        LocationCache.setWifiInfo(params);
        if (!active)
            CacheStore.saveLocation(LocationCache.getInfo(),
                    null,
                    LocationCache.getLocation(), params);
    }

    private void setFixState(boolean fix) {
        hasFix = fix;
        if (fix)
            isGpsActive();
    }

    final void onLocationUpdate(Location inLocation) {
        if (inLocation == null) {//这个是LocationManager状态变化时下发的null
            lastLocation = null;
            return;
        }
        // Prefers the count from the status listener and falls back to the fix's "satellites"
        // extra; an exception, such as from missing extras, leaves 0. With 0 and
        // acceptNoSatellites false the fix is dropped and lastLocation keeps its previous value.
        int count = satelliteCount;
        if (count == 0) {
            try {
                count = inLocation.getExtras().getInt("satellites");
            } catch (Exception ignored) {
            }
        }
        if (count == 0 && !GeoParams.acceptNoSatellites) {
            return;
        }
        lastLocation = inLocation;
        int satNum = satelliteCount;
        // The copy keeps the provider's timestamp for the service controller, while lastLocation
        // is restamped with wall-clock time, so getValidLocation's 60-second check measures time
        // since arrival.
        Location location = new Location(lastLocation);
        long currentTimeMillis = System.currentTimeMillis();
        lastLocation.setTime(currentTimeMillis);
        // Converts m/s to km/h: 10 m/s becomes 36.0. A fix without speed uses -1.
        float speed = (float) (lastLocation.getSpeed() * 3.6d);
        if (!lastLocation.hasSpeed()) {
            speed = -1.0f;
        }
        if (satNum == 0) {
            try {
                satNum = lastLocation.getExtras().getInt("satellites");
            } catch (Exception ignored) {
            }
        }
        // Stored parameter string, for example "&ll=116.40739|39.90421&s=36.0&d=90.0&ll_n=8&ll_t="
        // followed by the millisecond timestamp.
        locationParams = String.format(
                Locale.CHINA,
                "&ll=%.5f|%.5f&s=%.1f&d=%.1f&ll_n=%d&ll_t=%d",
                lastLocation.getLongitude(), lastLocation.getLatitude(),
                speed, lastLocation.getBearing(), satNum,
                currentTimeMillis);

        // Receives km/h, which the 18 km/h gate in updateGridLevel expects.
        updateGridLevel(lastLocation.getLongitude(),
                lastLocation.getLatitude(), speed);
        try {
            TrajectoryCache.getInstance().addLocation(lastLocation);//轨迹缓存
        } catch (Exception ignored) {
        }

        ServiceController.getInstance().onGpsLocation(location);

        // The JSON result is published only while isGpsActive holds. Caching also needs more than
        // 2 satellites and a passing CacheStore distance check, and it uses only the dispatcher's
        // params, unlike saveCachedLocation.
        if (isGpsActive() && lastLocation != null) {
            MessageDispatcher.getInstance().setGpsResult(buildResultJson());
            if (satelliteCount > 2 && CacheStore.checkLocationDistance(lastLocation, true)) {
                boolean active = WifiScanner.getInstance().isActive();
                LocationCache.setInfo(new LocationInfo(SensorManager2.getInstance().getLocationInfo()));
                LocationCache.setTime(System.currentTimeMillis());
                LocationCache.setLocation(new Location(lastLocation));
                LocationCache.setWifiInfo(MessageDispatcher.getInstance().getParams());
                if (!active)
                    CacheStore.saveLocation(LocationCache.getInfo(),
                            null,
                            LocationCache.getLocation(), MessageDispatcher.getInstance().getParams());
            }
        }
    }

    /**
     * Needs the handler created in start(); a null location tells the handler the fix was lost.
     */
    private void sendLocationMessage(Location location) {
        Message message = handler.obtainMessage(messageLocation, location);
        handler.sendMessage(message);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    /**
     * 构建GPS定位参数
     *
     * @param location 定位
     * @return 定位参数
     */
    public static String buildGpsParams(Location location) {

        if (location == null) {
            return null;
        }
        // Missing values get sentinels: speed -1, accuracy -1, altitude 555.0 and bearing -1.
        // Accuracy is truncated, so 12.7 m becomes 12.
        float speed = (float) (location.getSpeed() * 3.6d);
        if (!location.hasSpeed()) {
            speed = -1.0f;
        }
        int accuracy = (int) (location.hasAccuracy() ? location.getAccuracy() : -1.0f);
        double altitude = location.hasAltitude() ? location.getAltitude() : 555.0d;
        float bearing = location.hasBearing() ? location.getBearing() : -1.0f;
        // ll_t is the fix time in whole seconds, unlike the millisecond ll_t in onLocationUpdate.
        return String.format(Locale.CHINA, "&ll=%.5f|%.5f&s=%.1f&d=%.1f&ll_r=%d&ll_n=%d&ll_h=%.2f&ll_t=%d",
                location.getLongitude(), location.getLatitude(),
                speed, bearing,
                accuracy, satelliteCount, altitude, location.getTime() / 1000);
    }

    /**
     * Decides whether newLocation differs enough from oldLocation. The same object gives false and
     * a single null gives true. With z set, a speed under 5 gives true in tunnel state 3 or
     * outside the China boundary. Otherwise the distance must exceed a threshold for the speed
     * band: highSpeedDistance above highSpeed, mediumSpeedDistance above mediumSpeed, else 5 m.
     * Speed here is raw m/s from getSpeed, not km/h.
     */
    public static boolean shouldUpdate(Location oldLocation, Location newLocation, boolean z) {
        boolean out = false;
        if (oldLocation == newLocation)
            return false;
        if (oldLocation == null || newLocation == null)
            return true;
        float speed = newLocation.getSpeed();
        if (z && (GeoParams.tunnelState == 3 || !ChinaBoundary.getInstance()
                .contains(newLocation.getLongitude(), newLocation.getLatitude()))) {
            if (speed < 5.0f) {
                return true;
            }
        }
        float distance = newLocation.distanceTo(oldLocation);
        if (speed > GeoParams.highSpeed) {
            if (distance > GeoParams.highSpeedDistance) {
                out = true;
            }
            return out;
        }
        if (speed > GeoParams.mediumSpeed) {
            if (distance > GeoParams.mediumSpeedDistance) {
                out = true;
            }
            return out;
        }
        if (distance > 5.0f) {
            out = true;
        }

        return out;
    }

    /**
     * Appends "&g_tp=0"; a null location still returns null.
     */
    public static String buildGpsParamsTyped(Location location) {
        String params = buildGpsParams(location);
        if (params != null) {
            return params + "&g_tp=0";
        }
        return params;
    }

    /**
     * A null location returns null without appending the suffix.
     */
    public static String buildGpsParamsWithSuffix(Location location) {
        String params = buildGpsParams(location);
        if (params != null) {
            return params + extraSuffix;
        }
        return params;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            startGps();
        } else {
            stop();
        }
    }

    /**
     * Does nothing unless the service is serving. Registration failures are swallowed, but the
     * handler is still created. Passive updates use 9 s and a 0 m minimum distance.
     */
    public synchronized void start() {
        if (!ServiceState.isServing) {
            return;
        }
        context = ServiceState.getServiceContext();
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!gnssSupported) {
                gpsStatusListener = new GpsStatusListener();
                locationManager.addGpsStatusListener(gpsStatusListener);
            } else {
                gnssCallback = new GnssCallback();
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
            passiveListener = new PassiveListener();
            locationManager.requestLocationUpdates("passive", 9000, 0.0f, passiveListener);
        } catch (Exception e) {
        }
        handler = new GpsHandler(this);
    }

    /**
     * Needs the LocationManager from start(); if it is missing, the exception is swallowed and
     * gpsRunning stays false, so a later call tries again. Failures of the XTRA injection command
     * are ignored, and updates are still requested at 1 s and 0 m.
     */
    public void startGps() {
        String xtraCommand = Constants.value;
        if (gpsRunning) {
            return;
        }
        try {
            gpsListener = new GpsUpdateListener();
            try {
                Bundle extras = new Bundle();
                locationManager.sendExtraCommand("gps", "force_xtra_injection", extras);
            } catch (Exception ignored) {
            }
            locationManager.requestLocationUpdates("gps",
                    gpsIntervalMillis, 0.0f,
                    gpsListener);
            startTimeMillis = System.currentTimeMillis();
            // Set only after the update request succeeds, so stop() removes only a registered
            // listener.
            gpsRunning = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Besides removing GPS updates, it zeroes GeoParams.resetCount and the tunnel state and clears
     * hasFix; it does nothing if GPS is not running.
     */
    public void stop() {
        if (!gpsRunning) {
            return;
        }
        if (locationManager != null) {
            try {
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                }
            } catch (Exception ignored) {
            }
        }
        GeoParams.resetCount = 0;
        GeoParams.tunnelState = 0;
        gpsListener = null;
        gpsRunning = false;
        setFixState(false);
    }

    /**
     * Unregisters the status listener or callback and the passive listener, then drops the
     * LocationManager, so start() must run again before GPS can be restarted.
     */
    public synchronized void release() {
        stop();
        if (locationManager == null) {
            return;
        }
        try {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
            if (gnssSupported) {
                if (gnssCallback != null) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                }
            }
            locationManager.removeUpdates(passiveListener);
        } catch (Exception ignored) {
        }
        gpsStatusListener = null;
        locationManager = null;
    }

    /**
     * Fills a JSON template with error code "61" and the point, radius, bearing, km/h speed and
     * satellite count. Radius defaults to 10 without accuracy. Points inside the China boundary
     * are converted with Jni.coorEncrypt in "gps2gcj" mode. Points outside get "in_cn":"0".
     * Altitude, when present, is added as "h" with 2 decimals before both objects close. Returns
     * null before any fix.
     */
    public String buildResultJson() {
        boolean domestic;
        if (lastLocation == null) {
            return null;
        }
        String result = "{\"result\":{\"time\":\"" + GeoParams.currentTime() + "\","
                + "\"error\":\"61\"},"
                + "\"content\":{\"point\":{\"x\":\"%f\",\"y\":\"%f\"},"
                + "\"radius\":\"%d\","
                + "\"d\":\"%f\","
                + "\"s\":\"%f\","
                + "\"n\":\"%d\"";
        int radius = (int) (lastLocation.hasAccuracy() ? lastLocation.getAccuracy() : 10.0f);
        float speed = (float) (lastLocation.getSpeed() * 3.6d);
        if (!lastLocation.hasSpeed()) {
            speed = -1.0f;
        }
        double[] transformed = new double[2];
        if (ChinaBoundary.getInstance().contains(lastLocation.getLongitude(),
                lastLocation.getLatitude())) {
            domestic = true;
            transformed = Jni.coorEncrypt(lastLocation.getLongitude(), lastLocation.getLatitude(), "gps2gcj");
            // Keeps the raw coordinates when neither converted component is positive.
            if (!(transformed[0] > 0.0d || transformed[1] > 0.0d)) {
                transformed[0] = lastLocation.getLongitude();
                transformed[1] = lastLocation.getLatitude();
            }
        } else {
            transformed[0] = lastLocation.getLongitude();
            transformed[1] = lastLocation.getLatitude();
            domestic = false;
        }
        result = String.format(Locale.CHINA, result, transformed[0], transformed[1], radius,
                lastLocation.getBearing(),
                speed, satelliteCount);
        if (!domestic) {
            result += ",\"in_cn\":\"0\"";
        }
        if (lastLocation.hasAltitude()) {
            result += String.format(Locale.CHINA, ",\"h\":%.2f}}",
                    lastLocation.getAltitude());
        } else {
            result += "}}";
        }
        return result;
    }

    /**
     * Returns null when the arrival time differs from now by more than 60 s in either direction.
     */
    public Location getValidLocation() {
        if (lastLocation == null) {
            return null;
        }
        if (Math.abs(System.currentTimeMillis() - lastLocation.getTime()) > 60000L) {
            return null;
        }
        return lastLocation;
    }


    /**
     * 有有效坐标且卫星数大于2时认为有GPS定位
     */
    public boolean hasSatelliteFix() {
        // A zero latitude or longitude counts as no fix. Fixes without a "satellites" extra
        // default to 3, so they pass. If reading the extras throws, for example on null extras,
        // only the coordinate check decides. Example: satelliteCount 0 and null extras at nonzero
        // coordinates gives true.
        try {
            if (lastLocation != null) {
                if (lastLocation.getLatitude() != 0.0 && lastLocation.getLongitude() != 0.0) {
                    return (satelliteCount > 2 ||
                            lastLocation.getExtras().getInt("satellites", 3) > 2);
                }
            }
        } catch (Exception da) {
            return lastLocation != null && lastLocation.getLatitude() != 0.0
                    && lastLocation.getLongitude() != 0.0;
        }
        return false;
    }

    /**
     * Requires a satellite fix and an update within the last 10 s. Within 3 s of a status-1 report
     * it returns true; otherwise it returns hasFix.
     */
    public boolean isGpsActive() {
        if (!hasSatelliteFix()) {
            return false;
        }
        if (System.currentTimeMillis() - lastLocationUpdateMillis > 10000) {
            return false;
        }
        long elapsed = System.currentTimeMillis();
        if (temporarilyAvailable && elapsed - lastAvailableMillis < 3000) {
            return true;
        }
        return hasFix;
    }


    private class GpsStatusListener implements GpsStatus.Listener {
        long pendingMillis = 0;
        private long lastCheckMillis = 0;
        private final int maxCount = 400;
        private boolean reported = false;
        private List<String> pendingItems = new ArrayList<String>();
        private String lastKey = null;
        private String lastValue = null;
        private String lastTag = null;
        /**
         * When satelliteCount was last updated from a status event.
         */
        private long lastSatelliteMillis = 0;


        @Override
        public void onGpsStatusChanged(int event) {
            // Events that arrive after release() are ignored.
            if (locationManager == null) {
                return;
            }
            int gpsPrnCount = 0;
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // Satellite events are ignored while active GPS is off, so the count can go
                    // stale until a stop event zeroes it.
                    if (!gpsRunning) {
                        return;
                    }
                    try {
                        // The first call creates the GpsStatus and later calls refill the same
                        // object.
                        if (gpsStatus == null) {
                            gpsStatus = locationManager.getGpsStatus(null);
                        } else {
                            locationManager.getGpsStatus(gpsStatus);
                        }
                        Iterator<GpsSatellite> satellites = gpsStatus.getSatellites().iterator();
                        fixCount = 0;
                        strongSatCount = 0;
                        hashMap = new HashMap<Integer, List<GpsSatellite>>();
                        double snr = 0.0d;
                        int count2 = 0;
                        while (satellites.hasNext()) {
                            GpsSatellite satellite = satellites.next();
                            int prn = satellite.getPrn();
                            // Only satellites used in the fix are counted and their SNR summed.
                            // Example: SNRs 30, 40 and 35 give satelliteCount 3 and averageSnr 35.
                            if (satellite.usedInFix()) {
                                count2++;
                                snr += satellite.getSnr();
                                if (prn <= 32) {
                                    gpsPrnCount++;
                                }
                                if (satellite.getSnr() >= GeoParams.minSnr) {
                                    strongSatCount++;
                                }
                            }
                        }
                        if (gpsPrnCount > 0)
                            prnCount = gpsPrnCount;
                        if (count2 > 0) {
                            lastSatelliteMillis = System.currentTimeMillis();
                            satelliteCount = count2;
                            averageSnr = snr / count2;
                        } else {
                            // An event with no used satellites zeroes the count only if more than
                            // 100 ms have passed since the last update, so a single empty event
                            // right after a good one keeps the old count.
                            if (System.currentTimeMillis() - lastSatelliteMillis > 100) {
                                lastSatelliteMillis = System.currentTimeMillis();
                                satelliteCount = count2;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case GpsStatus.GPS_EVENT_STARTED:
                    return;
                // Posts a null location, clears hasFix and zeroes the count, as
                // GnssCallback.onStopped does.
                case GpsStatus.GPS_EVENT_STOPPED:
                    sendLocationMessage(null);
                    NetworkManager.this.setFixState(false);
                    satelliteCount = 0;
                    return;
                default:
            }
        }
    }

    /**
     * The API 24 counterpart of the legacy listener, which only counts used-in-fix satellites,
     * with no SNR or PRN bookkeeping; its stop handling matches the legacy one.
     */
    @TargetApi(24)
    private class GnssCallback extends GnssStatus.Callback {

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
            sendLocationMessage(null);
            NetworkManager.this.setFixState(false);
            satelliteCount = 0;
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (locationManager == null) {
                return;
            }
            int i = 0;
            int count = 0;
            int satelliteCount2 = status.getSatelliteCount();
            while (i < satelliteCount2) {
                if (status.usedInFix(i)) {
                    count++;
                }
                i++;
            }
            satelliteCount = count;
        }

        @Override
        public void onFirstFix(int timeToFirstFix) {
        }
    }

    /**
     * Each fix stamps lastLocationUpdateMillis, sets hasFix, posts the fix to the handler and ends
     * the temporary-availability window.
     */
    private class GpsUpdateListener implements LocationListener {
        private GpsUpdateListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocationUpdateMillis = System.currentTimeMillis();
            NetworkManager.this.setFixState(true);
            sendLocationMessage(location);
            temporarilyAvailable = false;
        }

        @Override
        public void onProviderDisabled(String provider) {
            sendLocationMessage(null);
            NetworkManager.this.setFixState(false);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int inValue, Bundle extras) {
            // Codes follow LocationProvider: 0 posts a null location and 1 opens the 3-second
            // window, and both then clear hasFix. 2 only closes the window, and other codes change
            // nothing.
            switch (inValue) {
                case 0:
                    sendLocationMessage(null);
                    break;
                case 1:
                    lastAvailableMillis = System.currentTimeMillis();
                    temporarilyAvailable = true;
                    break;
                case 2:
                    temporarilyAvailable = false;
                    return;
                default:
                    return;
            }
            NetworkManager.this.setFixState(false);
        }
    }

    /**
     * Used only while active GPS is off. It forwards fixes from the "gps" provider at most once
     * every 10 s, and only those that pass CacheStore's distance check, as messageGps.
     */
    private class PassiveListener implements LocationListener {
        private long lastGpsMillis = 0;

        @Override
        public void onLocationChanged(Location location) {
            if (gpsRunning) {
                return;
            }
            if (location != null && "gps".equals(location.getProvider())
                    && System.currentTimeMillis() - this.lastGpsMillis >= 10000
                    && CacheStore.checkLocationDistance(location, false)) {
                this.lastGpsMillis = System.currentTimeMillis();
                Message message = handler.obtainMessage(NetworkManager.this.messageGps, location);
                handler.sendMessage(message);

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int state, Bundle extras) {
        }
    }
}
