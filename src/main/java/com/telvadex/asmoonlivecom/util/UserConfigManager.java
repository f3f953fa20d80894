/*
 * Holds the app's runtime settings, gathered from three sources: option lists and ranges parsed
 * from a bundled JSON string resource, a server config response parsed into typed fields and raw
 * JSON sections, and a chain of location lookups. The constructor starts everything in order: it
 * checks the so patch state, parses the bundled options, posts the config request after 500 ms and
 * posts the location request after 2 s, all on a Handler bound to the constructing thread. The
 * location chain runs device or IP location, then reverse geocoding, then a district list for the
 * city. It fills fields that getGeoConfig later consumes to resolve message placeholders. Getters
 * read these shared fields and maps, falling back to built-in defaults until the server config
 * arrives.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.bean.MsgInterval;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigManager {

    /**
     * Section keys of configMap filled by parseArrangeConfig: age and height hold from/to ranges,
     * gender is built in code, and job, education, income, marry, weight and constellation hold
     * option-name to value maps read from the bundled resource.
     */
    public static final String CONFIG_AGE = "age";

    public static final String CONFIG_HEIGHT = "height";

    public static final String CONFIG_WEIGHT = "weight";

    public static final String CONFIG_BUST = "bust";

    public static final String CONFIG_GENDER = "gender";

    public static final String CONFIG_MARRY = "marry";

    public static final String CONFIG_JOB = "job";

    public static final String CONFIG_INCOME = "income";

    public static final String CONFIG_EDUCATION = "education";

    public static final String CONFIG_CONSTELLATION = "constellation";

    /**
     * Server config section keys: hit_rate, limit_register and limit_geo are turned into configMap
     * entries by parseConfig, while pay_price, custom_service and the keys from money_back down
     * name raw objects stored in jsonConfigMap.
     */
    public static final String CONFIG_CHAT_HIT_RATE = "hit_rate";

    public static final String CONFIG_LIMIT_REGISTER = "limit_register";

    public static final String CONFIG_LIMIT_GEO = "limit_geo";

    public static final String CONFIG_PAY_PRICE = "pay_price";

    public static final String CONFIG_CUSTOMER_SERVICE = "custom_service";

    public static final String CONFIG_TIME_INTERVAL = "h_range_min_interval";

    /**
     * Array keys inside the pay_price object: scroll holds plain strings read by setScrollContent,
     * and the others hold lists that the get...ConsumeArray methods deserialize into Consume
     * objects.
     */
    public static final String CONFIG_PAY_PRICE_GOLD = "gold";

    public static final String CONFIG_PAY_PRICE_GIFT = "aidou";

    public static final String CONFIG_PAY_PRICE_STAMP = "stamp";

    public static final String CONFIG_PAY_PRICE_SCROLL = "scroll";

    public static final String CONFIG_PAY_PRICE_VIP = "vip";

    /**
     * Fallbacks returned by getServicePhoneNum and getServiceQQ when custom_service has not
     * arrived or lacks the field.
     */
    public static final String SERVICE_PHONE = "1891234123";

    public static final String SERVICE_QQ = "1234567";

    public static final String CONFIG_MONEY_BACK = "money_back";

    public static final String CONFIG_ALARM = "alarm";

    public static final String CONFIG_COMPLAIN = "complain";

    public static final String CONFIG_TIPOFF = "tipoff";

    public static final String CONFIG_H5GAME = "h5_game";

    public static final String CONFIG_VIP_PRIVILEGE = "vip_privilege";

    /**
     * Maps each section name to an ordered map; insertion order is kept so getConfigArray returns
     * options in the bundled resource's numeric order.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Object>> configMap = new LinkedHashMap<>();

    /**
     * Raw server JSON objects by section key; empty until the first successful config response,
     * which is why every reader checks for null and returns a default.
     */
    private LinkedHashMap<String, JSONObject> jsonConfigMap = new LinkedHashMap<>();

    private boolean quiet;

    private String activityUrl;

    private String rankUrl;

    private boolean activityTips;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object; every delayed request and chained geocode step runs there.
     */
    private Handler handler = new Handler();

    /**
     * Points of interest from the latest reverse geocode; null until then, replaced on each
     * geocode and drained entry by entry by pickPoiName.
     */
    private List<HashMap<String, String>> pois;

    private String province;

    private String city;

    private String district;

    /**
     * Districts of the current city still available to pickDistrictName, which removes each one it
     * returns.
     */
    private List<String> districtList = new LinkedList<>();

    /**
     * Every district received, including the user's own, kept undrained for getGeoPlaceDistricts.
     */
    private List<String> geoPlaceDistricts = new LinkedList<>();

    /**
     * The initial 10 applies only before a config is parsed; parseConfig falls back to 3 when the
     * key is missing.
     */
    private int keepSessionCount = 10;

    /**
     * Raw time set by the caller; getLatestMsgPushTime adds the current hour's interval when read.
     */
    private long latestMsgPushTime;

    /**
     * Default 50; overwritten by parseMsgCost with the first number in a scroll string that
     * mentions phone credit.
     */
    private int telephoneFee = 50;

    private List<String> scrollContent = new ArrayList<>();

    private boolean userConnEnable = true;

    private boolean nonVipMaleUserConnEnable = false;

    private boolean nonVipMaleHistoryUserConnEnable = false;

    private long nonvipUserConnDelay = 5000;

    private boolean checkVipStatusInMainActivity = false;

    private int whoShotVipGuide = 1;

    private int vipGuideReplyCount = 2;

    private boolean needCheck;

    private boolean videoEnable = false;

    private boolean onlineNotificationEnable = false;

    private boolean globalMarket = false;

    private double tax = 0;

    private int ratio = 100;

    private int goldLimit = 50000;

    private int goldPhoto = 100;

    private int msgGoldCost = 1;

    private int msgStampCost = 1;

    private int msgCostType = 0;

    /**
     * Hour windows checked by currentMsgInterval; while the list is empty the extra delay is 0.
     */
    private List<MsgInterval> msgIntervals = new ArrayList<>();

    private boolean guildBindPhoneAfterConsume;

    private String protocolUrl = "http://agreement.example/public/html/agreement.html";

    private int refreshInterval = 20;

    private int autoSelectPay = 1;

    private boolean backgroundNotificationEnable = true;

    private List<Present> presents = new ArrayList<>();

    private int voiceRingCount = 5;

    // 更新配置的时间间隔，默认是60s
    private int updateConfigMinInterval = 60;

    /**
     * Caches for getServiceUrl, getDepositSwitch and getShopSwitch; each getter overwrites its
     * field from custom_service whenever that section is loaded, and the two switch strings must
     * stay parseable as int.
     */
    private String serviceUrl = "";

    private String depositSwitch = "1";

    private String shopSwitch = "1";
    
    /**
     * Returns true only for a string that, with spaces removed, has more than two characters in
     * the CJK range U+4E00 to U+9FA5 and does not contain the autonomous-region marker. For
     * example a three-ideograph name gives true, a two-ideograph name false, and Latin text false.
     * Callers use the result to decide whether to strip an administrative suffix character.
     */
    private boolean isChineseAddress(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        str = str.replace(" ", "");
        if (str.contains("自治")) {
            return false;
        }
        // Each matching ideograph is counted wherever it sits, so mixed text with three scattered
        // ideographs also passes.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count > 2;
    }

    /**
     * Draws random entries from pois, removing every drawn entry whether it is kept or skipped,
     * until one passes isExcludedPoi, and returns its name. Returns an empty string when pois is
     * null, empty, or every remaining entry is excluded. Repeated calls give different names until
     * the list runs out; a new geocode response refills it.
     */
    private String pickPoiName() {
        if (pois == null || pois.size() == 0) {
            return "";
        }
        Random r = new Random();
        HashMap<String, String> map;
        String poiName = "";
        // The emptiness check above guarantees the first draw finds an entry; the loop condition
        // guards every later draw.
        do {
            int i = r.nextInt(pois.size());
            map = pois.remove(i);
            if (!isExcludedPoi(map)) {
                poiName = map.get("name");
                break;
            }
        } while (pois.size() > 0);
        return poiName;
    }

    /**
     * Removes and returns a random entry of districtList, so each received district is handed out
     * at most once. A name that passes isChineseAddress loses the county, city or district
     * character it ends with; a two-ideograph name fails that check and is returned unchanged.
     */
    private String pickDistrictName() {
        if (districtList == null || districtList.size() == 0) {
            return "";
        }
        Random r = new Random();
        int i = r.nextInt(districtList.size());
        String districtName = districtList.remove(i);

        if (!isChineseAddress(districtName)) {
            return districtName;
        }
        if (districtName.endsWith("县")) {
            districtName = districtName.replace("县", "");
        } else if (districtName.endsWith("市")) {
            districtName = districtName.replace("市", "");
        } else if (districtName.endsWith("区")) {
            districtName = districtName.replace("区", "");
        }
        return districtName;
    }

    public UserConfigManager() {
        // The config is still null here, so checkSoPatch adds nothing to the Bundle and
        // startDownloadService keeps its zero delay; when dynamic loading is enabled the service
        // starts with empty extras.
        initSoPatch();
        parseArrangeConfig();
        requestConfig();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocation();
            }
        }, 2000);
    }

    /**
     * Schedules a start of the given service class with the given extras after a delay in seconds:
     * the passed delay, unless obj[key][0].download_delay is present. Any failure reading that
     * value, including a null obj or a missing array, is caught and leaves the passed delay.
     * Example: a download_delay of 3 posts the start 3000 ms later.
     */
    private void startDownloadService(int delay, JSONObject obj, String key,
                                      final Class<?> classObject, final Bundle extras) {
        // 将尝试启动下载服务
        try {
            delay = obj.getJSONArray(key).getJSONObject(0)
                    .optInt("download_delay", delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Context context = AppSys.getInstance().getApplicationContext();
        final int delayValue = delay;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, classObject);
                intent.putExtras(extras);
                context.startService(intent);
                new StringBuilder().append("delay: ").append(delayValue).append("开启下载服务: ")
                        .append(key).append(", ").append(classObject);
            }
        }, delay * 1000);
    }

    /**
     * Reads integer from and to into a map; a missing or non-integer field is caught and null is
     * returned, so the section holds null and getArrangeConfigArray returns null for it.
     */
    private LinkedHashMap<String, Object> parseRange(JSONObject obj) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("from", obj.getInt("from"));
            map.put("to", obj.getInt("to"));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads items under consecutive string keys "1", "2", and so on, mapping each item's name to
     * its int value and stopping at the first missing number; keys 1, 2 and 4 give two entries. An
     * item lacking name or value makes the whole section null. A repeated name keeps its first
     * position with the later value.
     */
    private LinkedHashMap<String, Object> parseOptionMap(JSONObject obj) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            int i = 1;
            while (obj.has("" + i)) {
                JSONObject item = obj.getJSONObject("" + i);
                map.put(item.getString("name"), item.getInt("value"));
                i++;
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both man and woman must be ints; otherwise the whole limit_register section is null.
     */
    private LinkedHashMap<String, Object> parseGenderLimit(JSONObject obj) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("man", obj.getInt("man"));
            map.put("woman", obj.getInt("woman"));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies eleven required integer fields. If any one is missing or not an int, the whole
     * section becomes null rather than partial, and getConfigValue then answers 1 for every
     * hit_rate subkey.
     */
    private LinkedHashMap<String, Object> parseHitRate(JSONObject obj) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("say_hello", obj.getInt("say_hello"));
            map.put("random_say_hello", obj.getInt("random_say_hello"));
            map.put("chat_again", obj.getInt("chat_again"));
            map.put("interval_time", obj.getInt("interval_time"));
            map.put("poll_chat_rate_incre", obj.getInt("poll_chat_rate_incre"));
            map.put("poll_chat_rate_decre", obj.getInt("poll_chat_rate_decre"));
            map.put("poll_max_chat_rate", obj.getInt("poll_max_chat_rate"));
            map.put("poll_min_chat_rate", obj.getInt("poll_min_chat_rate"));
            map.put("poll_chat_rate_init", obj.getInt("poll_chat_rate_init"));
            map.put("voice_chat_rate", obj.getInt("voice_chat_rate"));
            map.put("max_geo_msg_count", obj.getInt("max_geo_msg_count"));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The tag and poitype strings are later searched with contains by isLimitedTag and
     * isLimitedPoiType.
     */
    private LinkedHashMap<String, Object> parseGeoLimit(JSONObject obj) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("tag", obj.getString("tag"));
            map.put("poitype", obj.getString("poitype"));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the profile option sections from the bundled config string resource. All reads share
     * one try, so if any getJSONObject call throws on a missing section, every section after it,
     * gender included, is never stored.
     */
    private void parseArrangeConfig() {
        try {
            String jsonStr = AppSys.getInstance().getResources().getString(R.string.config);
            JSONObject configObject = new JSONObject(jsonStr);
            configMap.put("job", parseOptionMap(configObject
                    .getJSONObject("job")));
            configMap.put("education", parseOptionMap(configObject
                    .getJSONObject("education")));
            configMap.put("income", parseOptionMap(configObject
                    .getJSONObject("income")));
            configMap.put("marry", parseOptionMap(configObject
                    .getJSONObject("marry")));
            configMap.put("weight", parseOptionMap(configObject
                    .getJSONObject("weight")));
            // Gender options are fixed in code rather than read from the resource, mapping the two
            // labels to 1 and 2.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("男", 1);
            map.put("女", 2);
            configMap.put("gender", map);
            configMap.put("constellation", parseOptionMap(configObject
                    .getJSONObject("constellation")));
            configMap.put("age", parseRange(configObject.getJSONObject("age")));
            // Height is read from the resource key spelled hight but stored under height.
            configMap.put("height",
                    parseRange(configObject.getJSONObject("hight")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds display labels for the age or height range, from inclusive to exclusive, each number
     * followed by a unit suffix; for age, from 18 to 21 gives labels for 18, 19 and 20. Any other
     * key returns null, as does a missing section or one that failed to parse; from greater than
     * or equal to to gives an empty array.
     */
    public String[] getArrangeConfigArray(String key) {
        if (configMap == null || configMap.get(key) == null) {
            return null;
        }
        String suffix = "";
        if (key.equals("height")) {
            suffix = " cm";
        } else if (key.equals("age")) {
            suffix = " 岁";
        } else {
            return null;
        }
        int from = (Integer) configMap.get(key).get("from");
        int to = (Integer) configMap.get(key).get("to");
        List<String> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(i + suffix);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Strips the unit text and surrounding spaces from a label to leave the number, so "170 cm"
     * becomes "170". Weight is accepted too, though getArrangeConfigArray makes no weight labels.
     * Unknown keys give an empty string; a null key or value throws.
     */
    public String getArrangeConfigValue(String key, String value) {
        if (key.equals("height")) {
            value = value.replace("cm", "").trim();
        } else if (key.equals("weight")) {
            value = value.replace("kg", "").trim();
        } else if (key.equals("age")) {
            value = value.replace("岁", "").trim();
        } else {
            return "";
        }
        return value;
    }

    /**
     * Returns a section's option names in stored order, or null when the section is missing or
     * failed to parse. For age and height this gives from and to, not the range labels.
     */
    public String[] getConfigArray(String key) {
        if (configMap == null || configMap.get(key) == null) {
            return null;
        }
        return configMap.get(key).keySet()
                .toArray(new String[configMap.get(key).size()]);
    }

    /**
     * Returns the stored value as a string, or 1 when either the section or the subkey is absent,
     * so a real 1 cannot be told apart from a missing entry.
     */
    public String getConfigValue(String key, String subKey) {
        if (configMap.get(key) == null) {
            return "1";
        }
        if (configMap.get(key).get(subKey) == null) {
            return "1";
        }
        return configMap.get(key).get(subKey) + "";
    }

    /**
     * Set by parseConfig when bequiet is greater than 0; false before a config arrives.
     */
    public boolean willBeQuiet() {
        return quiet;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public boolean isActivityTips() {
        return activityTips;
    }

    /**
     * A POI is skipped when either its type or its tag matches the server's limit_geo strings.
     */
    private boolean isExcludedPoi(HashMap<String, String> map) {
        return isLimitedPoiType(map.get("poiType"))
                || isLimitedTag(map.get("tag"));
    }

    /**
     * A POI type is limited when it occurs as a substring of the server's poitype string; an empty
     * type never matches. Before limit_geo is loaded the lookup yields 1, so only a type of
     * exactly 1 would match.
     */
    private boolean isLimitedPoiType(String poiType) {
        if (TextUtils.isEmpty(poiType)) {
            return false;
        }
        String limitedPoiType = getConfigValue("limit_geo", "poitype");
        return limitedPoiType.contains(poiType);
    }

    /**
     * Same substring rule as isLimitedPoiType, applied to the tag string of limit_geo.
     */
    private boolean isLimitedTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        String limitedTag = getConfigValue("limit_geo", "tag");
        return limitedTag.contains(tag);
    }

    /**
     * On success passes the result object to parseGeoInfo; a response without result throws, is
     * caught, and leaves the previous location fields.
     */
    private void handleGeoInfo(boolean success, JSONObject obj) {
        if (!success) {
            return;
        }
        try {
            parseGeoInfo(obj.getJSONObject("result"));
            AppLog.e("***", "handleGeoInfo.obj: " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each string of data to districtList without clearing it, copies the current contents
     * into geoPlaceDistricts, then removes the first entry equal to the user's own district from
     * districtList only. pickDistrictName therefore skips that district while getGeoPlaceDistricts
     * still lists it.
     */
    private void handleAddressInfoResponse(boolean success, JSONObject obj) {
        if (!success) {
            return;
        }
        try {
            JSONArray list = obj.getJSONArray("data");
            int len = list.length();
            for (int i = 0; i < len; i++) {

                districtList.add(list.getString(i));
            }
            geoPlaceDistricts.addAll(districtList);
            districtList.remove(district);
            AppLog.e("***", "handleAddressInfoResponse.obj: "
                    + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes content.point.x and y from the IP lookup and posts requestGeocode with them in the
     * same x-then-y order that requestLocation uses for longitude and latitude.
     */
    private void handleLocationResponse(boolean success, JSONObject obj) {
        if (!success) {
            return;
        }
        try {
            JSONObject point = obj.getJSONObject("content")
                    .getJSONObject("point");
            final String x = point.getString("x");
            final String y = point.getString("y");

            handler.post(new Runnable() {

                @Override
                public void run() {
                    requestGeocode(x, y);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses data only when the request succeeded and the body's code is 200; a missing code reads
     * as 0 and the response is ignored.
     */
    private void handleConfigResponse(boolean success, JSONObject obj) {
        if (!success) {
            return;
        }
        int code = obj.optInt("code");
        if (code != 200) {
            return;
        }
        try {
            parseConfig(obj.getJSONObject("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array leaves the current list untouched; otherwise the list is cleared and rebuilt,
     * skipping non-object entries and defaulting missing fields to 0 or an empty string.
     */
    private void parsePresents(JSONArray array) {
        if (array != null) {
            presents.clear();
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    Present present = new Present();
                    present.setId(object.optInt("id"));
                    present.setName(object.optString("name"));
                    present.setPrice(object.optInt("price"));
                    present.setImg(object.optString("img"));
                    presents.add(present);
                }
            }
        }
    }

    /**
     * Stores province, city and district with spaces removed, replaces pois with a fresh list of
     * name, poiType, distance and tag strings, then posts the address-list request for the city.
     * Fields are assigned as they are read, so a failure midway leaves the earlier ones updated; a
     * failure inside the POI loop leaves pois partly filled and skips the address request.
     */
    private void parseGeoInfo(JSONObject result) {
        try {
            JSONObject addressComponent = result.getJSONObject("addressComponent");
            province = addressComponent.getString("province").replace(" ", "");
            city = addressComponent.getString("city").replace(" ", "");
            district = addressComponent.getString("district").replace(" ", "");
            JSONArray poiArray = result.getJSONArray("pois");
            pois = new ArrayList<>();
            int len = poiArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject poi = poiArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("name", poi.getString("name"));
                map.put("poiType", poi.getString("poiType"));
                map.put("distance", poi.getString("distance"));
                map.put("tag", poi.getString("tag"));
                pois.add(map);
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    requestAddressList(city);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the last known network-provider fix when that provider is enabled and has one,
     * geocoding longitude then latitude; otherwise falls back to IP location. No fresh fix is
     * requested.
     */
    private void requestLocation() {
        LocationManager locationManager = (LocationManager) AppSys
                .getInstance().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            final Location location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        requestGeocode("" + location.getLongitude(), ""
                                + location.getLatitude());

                    }
                });
            } else {
                AppLog.e("***", "location == null");
                requestIpLocation();
            }
        } else {
            AppLog.e("***", "location: no NETWORK_PROVIDER using IP");
            requestIpLocation();
        }
    }
    
    /**
     * Asks the map web service to locate the device by IP, using the user's ak as key, and hands
     * the JSON to handleLocationResponse.
     */
    private void requestIpLocation() {
        AppAsyncHttpHelper.getByAbsoluteUrl(String.format(
                "http://api.map.baidu.com/location/ip?ak=%s&coor=bd09ll",
                AppUser.getInstance().getUser().getAk()), null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                    @Override
                    public void onHttpListener(boolean success, JSONObject obj) {
                        handleLocationResponse(success, obj);

                    }
                });
    
    }

    /**
     * Reverse-geocodes with nearby points of interest included. The location parameter is
     * formatted y then x, which puts latitude before longitude for the values requestLocation
     * passes.
     */
    private void requestGeocode(String x, String y) {
        AppAsyncHttpHelper.getByAbsoluteUrl(String.format(
                "http://api.map.baidu.com/geocoder/v2/?ak=%s&location=%s,%s&output=json&pois=1",
                AppUser.getInstance().getUser().getAk(), y, x), null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                    @Override
                    public void onHttpListener(boolean success, JSONObject obj) {
                        handleGeoInfo(success, obj);
                    }

                });
    }

    /**
     * Fetches the district names for the geocoded city; the response goes to
     * handleAddressInfoResponse.
     */
    private void requestAddressList(String city) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("city", city);
        AppAsyncHttpHelper.httpsGet("/app/misc/address_list.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                    @Override
                    public void onHttpListener(boolean success, JSONObject obj) {
                        handleAddressInfoResponse(success, obj);

                    }
                });
    }

    /**
     * Posts the config fetch 500 ms later on handler. Each call schedules its own request, so
     * updateConfig is where repeated requests are throttled.
     */
    private void requestConfig() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppAsyncHttpHelper.httpsGet("/app/misc/config.php", null,
                        new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                            @Override
                            public void onHttpListener(boolean success,
                                                       JSONObject obj) {
                                handleConfigResponse(success, obj);
                            }
                        });
            }
        }, 500);
    }

    /**
     * Applies a server config object. The server sections are read first with getJSONObject, which
     * throws on a missing key; the catch then skips everything after that point, so the scalar
     * settings keep their previous values. The scalar keys use opt getters, where some fall back
     * to the field's current value and others to a fixed default that can differ from the field's
     * initial value.
     */
    public void parseConfig(JSONObject config) {
        try {
            configMap.put("hit_rate",
                    parseHitRate(config.getJSONObject("hit_rate")));
            configMap.put("limit_register", parseGenderLimit(config .getJSONObject("limit_register")));
            configMap.put("limit_geo", parseGeoLimit(config.getJSONObject("limit_geo")));
            jsonConfigMap.put("pay_price", config.getJSONObject("pay_price"));
            jsonConfigMap.put("custom_service", config.getJSONObject("custom_service"));
            jsonConfigMap.put("money_back", config.getJSONObject("money_back"));
            jsonConfigMap.put("alarm", config.getJSONObject("alarm"));
            jsonConfigMap.put("complain", config.getJSONObject("complain"));
            jsonConfigMap.put("tipoff", config.getJSONObject("tipoff"));
            jsonConfigMap.put("h5_game", config.getJSONObject("h5_game"));
            jsonConfigMap.put("vip_privilege", config.getJSONObject("vip_privilege"));
            AppLog.e("***", "parseConfig.mConfigMap: " + configMap.toString());
            // Runs with the real config so the so patch state can be recorded the first time a so
            // array is seen.
            checkSoPatch(config);
            quiet = config.optInt("bequiet", 0) > 0;
            activityUrl = config.optString("activity_intro_url");
            rankUrl = config.optString("activity_intro_rank_url");
            activityTips = config.optInt("activity_notice", 0) > 0;
            // A missing key gives 3, not the initial 10.
            keepSessionCount = config.optInt("keep_msg_session_count", 3);
            userConnEnable = config.optInt("user_conn_enable", 1) > 0;
            nonvipUserConnDelay = config.optLong("nonvip_user_conn_delay", 5000);
            nonVipMaleUserConnEnable = config.optInt("nonvip_male_user_conn_enable", 0) > 0;
            nonVipMaleHistoryUserConnEnable = config.optInt("novip_male_gold_user_conn_enable", 0) > 0;
            checkVipStatusInMainActivity = config.optInt("check_vip_status_in_main", 0) > 0;
            whoShotVipGuide = config.optInt("who_shot_vip_guide", 1);
            vipGuideReplyCount = config.optInt("vip_guide_reply_count", 2);
            needCheck = config.optInt("is_need_check", 0) > 0;
            videoEnable = config.optInt("open_video", 0) > 0;
            onlineNotificationEnable = config.optInt("online_notify", 0) > 0;
            // Only a value of exactly 1 counts; a missing key means true, which makes
            // isUserConnEnable return false.
            globalMarket = (config.optInt("global_market", 1) == 1);
            tax = config.optDouble("tax_rate", tax);
            ratio = config.optInt("gold_ratio", ratio);
            goldLimit = config.optInt("gold_limit", goldLimit);
            // Falls back to a fixed 100 rather than the current value.
            goldPhoto = config.optInt("gold_photo", 100);
            msgGoldCost = config.optInt("single_message_cost", msgGoldCost);
            msgStampCost = config.optInt("single_message_cost_stamp", msgStampCost);
            msgCostType = config.optInt("single_message_cost_type", msgCostType);
            guildBindPhoneAfterConsume = config.optInt("guild_bind_phone_after_consume", 0) > 0;
            protocolUrl = config.optString("protocol_url", protocolUrl);
            refreshInterval = config.optInt("refresh_interval", refreshInterval);
            autoSelectPay = config.optInt("auto_select_pay", autoSelectPay);
            backgroundNotificationEnable = config.optInt("background_mass_notification_enable", 1) > 0;
            voiceRingCount = config.optInt("voice_ring_count", voiceRingCount);
            updateConfigMinInterval = config.optInt("update_config_min_interval", updateConfigMinInterval);
            // Must follow the pay_price store above, because setScrollContent reads that section
            // from jsonConfigMap.
            setScrollContent();
            parsePresents(config.optJSONArray("gift_list"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSoPatch() {
        checkSoPatch(null);
    }

    /**
     * Does nothing unless so dynamic loading is enabled. When no so_patch_json is stored yet, read
     * as the sentinel "empty", and a config is given, builds the initial patch state from the
     * first so entry with length -1 and every progress flag false, saves it and passes it to the
     * service. In every other case the service is still started, with empty extras; a missing so
     * array or field is caught and also leads to empty extras.
     */
    private void checkSoPatch(JSONObject config) {
        if (!SoPatchManager.soDynamicLoadEnable()) {
            return;
        }
        SharedPreferences sp = AppUser.getInstance().getSettings();
        String soPatchLocalJson = sp.getString("so_patch_json", "empty");
        Bundle soPatchInfo = new Bundle();
        if (soPatchLocalJson.equals("empty")) {
            if (config != null) {
                try {
                    JSONObject so = config.getJSONArray("so").getJSONObject(0);
                    String url = so.getString("so_zip_url");
                    String name = so.getString("so_zip_name");
                    String md5s = so.getString("so_zip_md5s");
                    if (url != null && url.length() > 0) {
                        JSONObject soPatchJson = new JSONObject();
                        soPatchJson.put("so_patch_so_zip_url", url);
                        soPatchJson.put("so_patch_so_zip_length", -1);
                        soPatchJson.put("so_patch_so_zip_name", name);
                        soPatchJson.put("so_patch_file_md5s", md5s);
                        soPatchJson.put("so_patch_so_zip_download_ok", false);
                        soPatchJson.put("so_patch_unzip_ok", false);
                        soPatchJson.put("so_patch_install_abi_ok", false);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("so_patch_json", soPatchJson.toString());
                        // apply writes to disk asynchronously, while the in-memory preferences see
                        // the new value at once.
                        editor.apply();
                        soPatchInfo.putString("so_local_json", soPatchJson.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        startDownloadService(0, config, "so", SoPatchService.class, soPatchInfo);
    }

    /**
     * Deserializes pay_price.aidou into Consume objects with Gson; null when pay_price is not
     * loaded or lacks the array.
     */
    public List<Consume> getGiftConsumeArray() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject
                        .getJSONArray(CONFIG_PAY_PRICE_GIFT);
                return new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<Consume>>() {
                        }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same Gson conversion as the gift list, for the gold array.
     */
    public List<Consume> getGoldConsumeArray() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject
                        .getJSONArray(CONFIG_PAY_PRICE_GOLD);
                return new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<Consume>>() {
                        }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same conversion for the stamp array.
     */
    public List<Consume> getStampConsumeArray() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject
                        .getJSONArray(CONFIG_PAY_PRICE_STAMP);
                return new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<Consume>>() {
                        }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same conversion for the vip array.
     */
    public List<Consume> getVipConsumeArray() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject
                        .getJSONArray(CONFIG_PAY_PRICE_VIP);
                return new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<Consume>>() {
                        }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same conversion for the super_vip array, whose key has no constant here.
     */
    public List<Consume> getSuperVipConsumeArray() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject
                        .getJSONArray("super_vip");
                return new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<Consume>>() {
                        }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Falls back to the built-in constant both before custom_service arrives and when it lacks
     * phone.
     */
    public String getServicePhoneNum() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            return jsonObject.optString("phone", SERVICE_PHONE);
        }
        return SERVICE_PHONE;
    }

    /**
     * Falls back to the built-in constant before custom_service arrives and when it lacks qq.
     */
    public String getServiceQQ() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            return jsonObject.optString("qq", SERVICE_QQ);
        }
        return SERVICE_QQ;
    }

    /**
     * True before vip_privilege arrives; once it has, only a chat value of 1 gives true, and a
     * missing key counts as 0.
     */
    public boolean isChatVipFunc() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_VIP_PRIVILEGE);
        if (jsonObject != null) {
            return jsonObject.optInt("chat") == 1;
        }
        return true;
    }

    /**
     * Same rule as isChatVipFunc, applied to see_photo.
     */
    public boolean isPhotoVipFunc() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_VIP_PRIVILEGE);
        if (jsonObject != null) {
            return jsonObject.optInt("see_photo") == 1;
        }
        return true;
    }

    /**
     * Same rule, applied to see_more_follow.
     */
    public boolean isFollowVipFunc() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_VIP_PRIVILEGE);
        if (jsonObject != null) {
            return jsonObject.optInt("see_more_follow") == 1;
        }
        return true;
    }

    /**
     * Same rule, applied to see_more_visitor.
     */
    public boolean isVisitorVipFunc() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_VIP_PRIVILEGE);
        if (jsonObject != null) {
            return jsonObject.optInt("see_more_visitor") == 1;
        }
        return true;
    }

    /**
     * Same rule, applied to audio_call.
     */
    public boolean isAudioVipFunc() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_VIP_PRIVILEGE);
        if (jsonObject != null) {
            return jsonObject.optInt("audio_call") == 1;
        }
        return true;
    }

    /**
     * Same rule, applied to video_call.
     */
    public boolean isVideoVipFunc() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_VIP_PRIVILEGE);
        if (jsonObject != null) {
            return jsonObject.optInt("video_call") == 1;
        }
        return true;
    }

    /**
     * Never returns null: an absent or empty label_list setting makes Gson return null, which
     * becomes a new empty list.
     */
    public List<ImpressLabel> getAllLabelList() {
        List<ImpressLabel> labelList = loadImpressLabels();
        if (labelList == null) {
            return new ArrayList<>();
        }
        return labelList;
    }

    /**
     * Collects labels of type "0" in stored order and marks the first size of them checked and the
     * rest unchecked, keeping all of them; size 2 with three such labels gives three labels, two
     * checked.
     */
    public List<ImpressLabel> getGoodLabelList(int size) {
        List<ImpressLabel> labelList = loadImpressLabels();
        List<ImpressLabel> goodList = new ArrayList<>();
        if (labelList != null) {
            for (int i = 0; i < labelList.size(); i++) {
                ImpressLabel label = labelList.get(i);
                if ("0".equals(label.getType())) {
                    if (goodList.size() < size) {
                        label.setCheck(true);
                    } else {
                        label.setCheck(false);
                    }
                    goodList.add(label);
                }
            }
        }
        return goodList;
    }

    /**
     * Deserializes fresh objects on every call, so the check flags set by getGoodLabelList exist
     * only in the list it returns.
     */
    private List<ImpressLabel> loadImpressLabels() {
        SharedPreferences settings = AppUser.getInstance().getSettings();
        String jsonStr = settings.getString("label_list", "");
        return new Gson()
                .fromJson(jsonStr,
                        new TypeToken<List<ImpressLabel>>() {
                        }.getType());
    }

    /**
     * Returns built-in placeholder text until a geocode has filled province.
     */
    public String getGeoProvince() {
        if (TextUtils.isEmpty(province)) {
            return "省市地区";
        }
        return province;
    }

    public String getGeoCity() {
        return city;
    }

    public String getGeoDistrict() {
        return district;
    }

    /**
     * Returns the live list, which grows with every address-list response.
     */
    public List<String> getGeoPlaceDistricts() {
        return geoPlaceDistricts;
    }

    /**
     * Resolves one placeholder: the place placeholder draws a POI name, the city placeholder gives
     * the city without its city character when it passes isChineseAddress, and the district
     * placeholder draws a district; any other text gives an empty string. The drawing ones consume
     * entries, so repeated calls vary and end in empty strings. Before geocoding, city is null and
     * the city placeholder returns null.
     */
    public String getGeoConfig(String holder) {
        if (holder.equals("[[地名]]")) {
            return pickPoiName();
        } else if (holder.equals("[[市]]")) {
            return isChineseAddress(city) ? city.replace("市", "") : city;
        } else if (holder.equals("[[区]]")) {
            return pickDistrictName();
        }
        return "";
    }

    /**
     * Builds a new list on each call, in the order isGeoMsg checks the placeholders.
     */
    public List<String> getGeoPlaceHolders() {
        List<String> holders = new ArrayList<>();
        holders.add("[[地名]]");
        holders.add("[[市]]");
        holders.add("[[区]]");
        return holders;
    }

    /**
     * Only messages of content type 1 are checked; for those, mContent must be non-null.
     */
    public boolean isGeoMsg(ChatMessage message) {
        if (message.mContentType != 1) {
            return false;
        }
        for (String holder : getGeoPlaceHolders()) {
            if (message.mContent.contains(holder)) {
                return true;
            }
        }
        return false;
    }

    public int getKeepSessionCount() {
        return keepSessionCount;
    }

    public void setLatestMsgPushTime(long latestMsgPushTime) {
        this.latestMsgPushTime = latestMsgPushTime;
    }

    public int getTelephoneFee() {
        return telephoneFee;
    }

    /**
     * Reloads scrollContent from pay_price.scroll, replacing the old strings only when the new
     * array is non-empty, and passes each string to parseMsgCost so the last one mentioning phone
     * credit sets telephoneFee. Returns the shared list itself, not a copy.
     */
    public List<String> setScrollContent() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject
                        .getJSONArray(CONFIG_PAY_PRICE_SCROLL);
                if (jsonArray != null && jsonArray.length() > 0) {
                    scrollContent.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String content = (String) jsonArray.get(i);
                        scrollContent.add(content);
                        parseMsgCost(content);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scrollContent;
    }

    /**
     * Takes the first run of digits in a string containing the phone-credit word; digits 5 then 30
     * in the same string set the fee to 5. Strings without the word, or without digits, leave the
     * fee unchanged.
     */
    private void parseMsgCost(String content) {
        if (!content.contains("话费")) {
            return;
        }
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            telephoneFee = Integer.valueOf(matcher.group(0));
        }
    }

    /**
     * Always false while onMarket is true, whatever user_conn_enable says.
     */
    public boolean isUserConnEnable() {
        if (onMarket()) {
            return false;
        }
        return userConnEnable;
    }

    public long getNonvipUserConnDelay() {
        return nonvipUserConnDelay;
    }

    public boolean isNonVipMaleUserConnEnable() {
        return nonVipMaleUserConnEnable;
    }

    public boolean isNonVipMaleHistoryUserConnEnable() {
        return nonVipMaleHistoryUserConnEnable;
    }

    public boolean isCheckVipStatusInMainActivity() {
        return checkVipStatusInMainActivity;
    }

    public int getWhoShotVipGuide() {
        return whoShotVipGuide;
    }

    public int getVipGuideReplyCount() {
        return vipGuideReplyCount;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public boolean isOnlineNotificationEnable() {
        return onlineNotificationEnable;
    }

    /**
     * Reflects global_market, which defaults to true when the server omits it.
     */
    public boolean onMarket() {
        return globalMarket;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public double getTax() {
        return tax;
    }

    public int getRatio() {
        return ratio;
    }

    public int getGoldLimit() {
        return goldLimit;
    }

    public boolean guildBMPAfterConsume() {
        return guildBindPhoneAfterConsume;
    }

    public int getGoldPhoto() {
        return goldPhoto;
    }

    public int getMsgGoldCost() {
        return msgGoldCost;
    }

    public int getMsgStampCost() {
        return msgStampCost;
    }

    public int getMsgCostType() {
        return msgCostType;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Throttles requestConfig using the time of the last request stored in AppUser. With the
     * default 60 s, a call 45 s after the previous request does nothing, while one after 61 s
     * requests again. The time is recorded when the request is scheduled, not when the response
     * arrives.
     */
    public void updateConfig() {
        long current = System.currentTimeMillis();
        long interval = updateConfigMinInterval * 1000;
        long prevMillis = AppUser.getInstance().getConfigRequestTimeMillis();
        if ((current - prevMillis) < interval) {
            return;
        }
        requestConfig();
        AppUser.getInstance().setConfigRequestTimeMillis(current);
    }

    public int getAutoSelectPay() {
        return autoSelectPay;
    }

    public boolean isBackgroundNotificationEnable() {
        return backgroundNotificationEnable;
    }

    /**
     * Returns the live list, which parsePresents clears and refills in place.
     */
    public List<Present> getPresents() {
        return presents;
    }

    public int getVoiceRingCount() {
        return voiceRingCount;
    }

    /**
     * Shows only when alarm.status is exactly 1; false before the section arrives.
     */
    public boolean getAlarmStatusShow() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_ALARM);
        if (jsonObject != null) {
            return jsonObject.optInt("status", 0) == 1;
        }
        return false;
    }

    /**
     * optString with a null fallback returns null when ids is missing.
     */
    public String getAlarmIds() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_ALARM);
        if (jsonObject != null) {
            return jsonObject.optString("ids", null);
        }
        return null;
    }

    public boolean getAlarmGlobalStatus() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_ALARM);
        if (jsonObject != null) {
            return jsonObject.optInt("global", 0) == 1;
        }
        return false;
    }

    public String getAlarmAlarm() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_ALARM);
        if (jsonObject != null) {
            return jsonObject.optString("alarm_text", null);
        }
        return null;
    }

    public String getAlarmH5() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_ALARM);
        if (jsonObject != null) {
            return jsonObject.optString("h5_text", null);
        }
        return null;
    }

    /**
     * A complain status of 1 selects this flag and 2 selects getComplainAfterVipShow, so the two
     * are never true together.
     */
    public boolean getComplainShow() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_COMPLAIN);
        if (jsonObject != null) {
            return jsonObject.optInt("status", 0) == 1;
        }
        return false;
    }

    /**
     * Tipoff status 1 selects this flag and 2 selects getTipoffAfterVipShow.
     */
    public boolean getTipoffShow() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_TIPOFF);
        if (jsonObject != null) {
            return jsonObject.optInt("status", 0) == 1;
        }
        return false;
    }

    public boolean getH5GameShow() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_H5GAME);
        if (jsonObject != null) {
            return jsonObject.optInt("status", 0) == 1;
        }
        return false;
    }

    /**
     * Null both before h5_game arrives and when it has no url.
     */
    public String getH5Url() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_H5GAME);
        if (jsonObject != null) {
            return jsonObject.optString("url", null);
        }
        return null;
    }

    public boolean getComplainAfterVipShow() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_COMPLAIN);
        if (jsonObject != null) {
            return jsonObject.optInt("status", 0) == 2;
        }
        return false;
    }

    public boolean getTipoffAfterVipShow() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_TIPOFF);
        if (jsonObject != null) {
            return jsonObject.optInt("status", 0) == 2;
        }
        return false;
    }

    /**
     * Returns built-in text when money_back is absent or lacks alert_text1.
     */
    public String getMoneyBackDesc1() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_MONEY_BACK);
        if (jsonObject != null) {
            return jsonObject.optString("alert_text1", "成为VIP30天后才可领取话费!");
        }
        return "成为VIP30天后才可领取话费!";
    }

    /**
     * Returns built-in text when money_back is absent or lacks alert_text2.
     */
    public String getMoneyBackDesc2() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_MONEY_BACK);
        if (jsonObject != null) {
            return jsonObject.optString("alert_text2",
            "您的请求已接受，话费将在7天内到帐，若未到帐，请再次领取!");
        }
        return "您的请求已接受，话费将在7天内到帐，若未到帐，请再次领取!";
    }

    /**
     * Type 1 both before money_back arrives and when it lacks type.
     */
    public int getMoneyBackType() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_MONEY_BACK);
        if (jsonObject != null) {
            return jsonObject.optInt("type", 1);
        }
        return 1;
    }

    /**
     * Returns the interval of the first entry whose window, from stratTime inclusive to endTime
     * exclusive, holds the current hour in the device's time zone, or 0 when none does; at 14:30 a
     * 12 to 18 window matches but an 18 to 24 window does not.
     */
    private int currentMsgInterval() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int size = msgIntervals.size();
        if (size == 0) {
            return 0;
        }

        for (int idx = 0; idx < size; ++idx) {
            MsgInterval msgInterval = msgIntervals.get(idx);
            if (hour >= msgInterval.stratTime && hour < msgInterval.endTime) {
                return msgInterval.interval;
            }
        }
        return 0;
    }

    /**
     * Adds the current interval in milliseconds; a stored time of 1,000,000 with a 30 s interval
     * gives 1,030,000.
     */
    public long getLatestMsgPushTime() {
        return latestMsgPushTime + currentMsgInterval() * 1000;
    }

    /**
     * Returns the raw super_vip_desc array of pay_price, or null when pay_price is not loaded or
     * lacks it.
     */
    public JSONArray getDukePowerArray() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_PAY_PRICE);
        if (jsonObject != null) {
            try {
                return jsonObject.getJSONArray("super_vip_desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Once custom_service is loaded, each call re-reads url and stores null when it is absent;
     * before that the initial empty value is returned.
     */
    public String getServiceUrl() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            serviceUrl = jsonObject.optString("url", null);
        }
        return serviceUrl;
    }

    /**
     * optString turns a numeric JSON value into its text, which parseInt reads back; a non-numeric
     * value makes parseInt throw NumberFormatException to the caller.
     */
    public int getDepositSwitch() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            depositSwitch = jsonObject.optString("deposit_switch", depositSwitch);
        }
        return Integer.parseInt(depositSwitch);
    }

    /**
     * Same parsing rule as getDepositSwitch, applied to shop_switch.
     */
    public int getShopSwitch() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            shopSwitch = jsonObject.optString("shop_switch", shopSwitch);
        }
        return Integer.parseInt(shopSwitch);
    }

    /**
     * Returns the list without reloading it from pay_price.
     */
    public List<String> getScrollContent() {
        return scrollContent;
    }

    /**
     * A missing switch1 defaults to 2, so only an explicit 1 turns it on; false before
     * custom_service arrives.
     */
    public boolean isSwitch1On() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            return jsonObject.optInt("switch1", 2) == 1;
        }
        return false;
    }

    /**
     * Same rule as isSwitch1On, applied to switch2.
     */
    public boolean isSwitch2On() {
        JSONObject jsonObject = jsonConfigMap.get(CONFIG_CUSTOMER_SERVICE);
        if (jsonObject != null) {
            return jsonObject.optInt("switch2", 2) == 1;
        }
        return false;
    }
}
