/*
 * Wraps the Android WifiManager in a process-wide singleton that requests Wi-Fi scans under time
 * limits, keeps the latest distinct scan snapshot, and turns the connected access point into query
 * parameters. register() must run while the service is serving; until then wifiManager is null and
 * most methods return false, null or an empty snapshot. Each scan-results broadcast stamps
 * lastScanTimeSec, refreshes lastSnapshot, flushes a pending location request and may store the
 * cached location with the current scan. Callers trigger scans through scanThrottled, which passes
 * to startScanIfAllowed and then startScan, each adding its own minimum interval.
 */
package com.baidu.location.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.baidu.location.ServiceState;
import com.baidu.location.auth.CacheStore;
import com.baidu.location.auth.LocationCache;
import com.baidu.location.auth.LocationProcessor;

import java.util.LinkedList;
import java.util.List;

public class WifiScanner {

	/**
	 * Created lazily in getInstance under the class lock, so every caller shares the same scanner
	 * state.
	 */
	private static WifiScanner sInstance = null;
	private WifiManager wifiManager = null;
	private WifiScanReceiver scanReceiver = null;
	/**
	 * Replaced only when a new scan is not similar to it, so it keeps the time of the first scan
	 * in a run of similar ones.
	 */
	private ScanSnapshot lastSnapshot = null;
    /**
     * In seconds, unlike the other times; startScanIfAllowed multiplies it by 1000 before
     * comparing with milliseconds.
     */
    public static long lastScanTimeSec = 0;
    /**
     * Set only after wifiManager.startScan() returns without throwing; fetchScanResults also uses
     * it as the snapshot time.
     */
    private long lastStartScanMillis = 0;
    private long lastRequestMillis = 0L;
	private boolean registered = false;
	private Handler handler = new Handler();
    /**
     * Extra milliseconds added to the 5 s and 10 s scan windows; the code here only ever sets it
     * back to 0.
     */
    private long scanBackoff = 0;
    /**
     * Set before the scan is tried, so a failed attempt still blocks the next one for 2 s.
     */
    private long lastScanAttemptMillis = 0;

	private WifiScanner() {}

	public static synchronized WifiScanner getInstance(){
		if(sInstance == null){
			sInstance = new WifiScanner();
		}
		return sInstance;
	}

    private String longToIp(long ip) {

        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();

    }

    private class WifiScanReceiver extends BroadcastReceiver {

        /**
         * 记录上次连接wifi的时间
         */
        private long lastConnectMillis = 0;

        /**
         * 标记wifi的连接状态
         */
        private boolean connected = false;

        @Override
        public void onReceive(Context _context, Intent intent) {

            if (_context == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                lastScanTimeSec = System.currentTimeMillis() / 1000;
                refreshSnapshot();
                LocationProcessor.getInstance().flushPendingRequest();

                // Only when a location request came within the last 5000 ms is its cached response
                // saved together with the scan that just arrived.
                if (System.currentTimeMillis() - LocationCache.getLastRequestTime() <= 5000) {
                    CacheStore.saveLocation(LocationCache.getCachedTime(), getValidScan(),
                            LocationCache.getCachedResponse(), LocationCache.getCachedLocation());
                }

            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                switch (netInfo.getState()) {
                    case CONNECTED:

                        // 5秒内重复的连接广播不处理
                        if ((System.currentTimeMillis() - lastConnectMillis) < 5000)
                            break;
                        lastConnectMillis = System.currentTimeMillis();

                        if (!connected) {
                            connected = true;
                        }
                        break;
                }

            }

        }
    }

    public void resetScanBackoff(){
		scanBackoff = 0;
	}

	/**
	 * Returns without effect if already registered or if the service is not serving; only
	 * scan-results broadcasts are subscribed, and a failed registerReceiver is swallowed while
	 * registered is still set.
	 */
	public synchronized void register(){
		if(registered){
			return;
		}
		if(!ServiceState.isServing){
			return;
		}
		wifiManager = (WifiManager) ServiceState.getServiceContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		scanReceiver = new WifiScanReceiver();
		try {
			ServiceState.getServiceContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		} catch(Exception e){
			;
		}
		registered = true;
	}

	public synchronized void unregister(){
		if(!registered){
			return;
		}
		try {
			ServiceState.getServiceContext().unregisterReceiver(scanReceiver);
            lastScanTimeSec = 0;
		} catch(Exception e){
			;
		}
		// Dropping wifiManager makes later scan, gateway and fetch calls return false, null or an
		// empty snapshot until register runs again.
		scanReceiver = null;
		wifiManager = null;
		registered = false;
	}

	public synchronized boolean isActive(){
		return registered;
	}
	
	public static boolean isSimilar(ScanSnapshot wifiA, ScanSnapshot wifiB){
		return isSimilar(wifiA, wifiB, 0.7f);
	}
	
