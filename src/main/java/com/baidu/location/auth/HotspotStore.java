/*
 * Caches a hotspot value for each connected access point in a local SQLite table, keyed by an
 * encoded BSSID, and reports it to the message dispatcher under code 406. checkHotspot answers
 * from a row younger than three days; otherwise it submits a HotspotRequest, and that request
 * upserts the row and dispatches the value when it completes. queryHotspot only reads the cache.
 * The shared disabled flag is set while a request is in flight, so meanwhile every public entry
 * point returns early and saveResponse writes nothing. openDatabase must run before the cache is
 * used; with no database, checks report -1 and queries -3.
 */
package com.baidu.location.auth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.baidu.location.Jni;
import com.baidu.location.geo.LocationConfig;
import com.baidu.location.geo.NetConfig;
import com.baidu.location.geo.NetworkTask;
import com.baidu.location.wifi.ScanSnapshot;
import com.baidu.location.wifi.SensorInfo;
import com.baidu.location.wifi.SensorManager2;
import com.baidu.location.wifi.WifiScanner;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * WiFi hotspot store manager.<br>
 * <p>
 * 1. Query the cache on the local device.<br>
 * 2. Request the hotspot value from the server and cache it.
 */
public class HotspotStore {


    /**
     * Created lazily under lock by getInstance.
     */
    private static HotspotStore sInstance;

    private static Object lock = new Object();
    /**
     * Table hstdata holds id (encoded BSSID), hst (hotspot value) and tt (write time in epoch
     * seconds).
     */
    private static final String dbPath = LocationConfig.getDataPath() + "/hst.db";

    private SQLiteDatabase database = null;
    /**
     * True from HotspotRequest.submit until onRequestFinished, so at most one server request runs
     * at a time; every read and write path checks it first.
     */
    private boolean disabled = false;

    /**
     * Created on the first cache miss and reused for later requests.
     */
    HotspotRequest hotspotRequest = null;
    HotspotRequest altRequest = null;

    /**
     * Assembles the request query string in a fixed order: sensor fields, then WiFi fields, then
     * the optional "&imo=1", then device parameters, then dispatcher extras.
     */
    private String buildLocationParams(boolean includeMacInfo) {
        SensorInfo sensorHolder = SensorManager2.getInstance().getLatestInfo();
        ScanSnapshot scanSnapshot = WifiScanner.getInstance().getLatestScan();

        StringBuffer params = new StringBuffer(1024);
        String wifi = null;

        if (sensorHolder != null && sensorHolder.isValid()) {
            wifi = sensorHolder.toParams();
            params.append(wifi);
        }
        // A scan with more than one entry wins; otherwise the scanner's stored WiFi parameter is
        // used, and if both are missing no WiFi fields are added.
        if (scanSnapshot != null && scanSnapshot.count() > 1) {
            wifi = scanSnapshot.toParams(15);
            params.append(wifi);
        } else if (WifiScanner.getInstance().getWifiParam() != null) {
            wifi = WifiScanner.getInstance().getWifiParam();
            params.append(wifi);
        }
        // checkHotspot passes true, so server requests built there always carry "&imo=1".
        if (includeMacInfo) {
            params.append("&imo=1");
        }
        String dev = NetConfig.getInstance().buildParams(false);
        params.append(dev);
        params.append(MessageDispatcher.getInstance().getExtraParams());

        return params.toString();
    }

    private void sendBundle(Bundle bundle) {
        MessageDispatcher.getInstance().dispatch(bundle, 406);
    }

    /**
     * A value of -1 tells the receiver that the hotspot state could not be determined; this bundle
     * carries no "mac" key.
     */
    private void sendUnknownHotspot() {
        Bundle bundle = new Bundle();
        bundle.putInt("hotspot", -1);
        sendBundle(bundle);
    }

