/*
 * Chooses the API server the HTTP helper talks to. The list starts with two built-in hosts, and
 * getRemoteServer can append more fetched as a JSON array. changeServerUrl walks the list in
 * order, saving the chosen host to preferences, applying it to AsyncHttpHelper and resetting
 * connectTime. connectTime is only stored here, for callers to count attempts through its getter
 * and setter. One instance exists, created by the holder class on first use.
 */
package com.telvadex.asmoonlivecom.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ServerUrlManager {

    private List<String> serverUrls = new ArrayList<>();
    /**
     * Index of the next entry to try; it only grows, and nothing here resets it.
     */
    private int serverUrlIndex;
    private int connectTime;

    public interface IGetRemoteServer {
        void onCallBack(boolean isSuccess);
    }

    /**
     * The success flag is not checked: a null response throws on toString, is caught, and reports
     * false.
     */
    private void handleRemoteServers(IGetRemoteServer callBack, boolean success, JSONArray response) {
        AppLog.e("aaa", "REMOTE_SERVER_URL.onHttpListener: " + response);
        try {
            Gson gson = new Gson();
            final List<String> serverUrls = gson.fromJson(response.toString(), new TypeToken<List<String>>() {
            }.getType());

            // Fetched hosts go after the built-ins and duplicates are kept, so each call appends
            // again and a host can be tried more than once.
            this.serverUrls.addAll(serverUrls);

            callBack.onCallBack(true);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCallBack(false);
        }
    }

    private static class InstanceHolder {

        private static final ServerUrlManager INSTANCE = new ServerUrlManager();
    }

    private ServerUrlManager() {
        serverUrls.add("api1.example");
        serverUrls.add("api2.example");
    }

    public static final ServerUrlManager getInstance() {
        return ServerUrlManager.InstanceHolder.INSTANCE;
    }

    /**
     * Walks entries in order and never wraps. With n entries it succeeds n times; with only the
     * two built-ins, api1 then api2 are chosen and the next call returns false.
     */
    public boolean changeServerUrl() {
        String serverUrl = "";
        if (serverUrlIndex < serverUrls.size()) {
            serverUrl = serverUrls.get(serverUrlIndex);
            serverUrlIndex++;
        }
        // An empty entry still advances the index, so for the list [a, "", b] three calls return
        // true, false, true.
        if (TextUtils.isEmpty(serverUrl)) {
            return false;
        } else {
            PreferenceHelper.getInstance().saveServerUrl(serverUrl);
            AsyncHttpHelper.getInstance().setReleaseServerUrl(serverUrl);
            connectTime = 0;
            return true;
        }
    }

    public int getConnectTime() {
        return connectTime;
    }

    /**
     * Passes no request parameters; the parsed list arrives through handleRemoteServers.
     */
    public void getRemoteServer(IGetRemoteServer callBack) {
        AsyncHttpHelper.OnHttpListener<JSONArray> listener;
        listener = (success, response) -> handleRemoteServers(callBack, success, response);
        AsyncHttpHelper
                .getInstance().getRemoteServerUrl("gist.githubusercontent.com/exampleuser/00000000000000000000000000000000/raw/0000000000000000000000000000000000000000/domains.json", null, listener);
    }

    public void setConnectTime(int connectTime) {
        this.connectTime = connectTime;
    }
}