	/**
	 * Counts BSSIDs of A that also appear in B and calls them similar when count >= size of A
	 * times factor; with 10 APs in A and factor 0.7, 7 matches are needed. The test depends only
	 * on A's size, so swapping the arguments can change the answer.
	 */
	public static boolean isSimilar(ScanSnapshot wifiA, ScanSnapshot wifiB, float factor) {
		if(wifiA == null || wifiB == null){
			return false;
		}

        List<ScanResult> ap_list1 = wifiA.scanResults;
        List<ScanResult> ap_list2 = wifiB.scanResults;
        // The same list object, or two empty lists, count as similar; only one empty list does
        // not.
        if (ap_list1 == ap_list2) {
			return true;
		}
        if (ap_list1 == null || ap_list2 == null) {
			return false;
		}

		int count = 0;
		long sum = 0;
		List<ScanResult> lop_list1 = new LinkedList<ScanResult>();
		int l1 = ap_list1.size();
		int l2 = ap_list2.size();
		if (l1 == 0 && l2 == 0)
			return true;
		if (l1 == 0 || l2 == 0)
			return false;

		for (int i = 0; i < l1; i++) {
			String bssid1 = ap_list1.get(i).BSSID;
            // Null BSSIDs are skipped but still count toward l1, so they make the ratio harder to
            // reach.
            if (bssid1 == null) {
				continue;
			}
			int j;
			for (j = 0; j < l2; j++) {
				if (bssid1.equals(ap_list2.get(j).BSSID)) {
					count++;
					sum += (ap_list1.get(i).level - ap_list2.get(j).level)
							* (ap_list1.get(i).level - ap_list2.get(j).level);
					break;
				}
			}
			// j reaching l2 means the inner loop found no match for this BSSID.
			if (j == l2) {
				lop_list1.add(ap_list1.get(i));
				sum += (ap_list1.get(i).level + 100)
						* (ap_list1.get(i).level + 100);
			}
		}

		Math.sqrt(sum);
		// 共同的BSSID数量达到比例即认为相似
		if (count >= l1 * factor)
			return true;
		else
			return false;

	}
	
