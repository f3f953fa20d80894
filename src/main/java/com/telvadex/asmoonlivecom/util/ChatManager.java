package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZAudioCallActivity;
import com.telvadex.asmoonlivecom.activity.LdpZAudioChatViewActivity;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNotificationActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRingRingActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoCallActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.OnlineUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.fragment.MailFragment;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.receiver.PresentReceiver;
import com.telvadex.asmoonlivecom.widget.headsup.HeadsUpManager;
import com.google.gson.Gson;
import com.dravifen.lib.app.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversation engine of the main screen: the chat targets of the logged-in user (kept in
 * greenDAO through ChatTargetManager), their unread and read lists and the total unread count on
 * the mail tab, the messages and calls that arrive over the websocket, and the notifications and
 * banners that announce them.
 * <p>
 * A websocket "user_conn" frame carries one message object, under "msg" (or under "data", or
 * "data.msg" with "data.result" 1): "user_info" {id, nickname, head_image, level, sex, user_type,
 * vip, noble, video_price, audio_price, distance} describes the sender. A "call_type" of 1 (video)
 * or 2 (audio) makes it an incoming call ("call_id", "call_mass", "from_group", "call_video"); an
 * "online_user" object is an online notice and "ip_voice" 1 a VIP voice invitation for the main
 * screen; anything else is a chat message: "content", "content_type" (ChatMessage codes, 1 when
 * absent), "ctime" in seconds, "audio_time", "msg_id", "photo_type", "contact_type", "group_id",
 * "speaker_id". An "assistant" frame carries the same message fields for the assistant chat (-4).
 * <p>
 * All list and view work runs on the UI thread; the database work runs in order on one background
 * thread.
 */
public class ChatManager {

    private static final String TAG = "ChatManager";

    /**
     * Handler message: obj is a server reply {code, data:{result:1, msg:{...}}} holding one
     * incoming message (ChargeManager posts the complaint and report replies this way).
     */
    private static final int MSG_SERVER_REPLY = 2;
    /**
     * Handler message: obj is the Gson JSON of a target that just got a message from elsewhere
     * (ring screen, scripts); the user is told about it unless that chat is open.
     */
    private static final int MSG_TARGET_UPDATED = 5;

    /**
     * Broadcast the call screens listen to (CallReceiver); the Call travels under "CALL".
     */
    public static final String ACTION_CALL = "com.sercet.chat.call";

    private static final String CHANNEL_ID = "chat_message";
    private static final String MATCHMAKER_NAME = "匹配小助手";
    private static final String ASSISTANT_NAME = "聊聊助手";
    private static final int MAIL_TAB = 2;
    /**
     * The ring screens give up after 60 s, so a held call older than that is dropped.
     */
    private static final long CALL_VALID_MILLIS = 60 * 1000L;
    private static final long MESSAGE_TIP_MILLIS = 5000L;

    private static final String KEY_DELETED_IDS = "DELETED_CHAT_IDS_";
    private static final String KEY_DELETED_SPEAKER_IDS = "DELETED_SPEAKER_IDS_";
    private static final String KEY_DELETED_GROUP_IDS = "DELETED_GROUP_IDS_";

    /**
     * One queue for every database write and load, so a load always sees the saves queued
     * before it.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

    private final LdpZMainActivity mainActivity;
    private final ChatHandler handler;
    private final Map<Integer, ChatUser> chatTargets =
            Collections.synchronizedMap(new LinkedHashMap<Integer, ChatUser>());
    private final ArrayList<ChatUser> unreadList = new ArrayList<>();
    private final ArrayList<ChatUser> readList = new ArrayList<>();
    private final Set<Integer> notifyIds = new HashSet<>();
    private ChatUser matchmaker;
    private int totalUnreadNum;
    private boolean loaded;

    private boolean isChatting;
    private boolean isCharging;
    private boolean isVipVoicing;
    private boolean isOnlineNotifing;
    private boolean isOnlineNotifing2chat;
    private Call lastMissCall;
    private long lastMissCallTime;

    private final Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideMainMessageTip();
        }
    };

    /**
     * Runs the messages that other classes post to getHandler() on the UI thread.
     */
    private static class ChatHandler extends Handler {
        private final WeakReference<ChatManager> managerRef;