    public static HotspotStore getInstance() {
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new HotspotStore();
            }
            return sInstance;
        }
    }

    /**
     * Parses the local hotspot result from the response.
     *
     * @param result the server response JSON
     */
    public void saveResponse(String result) {
        // Skipped while a request is pending, since onRequestFinished writes the same table.
        if (disabled) {
            return;
        }

        try {
            JSONObject root = new JSONObject(result);
            // Only a content.imo object with "mac" and "mv" leads to a write; a missing key, a
            // non-numeric mac or malformed JSON falls through to the catch and nothing is stored.
            JSONObject contentSection = root.has("content") ? root.getJSONObject("content") : null;

            if (contentSection != null && contentSection.has("imo")) {
                Long macKey = Long.valueOf(contentSection.getJSONObject("imo").getString("mac"));
                int hotspotValue = contentSection.getJSONObject("imo").getInt("mv");
                ContentValues values = new ContentValues();
                int seconds = (int) (System.currentTimeMillis() / 1000);
                values.put("tt", seconds);
                values.put("hst", hotspotValue);

                // Upsert: the existing row is updated first, and a new row is inserted only when
                // no row matched the id.
                int rows = database.update("hstdata", values, "id = \"" + macKey + "\"", null);

                if (rows > 0) {
                    return;
                } else {
                    values.put("id", macKey);
                    database.insert("hstdata", null, values);
                }
            } else {
                return;
            }

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Open the database, creating it if needed
     */
    public void openDatabase() {
        try {
            File dbFile = new File(dbPath);

            // With createNewFile followed by the exists check, a file that could not be created
            // leaves database null instead of throwing to the caller.
            if ((!dbFile.exists())) {
                dbFile.createNewFile();
            }
            if (dbFile.exists()) {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                database.execSQL("CREATE TABLE IF NOT EXISTS hstdata"
                        + "(id Long PRIMARY KEY,hst INT,tt INT);");
                database.setVersion(1);
            }
        } catch (Exception ex) {
           // Any failure leaves database null, which queryHotspot reports as -3 and checkHotspot
           // as -1.
           database = null;
        }
    }

    /**
     * Release the database
     */
    public void closeDatabase() {
        if (database == null) {
            return;
        }

        try {
            database.close();
        } catch (Exception ex) {
        } finally {
            // Cleared in finally so that a failed close still leaves the store in the closed state
            // that later calls test for.
            database = null;
        }
    }


    /**
     * Query the local hotspot cache.
     * @return The cached hotspot value of the connected access point.
     *         Returns -2 if nothing is cached for it.
     *         Returns -3 if the environment is not met or a data exception occurs, making judgment impossible.
     */
    public int queryHotspot() {
        // -3 means undecidable: a pending request, no WiFi connection, no database, no BSSID, or
        // an exception before the lookup finishes.
        if (disabled) {
            return -3;
        }

        int result = -3;
        Cursor cursor = null;

        try {

            if (!WifiScanner.isWifiConnected()) {
                return result;
            }

            if (database == null) {
                return result;
            }

            WifiInfo wifiInfo = WifiScanner.getInstance().getConnectedWifiInfo();
            if (wifiInfo == null || wifiInfo.getBSSID() == null) {
                return result;
            }

            // Colons are stripped before encoding, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff",
            // the same form that checkHotspot and HotspotRequest encode, which keeps the keys
            // matching.
            Long encodedBssid = Jni.encode3(wifiInfo.getBSSID().replace(":", ""));
            cursor = database.rawQuery("select * from hstdata where id = \"" + encodedBssid + "\";", null);

            // Given the table's column order, index 1 is hst; no row gives -2.
            result = (cursor != null && cursor.moveToFirst()) ? cursor.getInt(1) : -2;

        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Check whether the connected WiFi is a hotspot.
     * Uses the local database if cached, otherwise queries the server.
     */
    public void checkHotspot() {
        if (disabled) {
            return;
        }

        try {

            // Each early exit still dispatches -1, so the receiver gets an answer even when no
            // lookup is possible.
            if ((!WifiScanner.isWifiConnected())) {
                sendUnknownHotspot();
                return;
            }
            if (database == null) {
                sendUnknownHotspot();
                return;
            }

            WifiInfo wifiInfo = WifiScanner.getInstance().getConnectedWifiInfo();
            if (wifiInfo == null || wifiInfo.getBSSID() == null) {
                sendUnknownHotspot();
                return;
            }

            String bssid = wifiInfo.getBSSID().replace(":", "");
            Long encodedBssid = Jni.encode3(bssid);

            Cursor cursor = null;
            boolean updateStore = false;

            try {
                cursor = database.rawQuery("select * from hstdata where id = \"" + encodedBssid + "\";", null);

                if (cursor == null || !cursor.moveToFirst()) {
                    // No data in the local database
                    updateStore = true;

                } else {
                    // Column 1 is hst and column 2 is tt, following the CREATE TABLE order.
                    int hotspotFlag = cursor.getInt(1);
                    int lastUpdateSeconds = cursor.getInt(2);
                    long hstTime = System.currentTimeMillis() / 1000 - lastUpdateSeconds;

                    // 60*60*24*3 = 259200 seconds. A row written at tt = 1000 and read at 260000
                    // has age 259000 and is still used; read at 261000 it is refetched.
                    if (hstTime <= 60*60*24*3) {
                        Bundle bundle = new Bundle();
                        // The colon-free BSSID text is sent, not the encoded key.
                        bundle.putByteArray("mac", bssid.getBytes());
                        bundle.putInt("hotspot", hotspotFlag);
                        sendBundle(bundle);
                    } else {
                        // Cache expired: ask the server again.
                        updateStore = true;
                    }
                }

            } catch (Exception ex) {

            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // Local data is missing or expired. Send the request to the server.
            if (updateStore) {
                // A query exception leaves updateStore false, so no request is sent and nothing is
                // dispatched.
                if (hotspotRequest == null) {
                    hotspotRequest = new HotspotRequest();
                }
                if (hotspotRequest != null) {
                    hotspotRequest.submit(bssid, buildLocationParams(true));
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Sends one hotspot lookup to the server; its lifecycle is submit, then onBuildRequest, then
     * onRequestFinished.
     */
    class HotspotRequest extends NetworkTask {

        private String mac = null;
        private String params = null;
        private boolean saveEnabled = true;
        private boolean pending = false;

        /**
         * formParams is created once and cleared after each request, so the same task can be
         * resubmitted.
         */
        HotspotRequest() {
            formParams = new HashMap<>();
        }

        /**
         * Ignored while another request is pending; the outer disabled flag also serves as the
         * in-flight marker.
         */
        public void submit(String bssid, String requestParams) {
            if (disabled) {
                return;
            }

            disabled = true;
            mac = bssid;
            params = requestParams;
            start(LocationConfig.requestTarget);
        }

        @Override
        public void onBuildRequest() {
            requestMode = 1;
            requestUrl = LocationConfig.getServerUrl();
            String encoded = Jni.encodeTp4(params);
            // The parameters are consumed once, so the next submit must supply them again.
            params = null;
            formParams.put("bloc", encoded);
        }

        @Override
        public void onRequestFinished(boolean ok) {
            // A failed or empty response reports -1. A successful response that lacks imo or names
            // another MAC dispatches nothing.
            if (ok && this.responseText != null) {
                try {
                    if (saveEnabled) {
                        JSONObject root = new JSONObject(this.responseText);
                        JSONObject contentSection = root.has("content") ? root.getJSONObject("content") : null;

                        if (contentSection != null && contentSection.has("imo")) {
                            String resultMac = contentSection.getJSONObject("imo").getString("mac");
                            Long macKey = Long.valueOf(resultMac);
                            int hotspotValue = contentSection.getJSONObject("imo").getInt("mv");

                            // Only accept the result for the MAC address that was requested
                            Long currentMac = Jni.encode3(mac);
                            // The answer is used only when its mac equals the encoding of the
                            // BSSID that was submitted; a reply naming any other key is dropped
                            // without caching.
                            if (currentMac.longValue() == macKey.longValue()) {
                                ContentValues values = new ContentValues();
                                int seconds = (int) (System.currentTimeMillis() / 1000);
                                values.put("tt", seconds);
                                values.put("hst", hotspotValue);

                                int rows = 0;
                                try {
                                    // Same update-then-insert upsert as saveResponse; a database
                                    // error here is swallowed, so the value is still dispatched.
                                    rows = database.update("hstdata", values, "id = \"" + macKey + "\"", null);
                                    if (rows <= 0) {
                                        values.put("id", macKey);
                                        database.insert("hstdata", null, values);
                                    }
                                } catch (Exception ex) {
                                }

                                Bundle bundle = new Bundle();
                                bundle.putByteArray("mac", mac.getBytes());
                                bundle.putInt("hotspot", hotspotValue);
                                sendBundle(bundle);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            } else {
                if (saveEnabled) {
                    sendUnknownHotspot();
                }
            }

            if (formParams != null) {
                formParams.clear();
            }

            // Cleared last, after the cache write and dispatch, which re-enables checks, queries,
            // saveResponse and new submits.
            disabled = false;
        }

    }
}