	/**
	 * Any exception, including a missing service context, is reported as not connected.
	 */
	public static boolean isWifiConnected() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) ServiceState.getServiceContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			return false;
		}
	}
	
	//5秒内已请求过则不扫描，否则重置退避时间并尝试主动scan
	public boolean scanThrottled(){
		long now = System.currentTimeMillis();
        // A difference of zero or below (clock moved back) does not block; a request 3 s ago
        // returns false without scanning.
        if (now - lastRequestMillis > 0L && now - lastRequestMillis <= 5000L) {
            //5秒内已有请求，不再触发scan
			return false;
		} else {
            // 记录本次请求时间，直接尝试主动scan
			lastRequestMillis = now;
			resetScanBackoff();
			return startScanIfAllowed();
		}
	}
	
	public boolean startScanIfAllowed(){
		if(wifiManager == null){
			return false;
		}
		long now = System.currentTimeMillis();

        // When lastStartScanMillis is now or in the future, all interval checks are skipped and
        // the scan goes to startScan.
        if (now - lastStartScanMillis > 0L) {
			//主动scan时间间隔，小于5秒则不进行scan
			if (now - lastStartScanMillis <= 5000L + scanBackoff) {
				return false;
			}

			//被动scan时间间隔，小于5秒则不进行scan
			if (now - lastScanTimeSec * 1000 <= 5000L + scanBackoff) {
				return false;
			}

			// While connected to Wi-Fi, the minimum gap between active scans grows to 10 s plus
			// backoff.
			if(isWifiConnected()){
				if(now - lastStartScanMillis <= 10000L + scanBackoff){
					return false;
				}
			}
		}
		return startScan();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public String getWifiOnParam(){
		String result = "";
		try {
			if(wifiManager != null && (wifiManager.isWifiEnabled() || (android.os.Build.VERSION.SDK_INT > 17 && wifiManager.isScanAlwaysAvailable()))){
				result = "&wifio=1";
			}
		} catch (NoSuchMethodError e) {
        } catch (Exception e){
        }
		return result;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public boolean startScan(){
		long elapsed = System.currentTimeMillis() - lastScanAttemptMillis;
		// A second attempt within 2 s of the last one is refused, whatever the other gates said.
		if(elapsed >= 0L && elapsed <= 2000L){ 
			return false;
		}
		lastScanAttemptMillis = System.currentTimeMillis();
		try {
			// A null wifiManager throws here and is caught, so startScan returns false.
			if(wifiManager.isWifiEnabled() || (android.os.Build.VERSION.SDK_INT > 17 && wifiManager.isScanAlwaysAvailable() )){
				wifiManager.startScan();// this may throw
				lastStartScanMillis = System.currentTimeMillis();
			} else {
				return false;
			}
		} catch (NoSuchMethodError e) {
			return false;
        } catch (Exception e){
			return false;
        }
		return true;
	}
	
	/**
	 * True only when Wi-Fi or scan-always is on, no Wi-Fi connection is active and the current
	 * results form a valid snapshot; errors give false.
	 */
	public boolean hasFreshWifi(){
		boolean result = false;
		try {
			if(wifiManager.isWifiEnabled() || (android.os.Build.VERSION.SDK_INT > 17 && wifiManager.isScanAlwaysAvailable())){
				if(isWifiConnected()){
					result = false;
				} else {
					ScanSnapshot snapshot = new ScanSnapshot(wifiManager.getScanResults(),0);
					if(snapshot.isValid()){
						result = true;
					}
				}
			}
		} catch (NoSuchMethodError e) {
        } catch (Exception e){
        }
		return result;
	}
	
	public WifiInfo getConnectedWifiInfo(){
		if(wifiManager == null){
			return null;
		}
		try {
			WifiInfo currentWifi = wifiManager.getConnectionInfo();
			// An RSSI of -100 or lower is treated as no usable connection.
			if (currentWifi == null || currentWifi.getBSSID() == null
					|| currentWifi.getRssi() <= -100) {
				return null;
			}
            // filters out empty or all-zero BSSIDs
            String bssid = currentWifi.getBSSID();
            if (bssid != null) {
                bssid = bssid.replace(":", "");
                if ("000000000000".equals(bssid) || "".equals(bssid)) {
                    return null;
                }
            }
			return currentWifi;
        } catch (Exception e) {
        } catch (Error e) {
        }
		return null;
	}
	
	public String getWifiParam(){
		StringBuffer sb = new StringBuffer();
		WifiInfo current = WifiScanner.getInstance().getConnectedWifiInfo();
        if (current == null || current.getBSSID() == null) {
			return null;
		}
		// Builds "&wf=<BSSID without colons>;<RSSI magnitude>;<SSID>&wf_n=1", then
		// "&wf_gw=<gateway>" if known; an RSSI of -65 is written as 65.
		String wf_mac = current.getBSSID().replace(":", "");
		int wf_str = current.getRssi();
		String wf_gate = WifiScanner.getInstance().getGatewayIp();
		if(wf_str < 0){
			wf_str = -wf_str;
		}
		if(wf_mac != null && wf_str < 100){
			sb.append("&wf=");
			sb.append(wf_mac);
			sb.append(";");
			sb.append(wf_str + ";");
			// wifi ssid
			String ssid = current.getSSID();
			// & and ; would split the parameter or its fields, so they become underscores.
			if (ssid != null && (ssid.contains("&") || ssid.contains(";"))) {
				ssid = ssid.replace("&", "_").replace(";", "_");
			}
			sb.append(ssid);
			sb.append("&wf_n=1");
			if (wf_gate != null) {
				sb.append("&wf_gw=");
				sb.append(wf_gate);
			}
			return sb.toString();
		}
		return null;
	}

	public String getGatewayIp(){
		if(wifiManager != null){
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			if(dhcpInfo != null){
				return longToIp(dhcpInfo.gateway);
			}
		}
		return null;
	}

	/**
	 * Uses isFresh while getLatestScan uses isRecent; both fall back to reading the current scan
	 * list when lastSnapshot fails the test.
	 */
	public ScanSnapshot getValidScan(){
		if(lastSnapshot != null && lastSnapshot.isFresh()){
			return lastSnapshot;
		} else {
			return fetchScanResults();
		}
	}
	
	public ScanSnapshot getLatestScan(){
		if(lastSnapshot != null && lastSnapshot.isRecent()){
			return lastSnapshot;
		} else {
			return fetchScanResults();
		}
	}
	
	public ScanSnapshot fetchScanResults(){
		if(wifiManager != null){
			try {
				return new ScanSnapshot(wifiManager.getScanResults(), lastStartScanMillis);
			} catch(Exception e){
			}
		}
		// An empty snapshot with time 0 instead of null, so callers need no null check.
		return new ScanSnapshot(null,0);
	}
	
	private void refreshSnapshot(){
		if(wifiManager == null){
			return;
		}
		List<ScanResult> scanResults = null;
		try {
			scanResults = wifiManager.getScanResults();
		} catch(Exception e){
		}
		if(scanResults == null){
			return;
		}
		// Stamped with the receive time; when it is similar to lastSnapshot it is discarded and
		// the earlier snapshot stays.
		ScanSnapshot newSnapshot = new ScanSnapshot(scanResults, System.currentTimeMillis());
		if(lastSnapshot == null || !newSnapshot.isSimilarTo(lastSnapshot)){
			lastSnapshot = newSnapshot;
		}
	}

	public String getMacAddress(){
		String macAddress = null;
		try {
			// A null wifiManager throws here and is caught, leaving the result null.
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (null != connectionInfo) {
				macAddress = connectionInfo.getMacAddress();
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
		return macAddress;
	}
}
