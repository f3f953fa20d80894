// Stand-in for OpenInstall's AppData: the install or wake-up data of the app. The stand-in
// service has none, so both fields are null.
package com.fm.openinstall.model;

/**
 * The channel code and the custom data passed with an install or wake-up link.
 */
public class AppData {

    private String channel;
    private String data;

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AppData{channel=" + channel + ", data=" + data + "}";
    }
}
