// Stand-in for the Baidu location SDK's internal ScanSnapshot: a wifi scan's results; it holds and
// counts them, and judges none fresh, valid or similar.
package com.baidu.location.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * One wifi scan.
 */
public class ScanSnapshot {

    public List<ScanResult> scanResults;

    public ScanSnapshot(List<ScanResult> scanResults, long time) {
        this.scanResults = scanResults;
    }

    public int count() {
        return scanResults == null ? 0 : scanResults.size();
    }

    public boolean isValid() {
        return false;
    }

    public boolean isFresh() {
        return false;
    }

    public boolean isRecent() {
        return false;
    }

    public boolean isSimilarTo(ScanSnapshot other) {
        return false;
    }

    public String toParams(int max) {
        return "";
    }
}
