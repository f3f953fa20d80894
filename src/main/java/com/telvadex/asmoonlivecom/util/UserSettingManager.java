/*
 * Reads and writes boolean user settings kept as JSON in shared preferences under the current
 * user's id, inside a nested "preference" object. Both methods cache the preferences object on
 * first use and read the user id on each call.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置信息管理类（静态类）
 */
public class UserSettingManager {
    /**
     * Filled lazily from AppUser on the first call to either method and reused after that.
     */
    private static SharedPreferences settings;

    /**
     * 获取用户系统设置信息(默认用户信息)
     *
     * @param key 设置项
     * @return 设置项的值
     */
    public static boolean getSetting(String key) {
        if (settings == null) {
            settings = AppUser.getInstance().getSettings();
        }

        // A missing entry is read as "{}", which has no preference object.
        String jsonStr = settings.getString(String.valueOf(AppUser.getInstance().getUser().getId()), new String("{}"));

        boolean value = false;

        try {
            JSONObject userSettingsJsonObj = new JSONObject(jsonStr);

            // If there is no preference object, defaults are applied to the parsed JSON and the
            // call returns false.
            String preferenceUserSettingsJsonStr = userSettingsJsonObj.optString("preference", null);
            if (preferenceUserSettingsJsonStr == null) {
                ApplicationUtil.initSystemDefaultSettingPreference(userSettingsJsonObj);
            } else {
                JSONObject preferenceUserSettingsJsonObj = new JSONObject(preferenceUserSettingsJsonStr);
                // getBoolean throws for a missing or non-boolean key, and the catch then returns
                // false.
                value = preferenceUserSettingsJsonObj.getBoolean(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 修改用户系统设置信息(默认用户信息)
     *
     * @param key        设置项
     * @param value   修改的值
     */
    public static void setSetting(String key, boolean value) {
        if (settings == null) {
            settings = AppUser.getInstance().getSettings();
        }

        // Relies on an existing entry with a
        // preference object; on a JSON error nothing is written.
        String currentUserSettingsJsonStr = settings.getString(String.valueOf(AppUser.getInstance().getUser().getId()), null);

        SharedPreferences.Editor editor = settings.edit();
        try {
            JSONObject currentUserSettingsJsonObj;
            // A null string, meaning no entry for this user, also ends in a JSONException, so
            // nothing is saved.
            currentUserSettingsJsonObj = new JSONObject(currentUserSettingsJsonStr);
            JSONObject preferenceUserSettingsJsonObj = currentUserSettingsJsonObj.getJSONObject("preference");

            preferenceUserSettingsJsonObj.put(key, value);
            currentUserSettingsJsonObj.put("preference", preferenceUserSettingsJsonObj);

            editor.putString(String.valueOf(AppUser.getInstance().getUser().getId()), currentUserSettingsJsonObj.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
