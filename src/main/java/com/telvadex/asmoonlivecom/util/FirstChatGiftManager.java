/*
 * Keeps process-wide first-chat gift state in one lazily created instance. That state is a gift
 * configuration parsed from JSON, the IDs of users already sent to, a quota made of fareNum,
 * totalNum and hasMessageCount, and two flags. hasSend combines the list check with the quota.
 * setFareNum starts a new count by zeroing hasMessageCount.
 */
package com.telvadex.asmoonlivecom.util;

import com.telvadex.asmoonlivecom.bean.FirstChatGiftModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FirstChatGiftManager {
    private FirstChatGiftModel giftModel;
    private List<String> sendUserIds;
    private int fareNum;
    private int totalNum;
    private int hasMessageCount;
    private boolean forceVip;
    private boolean active;

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM runs that
     * initialisation once.
     */
    private static class FirstChatGiftManagerHolder {
        static FirstChatGiftManager instance = new FirstChatGiftManager();
    }

    public static FirstChatGiftManager getInstance() {
        return FirstChatGiftManagerHolder.instance;
    }

    /**
     * 把json字符串解析为礼物配置
     */
    public void saveGiftJson(String json) {
        Gson gson = new Gson();
        giftModel = gson.fromJson(json, new TypeToken<FirstChatGiftModel>() {
        }.getType());
    }

    /**
     * 保存该用户已经发送过消息的用户ID列表
     */
    public void saveSendUserJson(String json) {
        Gson gson = new Gson();
        // Replaces the whole list. addSendGiftId creates an empty list if none has been set.
        sendUserIds = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public FirstChatGiftModel getGiftModel() {
        return giftModel;
    }

    public void setForceVip(boolean forceVip) {
        this.forceVip = forceVip;
    }

    public boolean getForceVip() {
        return this.forceVip;
    }

    public void addSendGiftId(String userId) {
        if (sendUserIds == null) {
            sendUserIds = new ArrayList<>();
        }
        sendUserIds.add(userId);
    }

    /**
     * giftModel is reset only when a list exists.
     */
    public void clearList() {
        if (sendUserIds != null) {
            sendUserIds.clear();
            giftModel = null;
        }
    }

    /**
     * Returns true if userId is in the list or the quota still has room. With fareNum 5, totalNum
     * 2 and hasMessageCount 1, the check 1 < 3 gives true for any user; after two more counted
     * messages, 3 < 3 gives false. userId must be non-null once a list exists.
     */
    public boolean hasSend(String userId) {
        boolean has = false;
        if (sendUserIds != null) {
            for (String id : sendUserIds) {
                if (userId.equals(id)) {
                    has = true;
                    break;
                }
            }
        }
        return has || (hasMessageCount < fareNum - totalNum);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Adds count to the running total rather than replacing it.
     */
    public void setHasMessageCount(int count) {
        hasMessageCount = hasMessageCount + count;
    }

    public int getFareNum() {
        return fareNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public void setFareNum(int fareNum) {
        this.fareNum = fareNum;
        hasMessageCount = 0;
    }

    public int getHasMessageCount() {
        return hasMessageCount;
    }
}
