/*
 * Drives network location requests for a singleton locator and decides which result each one
 * reports. A request message is routed by type either to the location string held by
 * com.baidu.location.wifi.d, when its i() is true, or to a network request. A network request may
 * first wait up to 3.5 s for a wifi scan. It then either re-dispatches the previous result when
 * neither cell nor wifi changed, or builds a query and sends it through requester. Replies come
 * back through a(Message) and a(), which pick what to dispatch through com.baidu.location.a.a and
 * end in finishRequest, clearing the in-flight flag that blocks new queries. Address, description
 * and POI data from replies are cached with the coordinates they arrived with, and reattached to
 * later locations within 100 m of that point.
 */
package com.baidu.location.a;

import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.location.wifi.d;

import java.util.List;

public class j extends h {

    /**
     * Fires 3.5 s after a wifi scan wait begins. If waitingWifiScan is still set (h() clears it
     * when it runs first), the query goes out without the original message.
     */
    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            // Cleared so that startWifiScanOrRequest does not try to remove a callback that has
            // already run.
            if (j.this.timeoutScheduled) {
                j.this.timeoutScheduled = false;
            }
            if (j.this.waitingWifiScan) {
                j.this.waitingWifiScan = false;
                j.this.sendNetworkRequest(null);
            }
        }
    }

    private static j instance = null;

    /**
     * Taken from a request's isWaitingLocTag extra; this class only ever sets it to true.
     */
    public static boolean waitingLocTag;

    private double addrLongitude;

    private double addrLatitude;

    final int requestInterval = 1000;

    /**
     * Result of the last cell comparison in sendNetworkRequest. a() uses it to choose between
     * re-reporting lastLocation and reporting a type 63 location.
     */
    private boolean cellChanged = true;

    public h.OooO00o requester = null;

    private String ssidParams = null;

    /**
     * Baseline result: sendNetworkRequest re-dispatches it instead of querying when neither cell
     * nor wifi changed.
     */
    private BDLocation lastLocation = null;

    /**
     * Cell result held back in favour of a recent wifi one. It is promoted to lastLocation once
     * more than 30 s pass after the last report with nothing changed.
     */
    private BDLocation heldCellLocation = null;

    /**
     * Wifi and cell snapshots from the last sent query, compared against fresh readings to detect
     * a change.
     */
    private com.baidu.location.b.f lastWifiScan = null;

    private com.baidu.location.b.a lastCell = null;

    private com.baidu.location.b.f spareWifiScan = null;

    private com.baidu.location.b.a spareCell = null;

    private boolean firstRequest = true;

    /**
     * True while a query is in flight. Set in sendNetworkRequest and cleared by finishRequest, d()
     * and e().
     */
    private volatile boolean requesting = false;

    /**
     * Set while a wifi scan is awaited. Whichever of h() or TimeoutTask runs first clears it and
     * sends the query; the other then does nothing.
     */
    private boolean waitingWifiScan = false;

    /**
     * Wall-clock time of the last sent query. Calls within 1000 ms of it are answered from
     * lastLocation.
     */
    private long lastRequestTime;

    /**
     * Time a fresh result was last dispatched. It drives the 30 s hold-back window for cell
     * results.
     */
    private long lastReportTime = 0L;

    /**
     * Cached reply data. It is valid only within 100 m of addrLatitude/addrLongitude.
     */
    private Address cachedAddress = null;

    private String cachedLocationDescribe = null;

    private List<Poi> cachedPoiList = null;

    /**
     * Makes the next sendNetworkRequest skip the unchanged-environment shortcut. It is cleared by
     * finishRequest.
     */
    private boolean forceRequest = false;

    private long fallbackMarkTime;

    private long requestStartUptime = 0L;

    private boolean spareFlag = false;

    /**
     * While true, b(BDLocation) reports a result only if it moved more than 10 m or carries an
     * indoor state.
     */
    private boolean refreshing = false;

    /**
     * True at start and after e(). While refreshing, it suppresses the moved-more-than-10 m report
     * until finishRequest clears it.
     */
    private boolean skipNextReport = true;

    public final Handler handler = new h.a();

    private boolean started = false;

    /**
     * True when the last query came from the fallback path. a(Message) then turns a type 167 reply
     * into type 62.
     */
    private boolean builtFallbackRequest;

    private TimeoutTask timeoutTask;

    private boolean timeoutScheduled;

    /**
     * Set to 1 for the first request. If it equals 2 when the query is sent, the wifi scan is
     * triggered again; any positive value is reset to 0 afterwards.
     */
    private int requestState;

    /**
     * When the last fallback query was sent. A cached type 62 result is reused only within 15 s of
     * it.
     */
    private long fallbackRequestTime;

    private boolean firstFinish = true;


    /**
     * Private so that the single instance comes from c().
     */
    private j() {
        this.lastRequestTime = 0L;
        this.builtFallbackRequest = false;
        this.timeoutTask = null;
        this.timeoutScheduled = false;
        this.fallbackRequestTime = 0L;
        this.requestState = 0;
        this.fallbackMarkTime = 0L;
        this.requester = new h.OooO00o();
    }

    /**
     * Reads the current cell into b_3 as a side effect; sendNetworkRequest later prepends it to
     * fallback queries and saves it as lastCell. Identical references, including both null, count
     * as unchanged. Exactly one null counts as changed. Otherwise the snapshot's a() comparison
     * decides.
     */
    private boolean isCellChanged(com.baidu.location.b.a cellInfo) {
        com.baidu.location.b.a currentCell = com.baidu.location.b.b.a().f();
        this.b_3 = currentCell;
        if (currentCell == cellInfo) {
            return false;
        }
        if (currentCell != null && cellInfo != null) {
            return !cellInfo.a(currentCell);
        }
        return true;
    }

    /**
     * Same pattern for wifi: stores the current scan in a_4 and compares it with the snapshot
     * through c().
     */
    private boolean isWifiChanged(com.baidu.location.b.f wifiInfo) {
        com.baidu.location.b.f currentWifi = com.baidu.location.b.g.a().o();
        this.a_4 = currentWifi;
        if (wifiInfo == currentWifi) {
            return false;
        }
        if (currentWifi != null && wifiInfo != null) {
            return !wifiInfo.c(currentWifi);
        }
        return true;
    }

    /**
     * The action code comes from com.baidu.location.a.a. Code 1 picks the source automatically and
     * 2 forces a network request. Code 3 reports only the wifi.d location and does nothing when it
     * is unavailable. Any other code throws.
     */
    private void handleRequest(Message message) {
        if (message.getData().getBoolean("isWaitingLocTag", false)) {
            waitingLocTag = true;
        }
        int action = com.baidu.location.a.a.a().d(message);
        // Gives the sensor listener a chance to start pressure sampling on every request; the
        // listener rate-limits this itself.
        k.a().d();
        if (action == 1) {
            requestAuto(message);
        } else if (action == 2) {
            requestNetworkLocation(message);
        } else if (action == 3) {
            if (d.a().i()) {
                reportGpsLocation(message);
            }
        } else {
            throw new IllegalArgumentException(String.format("this type %d is illegal", action));
        }
    }

    /**
     * When the wifi.d location is available, it is reported and the sensor listeners are
     * unregistered. Otherwise a network request is made and the sensor listeners are registered.
     */
    private void requestAuto(Message message) {
        if (d.a().i()) {
            reportGpsLocation(message);
            k.a().c();
        } else {
            requestNetworkLocation(message);
            k.a().b();
        }
    }

    /**
     * Cached data is used only when one of the com.baidu.location.d.j address options is on. If
     * the location is 100 m or more from the cache anchor, a forced network request is made so
     * that fresh data arrives.
     */
    private void reportGpsLocation(Message message) {
        String locationInfo = d.a().f();
        BDLocation location = new BDLocation(locationInfo);
        if (com.baidu.location.d.j.g.equals("all") || com.baidu.location.d.j.h || com.baidu.location.d.j.i) {
            float[] distanceInfo = new float[2];
            Location.distanceBetween(this.addrLatitude, this.addrLongitude, location.getLatitude(), location.getLongitude(), distanceInfo);
            // cached address data only applies near the position it was received for
            if (distanceInfo[0] < 100.0f) {
                if (this.cachedAddress != null) {
                    location.setAddr(this.cachedAddress);
                }
                if (this.cachedLocationDescribe != null) {
                    location.setLocationDescribe(this.cachedLocationDescribe);
                }
                if (this.cachedPoiList != null) {
                    location.setPoiList(this.cachedPoiList);
                }
            } else {
                this.forceRequest = true;
                requestNetworkLocation(null);
            }
        }
        // The reported location becomes the baseline for later unchanged-environment checks, and
        // any held cell result is discarded.
        this.lastLocation = location;
        this.heldCellLocation = null;
        com.baidu.location.a.a.a().a(location);
    }

    /**
     * Only later requests are dropped here while one is in flight. The first request after d()
     * skips that check. It waits for a wifi scan only when g.a().j() is true and otherwise queries
     * at once.
     */
    private void requestNetworkLocation(Message message) {
        this.requestState = 0;
        if (this.firstRequest) {
            this.requestState = 1;
            this.requestStartUptime = SystemClock.uptimeMillis();
            if (com.baidu.location.b.g.a().j()) {
                startWifiScanOrRequest(message);
            } else {
                sendNetworkRequest(message);
            }
        } else {
            if (this.requesting) {
                return;
            }
            startWifiScanOrRequest(message);
            this.requestStartUptime = SystemClock.uptimeMillis();
        }
    }

    /**
     * When g.a().f() returns true, the query is deferred and a single TimeoutTask is rescheduled
     * for 3.5 s, replacing any pending one. Repeated calls therefore push the deadline back rather
     * than stacking timers.
     */
    private void startWifiScanOrRequest(Message message) {
        if (com.baidu.location.b.g.a().f()) {
            this.waitingWifiScan = true;
            if (this.timeoutTask == null) {
                this.timeoutTask = new TimeoutTask();
            }
            if (this.timeoutScheduled) {
                TimeoutTask task = this.timeoutTask;
                if (task != null) {
                    this.handler.removeCallbacks(task);
                }
            }
            this.handler.postDelayed(this.timeoutTask, 3500L);
            this.timeoutScheduled = true;
        } else {
            sendNetworkRequest(message);
        }
    }

    /**
     * Sends at most one query at a time. When neither wifi nor cell changed and no refresh is
     * forced, lastLocation is re-dispatched without querying if its type is 61 or 161, or if it is
     * type 62 and less than 15 s have passed since the fallback query.
     */
    private void sendNetworkRequest(Message message) {
        if (this.requesting) {
            return;
        }
        // A positive elapsed time under 1000 ms re-dispatches the old result. For example, a call
        // 400 ms after a send reports lastLocation and finishes; a clock that moved backwards
        // skips this throttle.
        long elapsed = System.currentTimeMillis() - this.lastRequestTime;
        long fallbackAge = 0L;
        if (elapsed > 0L && System.currentTimeMillis() - this.lastRequestTime < 1000L) {
            if (this.lastLocation != null) {
                com.baidu.location.a.a.a().a(this.lastLocation);
            }
            finishRequest();
            return;
        }
        this.requesting = true;
        // isWifiChanged is the first operand in the condition below, so both b_3 and a_4 are
        // refreshed before any query is built.
        this.cellChanged = isCellChanged(this.lastCell);
        if (!isWifiChanged(this.lastWifiScan) && !this.cellChanged && this.lastLocation != null && !this.forceRequest) {
            // Example: a report at t and a call at t+31 s with nothing changed promote the held
            // cell result.
            if (this.heldCellLocation != null && System.currentTimeMillis() - this.lastReportTime > 30000L) {
                this.lastLocation = this.heldCellLocation;
                this.heldCellLocation = null;
            }
            // Attaches the current azimuth from the rotation sensor when rotation tracking is
            // enabled.
            if (k.a().g()) {
                this.lastLocation.setDirection(k.a().i());
            }
            if (this.lastLocation.getLocType() == 62) {
                long age = System.currentTimeMillis() - this.fallbackRequestTime;
                if (age > 0L) {
                    fallbackAge = age;
                }
            }
            if (this.lastLocation.getLocType() == 61 || this.lastLocation.getLocType() == 161
                    || this.lastLocation.getLocType() == 62 && fallbackAge < 15000L) {
                com.baidu.location.a.a.a().a(this.lastLocation);
                finishRequest();
                return;
            }
        }
        this.lastRequestTime = System.currentTimeMillis();
        // a(null) comes from the base class. When it returns null, a fallback query is assembled
        // from wifi, cell and device state plus network config.
        String request = a((String) null);
        this.builtFallbackRequest = false;
        if (request == null) {
            this.builtFallbackRequest = true;
            this.fallbackRequestTime = System.currentTimeMillis();
            String[] baseParams = buildFailureParams();
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.fallbackMarkTime > 60000L) {
                this.fallbackMarkTime = currentTimeMillis;
            }
            String wifiInfo = com.baidu.location.b.g.a().l();
            if (wifiInfo != null) {
                // Order is wifi info, b(), then the state suffix. Cell info is prepended and
                // network config is appended afterwards.
                request = wifiInfo + b() + baseParams[0];
            } else {
                request = b() + baseParams[0];
            }
            com.baidu.location.b.a currentCell = this.b_3;
            if (currentCell != null && currentCell.g() != null) {
                request = this.b_3.g() + request;
            }
            String netConfig = com.baidu.location.d.b.a().a(true);
            if (netConfig != null) {
                request = request + netConfig;
            }
        }
        // SSID data taken from the previous reply is appended once and then cleared.
        if (this.ssidParams != null) {
            request = request + this.ssidParams;
            this.ssidParams = null;
        }
        this.requester.OooO0o0(request);
        // These snapshots become the baseline for the next change check.
        this.lastCell = this.b_3;
        this.lastWifiScan = this.a_4;
        // Only the first query after d() may pass its message to com.baidu.location.a.a.e, and
        // only when g.i() is true.
        if (this.firstRequest) {
            this.firstRequest = false;
            if (com.baidu.location.b.g.i() && message != null) {
                com.baidu.location.a.a.a().e(message);
            }
        }
        int state = this.requestState;
        if (state > 0) {
            if (state == 2) {
                com.baidu.location.b.g.a().f();
            }
            this.requestState = 0;
        }
    }

    /**
     * Returns two strings: the query suffix and a log message. Each applicable check overwrites
     * the message, so the last match wins. For example, airplane mode on plus a location setting
     * of 0 on API 23 gives the location-mode message. The &loc part is added from API 23 and &lmd
     * from API 19; &lmd= is left without a value when the reading is negative.
     */
    private String[] buildFailureParams() {
        String[] logParams = new String[]{"", "Location failed beacuse we can not get any loc information!"};
        StringBuffer paramBuffer = new StringBuffer();
        paramBuffer.append("&apl=");
        int airplaneState = com.baidu.location.d.j.a(com.baidu.location.f.getServiceContext());
        if (airplaneState == 1) {
            logParams[1] = "Location failed beacuse we can not get any loc information in airplane mode, you can turn it off and try again!!";
        }
        paramBuffer.append(airplaneState);
        String permissionInfo = com.baidu.location.d.j.c(com.baidu.location.f.getServiceContext());
        if (permissionInfo.contains("0|0|")) {
            logParams[1] = "Location failed beacuse we can not get any loc information without any location permission!";
        }
        paramBuffer.append(permissionInfo);
        if (Build.VERSION.SDK_INT >= 23) {
            paramBuffer.append("&loc=");
            int locationSetting = com.baidu.location.d.j.b(com.baidu.location.f.getServiceContext());
            if (locationSetting == 0) {
                logParams[1] = "Location failed beacuse we can not get any loc information with the phone loc mode is off, you can turn it on and try again!";
            }
            paramBuffer.append(locationSetting);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            paramBuffer.append("&lmd=");
            int mode = com.baidu.location.d.j.b(com.baidu.location.f.getServiceContext());
            if (mode >= 0) {
                paramBuffer.append(mode);
            }
        }
        // Wifi state, cell info and a further device string close the suffix, in that order.
        String cellInfo = com.baidu.location.b.b.a().g();
        paramBuffer.append(com.baidu.location.b.g.a().g()).append(cellInfo).append(com.baidu.location.d.j.d(com.baidu.location.f.getServiceContext()));
        logParams[0] = paramBuffer.toString();
        return logParams;
    }

    private void notifyCache() {
        if (this.lastLocation != null) {
            s.a().c();
        }
    }

    /**
     * Ends every request path. It clears the in-flight, refreshing and forced flags so the next
     * query can run, and enables refresh reports.
     */
    private void finishRequest() {
        this.requesting = false;
        this.refreshing = false;
        this.skipNextReport = false;
        this.forceRequest = false;
        notifyCache();
        if (this.firstFinish) {
            this.firstFinish = false;
        }
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share it.
     */
    public static synchronized j c() {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    /**
     * Returns cachedAddress when location is within 100 m of the point it was cached for. Farther
     * away, it drops the description and POI cache, forces a network refresh and returns null, but
     * keeps cachedAddress. Null is also returned when the address options are off or no address is
     * cached.
     */
    public Address a(BDLocation location) {
        if (com.baidu.location.d.j.g.equals("all") || com.baidu.location.d.j.h || com.baidu.location.d.j.i) {
            float[] distanceInfo = new float[2];
            Location.distanceBetween(this.addrLatitude, this.addrLongitude, location.getLatitude(), location.getLongitude(), distanceInfo);
            if (distanceInfo[0] < 100.0f) {
                Address address = this.cachedAddress;
                if (null != address) {
                    return address;
                }
            } else {
                this.cachedLocationDescribe = null;
                this.cachedPoiList = null;
                this.forceRequest = true;
                requestNetworkLocation(null);
            }
        }
        return null;
    }

    @Override
    public void a() {
        if (d.a().i()) {
            String locationInfo = d.a().f();
            BDLocation location = new BDLocation(locationInfo);
            if (com.baidu.location.d.j.g.equals("all") || com.baidu.location.d.j.h || com.baidu.location.d.j.i) {
                float[] distanceInfo = new float[2];
                Location.distanceBetween(this.addrLatitude, this.addrLongitude, location.getLatitude(), location.getLongitude(), distanceInfo);
                if (distanceInfo[0] < 100.0f) {
                    if (this.cachedAddress != null) {
                        location.setAddr(this.cachedAddress);
                    }
                    if (this.cachedLocationDescribe != null) {
                        location.setLocationDescribe(this.cachedLocationDescribe);
                    }
                    if (this.cachedPoiList != null) {
                        location.setPoiList(this.cachedPoiList);
                    }
                }
            }
            com.baidu.location.a.a.a().a(location);
        } else {
            if (this.refreshing) {
                finishRequest();
                return;
            }
            if (!this.cellChanged && this.lastLocation != null) {
                com.baidu.location.a.a.a().a(this.lastLocation);
            } else {
                BDLocation location = new BDLocation();
                location.setLocType(63);
                this.lastLocation = null;
                com.baidu.location.a.a.a().a(location);
            }
            this.heldCellLocation = null;
        }
        finishRequest();
    }

    @Override
    public void a(Message message) {
        BDLocation location = (BDLocation) message.obj;
        if (location != null && location.getLocType() == 167 && this.builtFallbackRequest) {
            location.setLocType(62);
        }
        b(location);
    }

    /**
     * Requests are ignored before d() and after e().
     */
    public void b(Message message) {
        if (!this.started) {
            return;
        }
        handleRequest(message);
    }

    /**
     * Caches each reply's address, description and POI list, and moves the anchor to the reply's
     * coordinates. When a wifi.d location is available, it is reported in place of the reply.
     */
    public void b(BDLocation location) {
        new BDLocation(location);
        if (location.hasAddr()) {
            this.cachedAddress = location.getAddress();
            this.addrLongitude = location.getLongitude();
            this.addrLatitude = location.getLatitude();
        }
        if (location.getLocationDescribe() != null) {
            this.cachedLocationDescribe = location.getLocationDescribe();
            this.addrLongitude = location.getLongitude();
            this.addrLatitude = location.getLatitude();
        }
        if (location.getPoiList() != null) {
            this.cachedPoiList = location.getPoiList();
            this.addrLongitude = location.getLongitude();
            this.addrLatitude = location.getLatitude();
        }
        if (d.a().i()) {
            String gpsLocationInfo = d.a().f();
            BDLocation gpsLocation = new BDLocation(gpsLocationInfo);
            if (com.baidu.location.d.j.g.equals("all") || com.baidu.location.d.j.h || com.baidu.location.d.j.i) {
                float[] distanceInfo = new float[2];
                Location.distanceBetween(this.addrLatitude, this.addrLongitude, gpsLocation.getLatitude(), gpsLocation.getLongitude(), distanceInfo);
                if (distanceInfo[0] < 100.0f) {
                    if (this.cachedAddress != null) {
                        gpsLocation.setAddr(this.cachedAddress);
                    }
                    if (this.cachedLocationDescribe != null) {
                        gpsLocation.setLocationDescribe(this.cachedLocationDescribe);
                    }
                    if (this.cachedPoiList != null) {
                        gpsLocation.setPoiList(this.cachedPoiList);
                    }
                }
            }
            com.baidu.location.a.a.a().a(gpsLocation);
            finishRequest();
            return;
        }
        // While refreshing, a result is reported only after moving more than 10 m from
        // lastLocation, or otherwise when it has an indoor state. With no lastLocation the
        // distance stays 0, so only the indoor case applies.
        if (this.refreshing) {
            float[] distances = new float[2];
            if (this.lastLocation != null) {
                Location.distanceBetween(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), location.getLatitude(), location.getLongitude(), distances);
            }
            if (distances[0] > 10.0f) {
                this.lastLocation = location;
                if (!this.skipNextReport) {
                    this.skipNextReport = false;
                    com.baidu.location.a.a.a().a(location);
                }
            } else if (location.getUserIndoorState() > -1) {
                this.lastLocation = location;
                com.baidu.location.a.a.a().a(location);
            }
            finishRequest();
            return;
        }
        this.heldCellLocation = null;
        boolean useCachedLocation = false;
        // a cell result shortly after a wifi result is held back and the wifi result reported again
        if (location.getLocType() == 161 && "cl".equals(location.getNetworkLocationType())) {
            // Example: a wifi result is reported at t and a cell result arrives at t+10 s. The
            // wifi result is re-sent, lastReportTime stays at t, and the cell result is held until
            // sendNetworkRequest promotes it after t+30 s.
            if (this.lastLocation != null && this.lastLocation.getLocType() == 161 && "wf".equals(this.lastLocation.getNetworkLocationType())
                    && System.currentTimeMillis() - this.lastReportTime < 30000L) {
                useCachedLocation = true;
                this.heldCellLocation = location;
            }
        }
        com.baidu.location.a.a dispatcher = com.baidu.location.a.a.a();
        if (useCachedLocation) {
            dispatcher.a(this.lastLocation);
        } else {
            dispatcher.a(location);
            this.lastReportTime = System.currentTimeMillis();
        }
        // lastLocation keeps the reply only when com.baidu.location.d.j.a accepts it. A held-back
        // reply leaves the wifi result in place, and a rejected reply clears lastLocation.
        if (com.baidu.location.d.j.a(location)) {
            if (!useCachedLocation) {
                this.lastLocation = location;
            }
        } else {
            this.lastLocation = null;
        }
        // Looks for an ssid field in h.c. When one is found and a scan was sent, the matching scan
        // entry is queued for the next query.
        int ssidIndex = com.baidu.location.d.j.a(h.c, "ssid\":\"", "\"");
        if (ssidIndex != Integer.MIN_VALUE && this.lastWifiScan != null) {
            this.ssidParams = this.lastWifiScan.c(ssidIndex);
        } else {
            this.ssidParams = null;
        }
        com.baidu.location.b.g.i();
        finishRequest();
    }

    public void c(BDLocation location) {
        this.lastLocation = new BDLocation(location);
    }

    /**
     * Starts accepting requests; the next network request is treated as the first.
     */
    public void d() {
        this.firstRequest = true;
        this.requesting = false;
        this.started = true;
    }

    /**
     * Stops accepting requests, abandons any pending scan wait and clears lastLocation, so nothing
     * old is reused after a restart.
     */
    public void e() {
        this.requesting = false;
        this.waitingWifiScan = false;
        this.refreshing = false;
        this.skipNextReport = true;
        i();
        this.started = false;
    }

    public String f() {
        return this.cachedLocationDescribe;
    }

    public List<Poi> g() {
        return this.cachedPoiList;
    }

    /**
     * Sends a query deferred for a wifi scan before the 3.5 s timeout; the timeout then finds the
     * flag clear.
     */
    public void h() {
        if (this.waitingWifiScan) {
            sendNetworkRequest(null);
            this.waitingWifiScan = false;
        }
    }

    /**
     * Disables reuse of the previous result until a new one is stored.
     */
    public void i() {
        this.lastLocation = null;
    }

}