        ChatHandler(ChatManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SERVER_REPLY:
                    if (msg.obj instanceof JSONObject) {
                        manager.dispatchUserConn((JSONObject) msg.obj);
                    }
                    break;
                case MSG_TARGET_UPDATED:
                    if (msg.obj instanceof String) {
                        manager.announceTarget((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public ChatManager(LdpZMainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.handler = new ChatHandler(this);
    }

    // ---------------------------------------------------------------- life cycle and loading

    /**
     * Loads the conversations from the database; the first start also shows the message tip when
     * unread messages are waiting. The main screen calls it on every start.
     */
    public void start() {
        loadChatData(!loaded);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reloads every chat target of the logged-in user from the database (blacklisted and banned
     * ones left out), then rebuilds the lists and the unread count. The load waits behind the
     * saves already queued. With notifyUnread, unread messages also show the main message tip.
     */
    public void loadChatData(final boolean notifyUnread) {
        if (!isMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadChatData(notifyUnread);
                }
            });
            return;
        }
        final User user = AppUser.getInstance().getUser();
        if (user == null) {
            return;
        }
        LinkedHashMap<Integer, ChatUser> targets;
        try {
            targets = DB_EXECUTOR.submit(new Callable<LinkedHashMap<Integer, ChatUser>>() {
                @Override
                public LinkedHashMap<Integer, ChatUser> call() {
                    return DaoUtils.getChatTargetManager().loadChatTargets(user.getId());
                }
            }).get();
        } catch (Exception e) {
            AppLog.e(TAG, "loadChatData: " + e);
            return;
        }
        synchronized (chatTargets) {
            chatTargets.clear();
            chatTargets.putAll(targets);
            if (chatTargets.get(ChatUser.MATCHMAKER_ID) != null) {
                matchmaker = chatTargets.get(ChatUser.MATCHMAKER_ID);
            }
        }
        synchronized (this) {
            totalUnreadNum = sumUnread();
        }
        loaded = true;
        refreshMailList();
        if (notifyUnread && totalUnreadNum > 0 && mainActivity.getIndex() != MAIL_TAB) {
            showMainMessageTip();
        }
    }

    // ---------------------------------------------------------------- targets and lists

    public ChatUser getChatTarget(int id) {
        return chatTargets.get(id);
    }

    public Map<Integer, ChatUser> getChatTargets() {
        return chatTargets;
    }

    /**
     * The matchmaker (id -1) is the stored target -1 once it has messages, otherwise a local
     * target that exists from the first call on.
     */
    public ChatUser getMatchmaker() {
        ChatUser stored = chatTargets.get(ChatUser.MATCHMAKER_ID);
        if (stored != null) {
            matchmaker = stored;
        } else if (matchmaker == null) {
            matchmaker = new ChatUser();
            matchmaker.mId = ChatUser.MATCHMAKER_ID;
            matchmaker.mNickname = MATCHMAKER_NAME;
            matchmaker.mHeadImageUrl = "";
        }
        return matchmaker;
    }

    /**
     * Targets with unread messages, newest first. The mail list shows it above the read list; the
     * same list object is kept and refilled.
     */
    public ArrayList<ChatUser> getUnreadList() {
        return unreadList;
    }

    public ArrayList<ChatUser> getReadList() {
        return readList;
    }

    /**
     * Adds the target or replaces the stored one with it. A new target is stored as given (callers
     * such as the auto-reply scripts go on counting its unread messages on that object), unless its
     * chat screen is open: the chat screen keeps its own object parsed from JSON, and that object,
     * like any other replacement of a stored target, is stored as a copy, so the stored target
     * never shares its message list with a screen; such a copy keeps the stored unread count,
     * which a screen's snapshot may not know. The matchmaker is always stored as given.
     */
    public void upsertChatTarget(ChatUser user) {
        if (user == null) {
            return;
        }
        LdpZChatActivity chatActivity = AppSys.getInstance().getChatActivity();
        boolean screenOpen = chatActivity != null && chatActivity.isCurrTarget(user.mId);
        synchronized (chatTargets) {
            ChatUser stored = chatTargets.get(user.mId);
            if (user.mId == ChatUser.MATCHMAKER_ID) {
                matchmaker = user;
                chatTargets.put(user.mId, user);
            } else if (stored == null && !screenOpen) {
                chatTargets.put(user.mId, user);
            } else if (stored != user) {
                ChatUser copy = user.copy();
                if (stored != null) {
                    copy.mUnreadNum = stored.mUnreadNum;
                }
                chatTargets.put(user.mId, copy);
            }
        }
        refreshMailList();
    }

    /**
     * Rebuilds the unread and read lists from the targets, each newest first, then updates the
     * mail tab count and the mail list.
     */
    public void refreshMailList() {
        if (!isMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshMailList();
                }
            });
            return;
        }
        List<ChatUser> targets;
        synchronized (chatTargets) {
            targets = new ArrayList<>(chatTargets.values());
        }
        unreadList.clear();
        readList.clear();
        for (ChatUser user : targets) {
            if (user == null) {
                continue;
            }
            if (user.mUnreadNum > 0) {
                unreadList.add(user);
            } else {
                readList.add(user);
            }
        }
        Comparator<ChatUser> newestFirst = new Comparator<ChatUser>() {
            @Override
            public int compare(ChatUser a, ChatUser b) {
                return Long.compare(lastMessageTime(b), lastMessageTime(a));
            }
        };
        Collections.sort(unreadList, newestFirst);
        Collections.sort(readList, newestFirst);
        refreshUnreadBadge();
        MailFragment mailFragment = mainActivity.getMailFragment();
        if (mailFragment != null) {
            mailFragment.notifyMailList();
        }
    }

    // ---------------------------------------------------------------- unread count

    /**
     * Text of an unread badge: the count, or "99+" above 99.
     */
    public static CharSequence getUnreadText(int unread) {
        return unread > 99 ? "99+" : String.valueOf(unread);
    }

