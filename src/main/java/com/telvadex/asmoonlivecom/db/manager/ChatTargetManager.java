/*
 * Maps stored chat target rows to in-memory ChatUser objects with their message history, and
 * writes them back as messages are sent or calls are logged. Most save paths insert a message
 * through the chat message manager, then delete every target row with that id and insert a fresh
 * one built from the ChatUser. The blacklist and whitelist live in the current user's
 * SharedPreferences under keys ending in that user's id, and both load methods drop blacklisted
 * ids plus either banned or locked ones. Unread resets also clear a per-user "message_max_status"
 * flag and send an unread maximum of 0 through WebSocketUtil when that flag changes.
 */
package com.telvadex.asmoonlivecom.db.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.db.dao.ChatTargetDao;
import com.telvadex.asmoonlivecom.db.dao.entity.ChatTarget;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.UserScriptManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTargetManager extends BaseManager<ChatTarget> {

    public ChatTargetManager() {
        TAG = ChatTargetManager.class.getSimpleName();
    }

    /**
     * 添加一个聊天对象和他的所有聊天记录
     *
     * @param usrId      当前用户id
     * @param chatTarget 聊天对象
     */
    public ChatUser addOneTargetAllMsg(int usrId, ChatTarget chatTarget) {
        // Integer flags become booleans in two ways: most are true when greater than zero, but
        // mEnable, mHaveRedEnvelope and mIsOpenRedEnvelope only when exactly 1, so a stored 2
        // makes mIsVip true but mEnable false.
        ChatUser chatUser = new ChatUser();
        chatUser.mId = chatTarget.getMId();
        chatUser.mUnreadNum = chatTarget.getMUnreadNum();
        chatUser.mIsGetReply = chatTarget.getMIsGetReply() > 0;
        chatUser.mTotalStep = chatTarget.getMTotalStep();
        chatUser.mNickname = chatTarget.getMNickname();
        chatUser.mHeadImageUrl = chatTarget.getMHeadImageUrl();
        chatUser.mSpeakerId = chatTarget.getMSpeakerId();
        chatUser.mIsVip = chatTarget.getMIsVip() > 0;
        chatUser.mKeepLevel = chatTarget.getMKeepLevel();
        chatUser.mUserType = chatTarget.getMUserType();
        chatUser.mIsFiltered = chatTarget.getMIsFiltered() > 0;
        chatUser.mEnable = chatTarget.getMEnable() == 1;
        chatUser.mVideoPrice = chatTarget.getMVideoPrice();
        chatUser.mAudioPrice = chatTarget.getMAudioPrice();
        chatUser.mTitle = chatTarget.getMTitle();
        chatUser.mHaveRedEnvelope = chatTarget.getMHaveRedEnvelope() == 1;
        chatUser.mIsOpenRedEnvelope = chatTarget.getMIsOpenRedEnvelope() == 1;
        chatUser.mNoble = chatTarget.getNoble();
        chatUser.superNoble = chatTarget.getSuperNoble();
        chatUser.distance = chatTarget.getDistance();
        int level = chatTarget.getMLevel();
        // A stored level of 0 or below is shown as level 1.
        chatUser.mLevel = level > 0 ? level : 1;

        // Loads the history between owner and target, e.g. usrId 7 and target 42 give "where
        // M_USER_ID=7 and M_TARGET_ID =42"; a null result leaves mMsgList as the new ChatUser
        // created it.
        List<ChatMessage> listMsg = DaoUtils.getChatMessageManager()
                .queryObject(ChatMessage.class, "where M_USER_ID=" + usrId
                        + " and M_TARGET_ID =" + chatUser.mId);
        if (listMsg != null) {
            chatUser.mMsgList.clear();
            chatUser.mMsgList.addAll(listMsg);
        }
        return chatUser;
    }


    /**
     * 安全清空所有聊天对象和记录
     */
    public void deleteAllSafe() {
        // Clears both tables for every owner user, targets first and then all stored messages.
        deleteAll(ChatTarget.class);
        DaoUtils.getChatMessageManager().deleteAll(ChatMessage.class);
    }

    public void deleteChatTarget(int mId) {
        // Matches on the target id alone, so rows with this MId are removed for every owner user,
        // not just the current one.
        List<ChatTarget> list =
                daoSession
                        .queryBuilder(ChatTarget.class)
                        .where(ChatTargetDao.Properties.MId.eq(mId))
                        .list();

        if (list != null && list.size() > 0) {
            for (ChatTarget target : list) {
                deleteObject(target);
            }
        }
    }

    public void deleteChatTargetAndMessages(ChatUser user) {
        // Only the messages currently held in user.mMsgList are deleted; stored messages never
        // loaded into that list stay in the table.
        deleteChatTarget(user.mId);
        for (ChatMessage msg : user.mMsgList) {
            DaoUtils.getChatMessageManager()
                    .deleteObject(msg);
        }
    }

    /**
     * 新加入一个黑名单列表
     *
     * @param data
     */
    public void insertBlacklist(JSONObject data) {
        // The key is "blacklist_" plus the current user's id, e.g. "blacklist_7"; the whole array
        // is read, data is appended with no duplicate check and the array is rewritten.
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        JSONArray blacklist = loadBlacklist();
        if (blacklist == null) {
            blacklist = new JSONArray();
        }
        blacklist.put(data);
        editor.putString("blacklist" + "_" + AppUser.getInstance().getUser().getId(), blacklist.toString());
        editor.apply();
    }

    /**
     * 插入聊天对象
     *
     * @param usrId user id
     * @param user  ChatUser
     */
    public void insertChatTarget(int usrId, ChatUser user) {
        ChatTarget target = new ChatTarget();
        target.setValueByChatUser(usrId, user);
        insertObject(target);
    }

    public void insertWhiteList(int mId) {
        // Ids are kept as one comma-joined string: with "3,5" stored, adding 8 gives "3,5,8"; with
        // nothing stored the value becomes just "8".
        String old = loadWhiteList();
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        String newData = "";
        if (old != null) {
            newData = old + ("," + mId);
        } else {
            newData = newData + mId;
        }
        editor.putString("whitelist" + "_"
                + AppUser.getInstance().getUser().getId(), newData);
        editor.apply();
    }

    public JSONArray loadBlacklist() {
        // A missing, empty or unparseable value all yield null, so callers treat null as an empty
        // blacklist.
        String strData = AppUser.getInstance().getSettings().getString("blacklist" + "_"
                + AppUser.getInstance().getUser().getId(), null);
        if (!TextUtils.isEmpty(strData)) {
            try {
                return new JSONArray(strData);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 加载所有的聊天对象
     *
     * @param usrId user id
     * @return LinkedHashMap
     */
    public LinkedHashMap<Integer, ChatUser> loadChatTargets(int usrId) {
        // Unlike the blacklist, the ban list is read from a key without the user id.
        String banList = AppUser.getInstance().getSettings().getString("ban_list", "");
        // The map keeps the query's row order keyed by target id; a later row with the same id
        // replaces the earlier value but keeps the first position.
        LinkedHashMap<Integer, ChatUser> userMap = new LinkedHashMap<>();
        JSONArray blacklists = loadBlacklist();
        // Exclusion is a plain substring search: a target is skipped when the decimal text of its
        // id occurs anywhere in the blacklist's JSON text or in the ban list string.
        String blacklistText = blacklists == null ? "" : blacklists.toString();

        List<ChatTarget> targets = queryObject(ChatTarget.class, "where M_USER_ID=" + usrId);
        if (targets != null) {
            for (ChatTarget target : targets) {
                // 跳过黑名单和禁言列表中的对象
                if ((TextUtils.isEmpty(blacklistText) || !blacklistText.contains("" + target.getMId()))
                        && (TextUtils.isEmpty(banList) || !banList.contains("" + target.getMId()))) {
                    ChatUser user = addOneTargetAllMsg(usrId, target);
                    userMap.put(user.mId, user);
                }
            }
        }
        return userMap;
    }

    public String loadWhiteList() {
        return AppUser.getInstance().getSettings().getString("whitelist"
                        + "_" + AppUser.getInstance().getUser().getId(),
                null);
    }

    public List<ChatTarget> queryAllChatTargets(int userId) {
        // Returns null rather than an empty list when the query throws, so callers check for both.
        List<ChatTarget> list = null;
        try {
            list = daoSession
                    .queryBuilder(ChatTarget.class)
                    .where(ChatTargetDao.Properties.MUserId.eq(userId))
                    .list();
        } catch (Exception e) {
            AppLog.e("aaa", e.toString());
        }

        return list;
    }

    public void resetAllUnreadNum(int usrId) {
        List<ChatTarget> list = queryAllChatTargets(usrId);

        if (list != null && list.size() > 0) {
            for (ChatTarget target : list) {
                // Each row is cleared and written back on its own.
                target.setMUnreadNum(0);
                updateObject(target);
            }
        }

        SharedPreferences settings = AppUser.getInstance().getSettings();
        // The key is the user id followed by "message_max_status", e.g. "7message_max_status"; an
        // absent flag reads as -1, so it is also written and sent.
        String key = AppUser.getInstance().getUser().getId() + "message_max_status";

        if (settings.getInt(key, -1) != 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, 0);
            // commit writes synchronously, so the flag is stored before the server is told the
            // unread maximum is 0.
            editor.commit();
            WebSocketUtil.getInstance().sendUnReadMax(0);
        }

        // The count is only logged here and does not affect the reset.
        AppLog.e("aaa", "resetAllUnreadNum --- getUnreadScriptUser:" + countUnreadUsers());
    }

    private int countUnreadUsers() {
        // Returns 0 when the main activity or its chat manager isn't available, which callers then
        // treat as below any positive limit.
        if (AppSys.getInstance().getMainActivity() == null) {
            return 0;
        }
        if (AppSys.getInstance().getMainActivity().getChatManager() == null) {
            return 0;
        }
        int count = 0;
        for (ChatUser user : AppSys.getInstance().getMainActivity().getChatManager().getUnreadList()) {
            if (user == null) {
                continue;
            }
            //id为-4的用户的聊天不管有没有未读也不要统计进来
            if (user.mId != ChatUser.ASISTAN_ID && user.mUnreadNum > 0) {
                count++;
            }

        }
        return count;
    }

    public void resetUnreadNum(int usrId, ChatUser user) {
        if (user == null) {
            return;
        }
        int targetId = user.mId;
        List<ChatTarget> list = queryObject(ChatTarget.class, "where M_USER_ID =" + usrId + " AND M_ID =" + targetId);

        if (list != null && list.size() > 0) {
            for (ChatTarget target : list) {
                target.setMUnreadNum(0);
                updateObject(target);
            }
        }

        // Example: with a read maximum of 3 and 2 users still unread, the flag is reset to 0; with
        // 3 or more unread users it stays as it was.
        int countUnreadUsers = countUnreadUsers();
        int readMaxNum = UserScriptManager.getInstance().getReadMaxNum();

        if (countUnreadUsers < readMaxNum) {
            SharedPreferences settings = AppUser.getInstance().getSettings();
            String key = AppUser.getInstance().getUser().getId() + "message_max_status";

            if (settings.getInt(key, -1) != 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(key, 0);
                editor.commit();
                WebSocketUtil.getInstance().sendUnReadMax(0);
            }
        }
    }

    /**
     * 保存或跟新语音通话或视频记录
     *
     * @param userId     当前登陆用户的id
     * @param user       聊天对象
     * @param content
     * @param isMine     isMine
     * @param contentype 消息类型
     */
    public void saveAVideoLog(int userId, ChatUser user, String content,
                              boolean isMine, int contentype) {
        ChatMessage msg = new ChatMessage(user.mId);
        msg.mIsMine = isMine;
        msg.mTime = System.currentTimeMillis();
        msg.mContent = content;
        // A type of 0 or below keeps the type the constructor set; type 11 is also stored as
        // unread.
        if (contentype > 0) {
            msg.mContentType = contentype;
        }

        if (contentype == 11) {
            msg.mIsRead = 0;
        }

        DaoUtils.getChatMessageManager().
                insertMessage(userId, msg);

        // Delete-then-insert replaces every row for this target id with one built from the current
        // ChatUser instead of updating it in place.
        deleteChatTarget(user.mId);
        insertChatTarget(userId, user);
    }


    public void saveTargetAllMessages(int userId, ChatUser chatUser) {
        ArrayList<ChatMessage> listMsg = chatUser.mMsgList;
        // Inserts every listed message and then a target row, without first deleting existing rows
        // for that id; a null or empty list writes nothing at all.
        if (listMsg != null && listMsg.size() > 0) {
            for (ChatMessage msg : chatUser.mMsgList) {
                DaoUtils.getChatMessageManager().
                        insertMessage(userId, msg);
            }
            insertChatTarget(userId, chatUser);
        }
    }

    /**
     * 保存最后的聊天数据
     *
     * @param userId   当前登陆用户的id
     * @param chatUser 对聊天的对象
     */
    public void saveTargetLastMessage(int userId, ChatUser chatUser) {
        ArrayList<ChatMessage> listMsg = chatUser.mMsgList;
        // Needs a non-empty list, since only the last element is stored and an empty list throws
        // IndexOutOfBoundsException.
        ChatMessage msg = listMsg.get(listMsg.size() - 1);
        DaoUtils.getChatMessageManager().
                insertMessage(userId, msg);
        deleteChatTarget(chatUser.mId);
        insertChatTarget(userId, chatUser);
    }

    /**
     * 保存或跟新文本数据
     *
     * @param userId     当前登陆用户的id
     * @param user       聊天对象
     * @param message
     */
    public void saveTargetLastMessage2(int userId, ChatUser user,  ChatMessage message) {
        // Same steps as saveTargetLastMessage, but the message is passed in instead of taken from
        // user.mMsgList.
        DaoUtils.getChatMessageManager().
                insertMessage(userId, message);
        deleteChatTarget(user.mId);
        insertChatTarget(userId, user);
    }

    /**
     * Overwrites the whole stored blacklist with blacklist, which must not be null.
     */
    public void updateBlacklist(JSONArray blacklist) {
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        editor.putString("blacklist"
                        + "_"
                        + AppUser.getInstance().getUser().getId(),
                blacklist.toString());
        editor.apply();
    }

    /**
     * 跟新聊天对象
     *
     * @param usrId user id
     * @param user  ChatUser
     */
    public void updateChatTarget(int usrId, ChatUser user) {
        if (user == null) {
            return;
        }
        int targetId = user.mId;
        // Only existing rows for this owner and target are changed; if none exists, nothing is
        // inserted.
        List<ChatTarget> list = queryObject(ChatTarget.class, "where M_USER_ID =" + usrId + " AND M_ID =" + targetId);

        if (list != null && list.size() > 0) {
            for (ChatTarget target : list) {
                target.setValueByChatUser(usrId, user);
                updateObject(target);
            }
        }
    }

    /**
     * 加载所有的聊天对象，排除黑名单和锁定的id
     *
     * @param usrId       user id
     * @param lockListStr 锁定的id
     * @return LinkedHashMap
     */
    public LinkedHashMap<Integer, ChatUser> loadChatTargets(int usrId, String lockListStr) {
        AppUser.getInstance().getIsMsgSessionFiltered();
        LinkedHashMap<Integer, ChatUser> userMap = new LinkedHashMap<>();
        JSONArray blacklists = loadBlacklist();
        String blacklistText = blacklists == null ? "" : blacklists.toString();

        List<ChatTarget> targets = queryObject(ChatTarget.class, "where M_USER_ID=" + usrId);
        if (targets != null) {
            for (ChatTarget target : targets) {
                // lockListStr must not be null; here the lock list takes the place of the ban list
                // used by the other overload, with the same substring matching.
                if ((TextUtils.isEmpty(blacklistText) || !blacklistText.contains("" + target.getMId()))
                        && (!lockListStr.contains("" + target.getMId()))) {
                    ChatUser user = addOneTargetAllMsg(usrId, target);
                    userMap.put(user.mId, user);
                }
            }
        }

        return userMap;
    }
}