    /**
     * Changes the total shown on the mail tab by delta (never below 0) and refreshes the lists.
     */
    public void updateTotalUnreadNumBy(int delta) {
        synchronized (this) {
            totalUnreadNum = Math.max(0, totalUnreadNum + delta);
        }
        refreshMailList();
    }

    public void updateTotalUnreadNumTo(int total) {
        synchronized (this) {
            totalUnreadNum = Math.max(0, total);
        }
        refreshMailList();
    }

    /**
     * Marks the target's messages as read: its unread count goes to 0 in memory and in the
     * database, its notification is removed, and the total becomes the sum of what is still
     * unread.
     */
    public void readThisMail(final ChatUser user) {
        if (user == null) {
            return;
        }
        user.mUnreadNum = 0;
        ChatUser stored = getChatTarget(user.mId);
        if (stored != null) {
            stored.mUnreadNum = 0;
        }
        cancelNotification(user.mId);
        synchronized (this) {
            totalUnreadNum = sumUnread();
        }
        refreshMailList();
        final int userId = currentUserId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().resetUnreadNum(userId, user);
            }
        });
    }

    /**
     * Marks every conversation as read, in memory and in the database, and removes the message
     * notifications.
     */
    public void ignoreUnread(Activity activity) {
        List<ChatUser> targets;
        synchronized (chatTargets) {
            targets = new ArrayList<>(chatTargets.values());
        }
        for (ChatUser user : targets) {
            if (user != null) {
                user.mUnreadNum = 0;
            }
        }
        updateTotalUnreadNumTo(0);
        cancelAllNotification();
        final int userId = currentUserId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().resetAllUnreadNum(userId);
            }
        });
        if (activity != null) {
            ApplicationUtil.showToast(activity, "已忽略全部未读消息");
        }
    }

    /**
     * Marks the stored copy of a message as read once the chat screen has shown it.
     */
    public void setMessageHasReded(ChatMessage message) {
        if (message == null) {
            return;
        }
        ChatUser target = message.mTargetId == ChatUser.MATCHMAKER_ID ? getMatchmaker() : getChatTarget(message.mTargetId);
        if (target == null) {
            return;
        }
        for (ChatMessage item : new ArrayList<>(target.mMsgList)) {
            boolean same = message.get_id() != null ? message.get_id().equals(item.get_id())
                    : item.mTime == message.mTime && TextUtils.equals(item.mContent, message.mContent);
            if (same) {
                item.mIsRead = 1;
            }
        }
    }

    // ---------------------------------------------------------------- main screen views

    /**
     * Hides the new-message banner at the top of the main screen.
     */
    public void hideMainMessageTip() {
        handler.removeCallbacks(hideTipRunnable);
        View tip = mainActivity.findViewById(R.id.main_message);
        if (tip != null) {
            tip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While the mail list is in edit mode its delete bar takes the place of the bottom tabs.
     */
    public void showMailEditBtn(boolean editing) {
        if (editing) {
            mainActivity.hideBottomTab();
        } else {
            mainActivity.showBottomTab();
        }
    }

    /**
     * Handles an intent brought to the main screen: one coming back from a message notification
     * (or asking for the mail list) marks that chat as read and opens the mail tab.
     */
    public void backToMail(Intent intent) {
        if (intent == null) {
            return;
        }
        if (!intent.getBooleanExtra("fromNotification", false) && !intent.getBooleanExtra("back2Mail", false)) {
            return;
        }
        ChatUser target = getChatTarget(intent.getIntExtra("chatTargetId", 0));
        if (target != null && target.mUnreadNum > 0) {
            updateTotalUnreadNumBy(-target.mUnreadNum);
            readThisMail(target);
        }
        mainActivity.setFragmentSelection(MAIL_TAB);
        hideMainMessageTip();
    }

    private void showMainMessageTip() {
        View tip = mainActivity.findViewById(R.id.main_message);
        if (tip == null) {
            return;
        }
        tip.setVisibility(View.VISIBLE);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setFragmentSelection(MAIL_TAB);
                hideMainMessageTip();
            }
        });
        handler.removeCallbacks(hideTipRunnable);
        handler.postDelayed(hideTipRunnable, MESSAGE_TIP_MILLIS);
    }

    /**
     * The mail tab's badge shows the total unread count, and hides at 0.
     */
    private void refreshUnreadBadge() {
        View view = mainActivity.findViewById(R.id.tv_mail_unread_num);
        if (!(view instanceof TextView)) {
            return;
        }
        int total;
        synchronized (this) {
            total = totalUnreadNum;
        }
        if (total > 0) {
            ((TextView) view).setText(getUnreadText(total));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // ---------------------------------------------------------------- state flags

    /**
     * True while a chat screen is in front (between its onResume and onStop). Coming to the front
     * reads that conversation, however the chat was opened.
     */
    public void setIsChatting(boolean isChatting) {
        this.isChatting = isChatting;
        LdpZChatActivity chatActivity = AppSys.getInstance().getChatActivity();
        if (!isChatting || chatActivity == null) {
            return;
        }
        List<ChatUser> targets;
        synchronized (chatTargets) {
            targets = new ArrayList<>(chatTargets.values());
        }
        for (ChatUser target : targets) {
            if (target != null && target.mUnreadNum > 0 && chatActivity.isCurrTarget(target.mId)) {
                updateTotalUnreadNumBy(-target.mUnreadNum);
                readThisMail(target);
            }
        }
    }

    /**
     * True while a pay or membership screen is open; calls arriving then wait for
     * handleLastMissCall.
     */
    public void setIsCharging(boolean isCharging) {
        this.isCharging = isCharging;
    }

    /**
     * True while the main screen's VIP voice invitation rings; a call arriving then waits, and is
     * offered once the invitation closes.
     */
    public void setIsVipVoicing(boolean isVipVoicing) {
        this.isVipVoicing = isVipVoicing;
        if (!isVipVoicing) {
            handleLastMissCall();
        }
    }

    /**
     * True while the main screen shows an online notice; no second one is shown meanwhile.
     */
    public void setIsOnlineNotifing(boolean isOnlineNotifing) {
        this.isOnlineNotifing = isOnlineNotifing;
    }

    /**
     * Set once the user went from an online notice to the chat; no further notices are shown.
     */
    public void setIsOnlineNotifing2chat(boolean isOnlineNotifing2chat) {
        this.isOnlineNotifing2chat = isOnlineNotifing2chat;
    }

    /**
     * The online notice was closed (ignored or timed out), so a new one may come.
     */
    public void setIsOnlineNotifingClosed(boolean closed) {
        if (closed) {
            isOnlineNotifing = false;
        }
    }

    // ---------------------------------------------------------------- incoming messages

    public Handler getHandler() {
        return handler;
    }

    /**
     * A "user_conn" frame from the websocket (see the class comment); handled on the UI thread.
     */
    public void handleImUserChatResponse(final JSONObject response) {
        if (response == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchUserConn(response);
            }
        });
    }

    /**
     * An "assistant" frame: one message for the assistant chat (-4), pinned at the top of the
     * mail list.
     */
    public void handleAssistantMessage(final JSONObject response) {
        if (response == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject msg = findMessage(response);
                if (msg == null) {
                    return;
                }
                ChatUser assistant = new ChatUser();
                assistant.mId = ChatUser.ASISTAN_ID;
                assistant.mNickname = ASSISTANT_NAME;
                assistant.mHeadImageUrl = "";
                receiveMessage(assistant, parseMessage(msg, ChatUser.ASISTAN_ID), null);
            }
        });
    }

    /**
     * Records a video call the user missed ("发起了一次视频通话(已挂断)" from the main screen's
     * invitation) as an unread video request from that user.
     */
    public void insertVideoTalkRecordMessage(ChatUser user, String content) {
        if (user == null) {
            return;
        }
        ChatMessage message = new ChatMessage(user.mId);
        message.mContent = content;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = false;
        message.mContentType = 11;
        ChatUser sender = user.copy();
        sender.mMsgList.clear();
        receiveMessage(sender, message, null);
    }

    private void dispatchUserConn(JSONObject response) {
        JSONObject msg = findMessage(response);
        if (msg == null) {
            return;
        }
        JSONObject online = msg.optJSONObject("online_user");
        if (online != null) {
            showOnlineNotice(new Gson().fromJson(online.toString(), OnlineUser.class));
            return;
        }
        JSONObject info = msg.optJSONObject("user_info");
        if (info == null) {
            return;
        }
        ChatUser sender = parseUser(info);
        if (isBlacklisted(sender.mId)) {
            return;
        }
        if (msg.optInt("call_type") > 0) {
            dispatchCall(parseCall(msg, info));
        } else if (msg.optInt("ip_voice") == 1) {
            showVipVoiceInvitation(sender);
        } else {
            ChatMessage message = parseMessage(msg, sender.mId);
            receiveMessage(sender, message, info);
            if (message.isPresent()) {
                dispatchPresent(msg, sender.mId, message.mContent);
            }
        }
    }

    /**
     * Tells the open chat, call, web and rank screens (PresentReceiver) of a gift received: the
     * frame's "call_id" (0 outside a call) and the gift from its content "name x count &lt;nu&gt; img"
     * with "gift_id", "gift_price" and "effect_url" where the frame carries them.
     */
    private void dispatchPresent(JSONObject msg, int senderId, String content) {
        Present present = new Present();
        present.setSenderUid(senderId);
        String[] parts = content.split("<nu>");
        String name = parts[0];
        int x = name.lastIndexOf('x');
        if (x > 0 && x + 1 < name.length() && TextUtils.isDigitsOnly(name.substring(x + 1))) {
            present.setCount(Integer.parseInt(name.substring(x + 1)));
            name = name.substring(0, x);
        }
        present.setName(name);
        if (parts.length > 1) {
            present.setImg(parts[1]);
        }
        present.setId(msg.optInt("gift_id"));
        present.setPrice(msg.optInt("gift_price"));
        present.setEffect_url(msg.optString("effect_url"));
        Context context = AppSys.getInstance();
        Intent broadcast = new Intent(PresentReceiver.ACTION);
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(PresentReceiver.EXTRA_ID, msg.optInt("call_id"));
        broadcast.putExtra(PresentReceiver.EXTRA_PRESENT, present);
        context.sendBroadcast(broadcast);
    }

    /**
     * Puts an incoming message into its conversation. An open chat with that user shows it at
     * once; otherwise it counts as unread and the user is told. The message is then saved.
     */
    private void receiveMessage(ChatUser sender, ChatMessage message, JSONObject info) {
        int id = sender.mId;
        if (isDeletedScript(id, message)) {
            return;
        }
        ChatUser target = id == ChatUser.MATCHMAKER_ID ? getMatchmaker() : getChatTarget(id);
        if (target == null) {
            target = sender;
        } else if (info != null) {
            mergeProfile(target, info);
        }
        boolean chattingWith = isChattingWith(id);
        LdpZChatActivity chatActivity = AppSys.getInstance().getChatActivity();
        if (chatActivity != null && chatActivity.isCurrTarget(id)) {
            chatActivity.addMessage(message);
        }
        if (!target.mMsgList.contains(message)) {
            target.mMsgList.add(message);
        }
        if (!chattingWith) {
            target.mUnreadNum++;
        }
        upsertChatTarget(target);
        ChatUser stored = id == ChatUser.MATCHMAKER_ID ? getMatchmaker() : getChatTarget(id);
        saveMessage(stored, message);
        if (!chattingWith) {
            updateTotalUnreadNumBy(1);
            headsUpNotify(stored, false);
            if (UserSettingManager.getSetting("new_message")) {
                startIpVoiceRing();
            }
        }
    }

    /**
     * A target that got a message elsewhere (what 5): the user is told unless that chat is open.
     */
    private void announceTarget(String json) {
        ChatUser parsed = new Gson().fromJson(json, ChatUser.class);
        if (parsed == null) {
            return;
        }
        ChatUser target = getChatTarget(parsed.mId);
        headsUpNotify(target != null ? target : parsed, isChattingWith(parsed.mId));
        refreshMailList();
    }

    /**
     * The message object of a frame or reply: "msg", else "data.msg" (with "data.result" 1 when
     * given), else "data".
     */
    private static JSONObject findMessage(JSONObject response) {
        JSONObject msg = response.optJSONObject("msg");
        if (msg != null) {
            return msg;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        if (data.has("result") && data.optInt("result") != 1) {
            return null;
        }
        msg = data.optJSONObject("msg");
        return msg != null ? msg : data;
    }

    private static ChatUser parseUser(JSONObject info) {
        ChatUser user = new ChatUser();
        user.mId = info.optInt("id");
        user.mNickname = info.optString("nickname");
        user.mHeadImageUrl = info.optString("head_image");
        mergeProfile(user, info);
        return user;
    }

    /**
     * Copies the profile fields the sender info carries onto the target.
     */
    private static void mergeProfile(ChatUser target, JSONObject info) {
        if (!TextUtils.isEmpty(info.optString("nickname"))) {
            target.mNickname = info.optString("nickname");
        }
        if (!TextUtils.isEmpty(info.optString("head_image"))) {
            target.mHeadImageUrl = info.optString("head_image");
        }
        if (info.has("level")) {
            target.mLevel = info.optInt("level");
        }
        if (info.has("user_type")) {
            target.mUserType = info.optInt("user_type");
        }
        if (info.has("vip")) {
            target.mIsVip = info.optInt("vip") > 0;
        }
        if (info.has("noble")) {
            target.mNoble = info.optInt("noble");
        }
        if (info.has("video_price")) {
            target.mVideoPrice = info.optInt("video_price");
        }
        if (info.has("audio_price")) {
            target.mAudioPrice = info.optInt("audio_price");
        }
        if (!TextUtils.isEmpty(info.optString("distance"))) {
            target.distance = info.optString("distance");
        }
    }

    private static ChatMessage parseMessage(JSONObject msg, int targetId) {
        ChatMessage message = new ChatMessage(targetId);
        message.mContent = msg.optString("content");
        message.mContentType = msg.optInt("content_type", 1);
        long ctime = msg.optLong("ctime");
        message.mTime = ctime > 0 ? ctime * 1000 : System.currentTimeMillis();
        message.mVoiceTime = msg.optInt("audio_time");
        message.mMsgId = msg.optInt("msg_id");
        message.mPhotoType = msg.optInt("photo_type");
        message.mContactType = msg.optInt("contact_type");
        message.mGroupId = msg.optInt("group_id");
        message.mSpeakerId = msg.optInt("speaker_id", -1);
        message.mIsMine = false;
        message.mIsRead = 0;
        return message;
    }

    private boolean isChattingWith(int id) {
        LdpZChatActivity chatActivity = AppSys.getInstance().getChatActivity();
        return isChatting && chatActivity != null && chatActivity.isCurrTarget(id);
    }

    /**
     * Users on the local blacklist (entries {"id", ...}) are not heard from.
     */
    private static boolean isBlacklisted(int id) {
        JSONArray blacklist = DaoUtils.getChatTargetManager().loadBlacklist();
        if (blacklist == null) {
            return false;
        }
        for (int i = 0; i < blacklist.length(); i++) {
            JSONObject entry = blacklist.optJSONObject(i);
            if (entry != null && entry.optInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scripted group messages do not bring back a conversation, speaker or group the user
     * deleted; live messages always come through.
     */
    private boolean isDeletedScript(int targetId, ChatMessage message) {
        if (!message.isGroupMsg()) {
            return false;
        }
        return loadIdSet(KEY_DELETED_GROUP_IDS).contains(message.mGroupId)
                || loadIdSet(KEY_DELETED_IDS).contains(targetId)
                || loadIdSet(KEY_DELETED_SPEAKER_IDS).contains(message.mSpeakerId);
    }

    // ---------------------------------------------------------------- calls and main screen notices

    /**
     * Hands the call to a call screen waiting for it, and rings unless the user is already in a
     * call. While paying, or while the main screen's VIP invitation rings, the call waits for
     * handleLastMissCall.
     */
    private void dispatchCall(Call call) {
        Context context = AppSys.getInstance();
        Intent broadcast = new Intent(ACTION_CALL);
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("CALL", call);
        context.sendBroadcast(broadcast);
        if (isInCall()) {
            return;
        }
        if (isCharging || isVipVoicing) {
            lastMissCall = call;
            lastMissCallTime = System.currentTimeMillis();
            return;
        }
        startCallScreen(call);
    }

    /**
     * Offers the call that arrived while the user was paying, if it is still ringing (under 60 s
     * old) and nothing holds it back any more.
     */
    public void handleLastMissCall() {
        if (lastMissCall == null || isCharging || isVipVoicing) {
            return;
        }
        Call call = lastMissCall;
        lastMissCall = null;
        if (System.currentTimeMillis() - lastMissCallTime < CALL_VALID_MILLIS && !isInCall()) {
            startCallScreen(call);
        }
    }

    /**
     * Group (mass) calls, which are refused over the websocket, ring on the small incoming-call
     * screen; one-to-one calls on the full ring screen.
     */
    private static void startCallScreen(Call call) {
        if (call.isFromGroup()) {
            LdpZNotificationActivity.startActivity(AppSys.getInstance(), call);
        } else {
            LdpZRingRingActivity.startActivity(AppSys.getInstance(), call);
        }
    }

    private static boolean isInCall() {
        Activity current = AppSys.getInstance().currentActivity();
        return current instanceof LdpZRingRingActivity || current instanceof LdpZNotificationActivity
                || current instanceof LdpZAudioCallActivity || current instanceof LdpZAudioChatViewActivity
                || current instanceof LdpZVideoCallActivity || current instanceof LdpZVideoChatViewActivity
                || AppSys.getInstance().getVideoCallActivity() != null
                || AppSys.getInstance().getVideoChatActivity() != null;
    }

    private static Call parseCall(JSONObject msg, JSONObject info) {
        AVideo video = new AVideo();
        video.setId(String.valueOf(info.optInt("id")));
        video.setName(info.optString("nickname"));
        video.setAvatar(info.optString("head_image"));
        video.setSex(info.optInt("sex"));
        video.setLevel(info.optInt("level"));
        video.setVideoPrice(info.optInt("video_price"));
        video.setAudioPrice(info.optInt("audio_price"));
        video.setVideoUrl(msg.optString("call_video"));
        Call call = new Call();
        call.setAVideo(video);
        call.setType(msg.optInt("call_type"));
        call.setCallId(msg.optInt("call_id"));
        call.setNoble(info.optInt("noble"));
        call.setCallMass(msg.optInt("call_mass"));
        call.setFromGroup(msg.optInt("from_group") == 1);
        call.setCallVideo(msg.optString("call_video"));
        call.setReceiver(true);
        return call;
    }

    /**
     * The main screen's VIP voice invitation, for users without VIP while the main screen is in
     * front and no other invitation rings.
     */
    private void showVipVoiceInvitation(ChatUser sender) {
        if (isVipVoicing || AppUser.getInstance().getUser().isVip()
                || AppSys.getInstance().currentActivity() != mainActivity) {
            return;
        }
        ChatUser target = getChatTarget(sender.mId);
        mainActivity.showIpVoiceRingLayout(true, target != null ? target : sender);
    }

    /**
     * An online notice on the main screen, when the server enables them, the main screen is in
     * front, no notice is up and the user has not yet gone to a chat from one.
     */
    private void showOnlineNotice(OnlineUser onlineUser) {
        if (onlineUser == null || isOnlineNotifing || isOnlineNotifing2chat
                || !AppSys.getInstance().getUserConfigManager().isOnlineNotificationEnable()
                || AppSys.getInstance().currentActivity() != mainActivity) {
            return;
        }
        isOnlineNotifing = true;
        mainActivity.showOnlineNotification(onlineUser);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Tells the user about a new message from this target, unless its chat is open (isCurr): a
     * system notification while the app is in the background, the message tip on the main screen
     * (outside the mail tab), a heads-up banner on other screens.
     */
    public void headsUpNotify(final ChatUser user, boolean isCurr) {
        if (isCurr || user == null) {
            return;
        }
        if (!isMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    headsUpNotify(user, false);
                }
            });
            return;
        }
        CharSequence content = describeLastMessage(user);
        if (!AppSys.getInstance().isForeground()) {
            postNotification(user, content);
            return;
        }
        Activity current = AppSys.getInstance().currentActivity();
        if (current == mainActivity) {
            if (mainActivity.getIndex() != MAIL_TAB) {
                showMainMessageTip();
            }
        } else if (current != null && !isInCall()) {
            HeadsUpManager.getInstance(AppSys.getInstance(), ApplicationUtil.getStatusBarHeight())
                    .show(current, user.mHeadImageUrl, user.mNickname, content, new Runnable() {
                        @Override
                        public void run() {
                            openChat(user.mId);
                        }
                    });
        }
    }

    /**
     * Records a notification id so that cancelAllNotification removes it too.
     */
    public void addNotifyId(int id) {
        synchronized (notifyIds) {
            notifyIds.add(id);
        }
    }

    /**
     * Removes every message notification and the heads-up banner.
     */
    public void cancelAllNotification() {
        NotificationManager manager = (NotificationManager) AppSys.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (notifyIds) {
            if (manager != null) {
                for (Integer id : notifyIds) {
                    manager.cancel(id);
                }
            }
            notifyIds.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                HeadsUpManager.getInstance(AppSys.getInstance(), ApplicationUtil.getStatusBarHeight()).close();
            }
        });
    }

    /**
     * Plays the short new-message sound.
     */
    public void startIpVoiceRing() {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(AppSys.getInstance(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "startIpVoiceRing: " + e);
        }
    }

    private void postNotification(ChatUser user, CharSequence content) {
        Context context = AppSys.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "私信消息",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = chatIntent(user);
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, user.mId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(user.mNickname)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(user.mId, notification);
        addNotifyId(user.mId);
    }

    /**
     * Opens the chat from the heads-up banner, reading its messages first as the mail list does.
     */
    private void openChat(int id) {
        ChatUser target = id == ChatUser.MATCHMAKER_ID ? getMatchmaker() : getChatTarget(id);
        if (target == null) {
            return;
        }
        updateTotalUnreadNumBy(-target.mUnreadNum);
        readThisMail(target);
        Activity current = AppSys.getInstance().currentActivity();
        Context context = current != null ? current : AppSys.getInstance();
        Intent intent = chatIntent(target);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent chatIntent(ChatUser user) {
        Intent intent = new Intent(AppSys.getInstance(), LdpZChatActivity.class);
        intent.putExtra("jsonChatUser", new Gson().toJson(user));
        return intent;
    }

    private void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) AppSys.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
        synchronized (notifyIds) {
            notifyIds.remove(id);
        }
    }

    /**
     * The last message as the mail list shows it: a label for media, the text otherwise.
     */
    private static CharSequence describeLastMessage(ChatUser user) {
        if (user.mMsgList.isEmpty()) {
            return "";
        }
        ChatMessage last = user.mMsgList.get(user.mMsgList.size() - 1);
        if (last.isVoice()) {
            return "[语音]";
        } else if (last.isPicture()) {
            return "[图片]";
        } else if (last.isPresent()) {
            return "[礼物]";
        } else if (last.isRequestPresent() || last.isSysRequestPresent()) {
            return "[悄悄话]";
        } else if (last.isPhoto()) {
            return "[私密消息]";
        } else if (last.isVideoNotReceiveRequest() || last.isVideoRequestHasRefuse()) {
            return "[视频邀请]";
        }
        return last.mContent == null ? "" : Html.fromHtml(last.mContent).toString();
    }

    // ---------------------------------------------------------------- greetings

    /**
     * Greets one user (the last greeted id is remembered).
     */
    public void sayHelloTo(int uid) {
        AppUser.getInstance().setLastSayHelloTargetId(uid);
        List<Integer> ids = new ArrayList<>();
        ids.add(uid);
        sendSayHello(ids, false);
    }

    /**
     * One-tap greeting of several users; a success uses up today's one-tap greeting.
     */
    public void sayHelloTo(List<Integer> userIds) {
        sendSayHello(userIds, true);
    }

    /**
     * Sends say_hello.php for the ids; the greeting text the server returns lands in each
     * conversation as the user's own message.
     */
    private void sendSayHello(final List<Integer> userIds, final boolean oneKey) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + currentUserId());
        params.put("session_id", PayConfig.getSESSION_ID());
        params.put("uid_list", TextUtils.join(",", userIds));
        // The content is left empty: the server picks the greeting and returns it.
        params.put("content", "");
        AppAsyncHttpHelper.httpsGet("/app/mailbox/say_hello.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                handleSayHelloResponse(userIds, oneKey, success, obj);
            }
        });
    }

    private void handleSayHelloResponse(List<Integer> userIds, boolean oneKey, boolean success, JSONObject obj) {
        AppLog.d(TAG, "SAY_HELLO:" + obj);
        if (!success || obj == null) {
            ApplicationUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.network_err));
            return;
        }
        if (obj.optInt("code") != 200) {
            ApplicationUtil.showToast(mainActivity, obj.optString("desc", mainActivity.getResources().getString(R.string.network_err)));
            return;
        }
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        if (oneKey) {
            AppUser.getInstance().setOneKeySayHelloDate();
        }
        String content = data.optString("content");
        if (!TextUtils.isEmpty(content)) {
            for (Integer id : userIds) {
                addGreeting(id, content);
            }
        }
        String desc = data.optString("msg");
        if (!TextUtils.isEmpty(desc)) {
            ApplicationUtil.showToast(mainActivity, desc);
        }
    }

    private void addGreeting(int id, String content) {
        ChatMessage message = new ChatMessage(id);
        message.mContent = content;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = true;
        message.mIsRead = 1;
        ChatUser target = getChatTarget(id);
        if (target == null) {
            target = new ChatUser();
            target.mId = id;
        }
        target.mMsgList.add(message);
        upsertChatTarget(target);
        saveMessage(getChatTarget(id), message);
    }

    // ---------------------------------------------------------------- deleted conversations

    public void saveDeletedIdInPreference(ChatUser user) {
        if (user == null) {
            return;
        }
        HashSet<Integer> ids = new HashSet<>();
        ids.add(user.mId);
        saveIdSet(KEY_DELETED_IDS, ids);
    }

    public void saveDeletedSpeakerIdsInPreference(HashSet<Integer> speakerIds) {
        saveIdSet(KEY_DELETED_SPEAKER_IDS, speakerIds);
    }

    public void saveDeletedGroupIdsInPreference(HashSet<Integer> groupIds) {
        saveIdSet(KEY_DELETED_GROUP_IDS, groupIds);
    }

    /**
     * Adds the ids to the comma-separated set stored under key + the user's id.
     */
    private static void saveIdSet(String key, Set<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        Set<Integer> all = loadIdSet(key);
        all.addAll(ids);
        PreferenceHelper.getInstance().putString(key + currentUserId(), TextUtils.join(",", all));
    }

    private static Set<Integer> loadIdSet(String key) {
        Set<Integer> ids = new HashSet<>();
        String stored = PreferenceHelper.getInstance().getString(key + currentUserId(), "");
        if (TextUtils.isEmpty(stored)) {
            return ids;
        }
        for (String part : stored.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                AppLog.e(TAG, "bad id in " + key + ": " + part);
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- saving

    /**
     * Saves a target met for the first time with all its messages.
     */
    public void asyncSaveTargetAllMessage(ChatUser user) {
        if (user == null) {
            return;
        }
        // The copy keeps the list as it is now; it shares the messages, so their new row ids
        // reach the stored ones.
        final ChatUser snapshot = user.copy();
        final int userId = currentUserId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().saveTargetAllMessages(userId, snapshot);
            }
        });
    }

    /**
     * Saves the target's newest message and rewrites its row.
     */
    public void asyncSaveTargetLastMessage(ChatUser user) {
        if (user == null || user.mMsgList.isEmpty()) {
            return;
        }
        saveMessage(user, user.mMsgList.get(user.mMsgList.size() - 1));
    }

    public void asyncUpdateTargetChatStatus(final ChatUser user) {
        if (user == null) {
            return;
        }
        final int userId = currentUserId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().updateChatTarget(userId, user);
            }
        });
    }

    /**
     * Stores a changed avatar or level and shows it in the mail list.
     */
    public void asyncUpdateTargetChatAvatarAndLevel(ChatUser user) {
        asyncUpdateTargetChatStatus(user);
        refreshMailList();
    }

    /**
     * Saves a call record (duration or missed call) in the conversation with the call's user, and
     * reloads the conversations of the main screen when it is there.
     */
    public static void asyncSaveAVideoLog(final int userId, final ChatUser user, final String content,
                                          final boolean isMine, final int contentType) {
        if (user == null) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().saveAVideoLog(userId, user, content, isMine, contentType);
                LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
                if (mainActivity != null) {
                    mainActivity.getChatManager().loadChatData(false);
                }
            }
        });
    }

    /**
     * Stores a message's read flag.
     */
    public static void asyncUpdateMessageStatus(final ChatMessage message) {
        if (message == null || message.get_id() == null) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatMessageManager().updateMessage(message);
            }
        });
    }

    /**
     * Stores a gift request's state (read flag 1: the gift was sent).
     */
    public static void asyncUpdatePresentMegStatus(ChatMessage message) {
        asyncUpdateMessageStatus(message);
    }

    /**
     * Saves this one message (taken now, so a later message cannot take its place) and rewrites
     * the target row.
     */
    private static void saveMessage(final ChatUser user, final ChatMessage message) {
        if (user == null || message == null) {
            return;
        }
        final int userId = currentUserId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().saveTargetLastMessage2(userId, user, message);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private static void runInBackground(final Runnable task) {
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    AppLog.e(TAG, "database task failed: " + e);
                }
            }
        });
    }

    private static int currentUserId() {
        User user = AppUser.getInstance().getUser();
        return user == null ? 0 : user.getId();
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static long lastMessageTime(ChatUser user) {
        if (user.mMsgList.isEmpty()) {
            return 0L;
        }
        return user.mMsgList.get(user.mMsgList.size() - 1).mTime;
    }

    private int sumUnread() {
        int sum = 0;
        synchronized (chatTargets) {
            for (ChatUser user : chatTargets.values()) {
                if (user != null) {
                    sum += user.mUnreadNum;
                }
            }
        }
        return sum;
    }
}
