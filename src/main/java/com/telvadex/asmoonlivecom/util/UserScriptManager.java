/*
 * Runs scripted chat conversations: it fetches per-user message scripts from the server, keeps
 * them in memory and in preferences, and feeds each script's messages into the chat lists one at a
 * time with delays. requestUserScript polls repeatedly at a random interval, merges new scripts
 * into scriptUsers and persists them, then scheduleAllUsers starts one insertion chain per user on
 * the executor. insertNextMessage advances and saves a user's messageIndex, then a delayed task
 * calls insertMessage and continues the chain. A chain pauses at end points or unanswered
 * questions until the chat screen or the refresh methods resume it. The stopped flag and
 * insertedUids are shared state checked by every step.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.ScriptMessageModel;
import com.telvadex.asmoonlivecom.bean.ScriptUserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.utils.StringUtils;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserScriptManager {

    /**
     * Preference key holding the JSON of scriptUsers, including each user's messageIndex, so
     * initData can resume after a restart.
     */
    public static final String USER_SCRIPT = "USER_SCRIPT";
    public static final String TAG = "UserScriptManager";
    private Timer messageTimer = new Timer();
    private Timer scriptPollTimer = new Timer();
    /**
     * Checked at the start of insertNextMessage and insertMessage; setting it does not cancel
     * executor tasks that are already scheduled, which instead return early.
     */
    private boolean stopped;
    /**
     * Bounds in seconds for the poll interval; randomDelay needs timeMax greater than timeMin.
     */
    private int timeMin;
    private int timeMax;
    private Random random = new Random();
    /**
     * Threshold compared with the size of each fetched script list; with its default of 0, any
     * non-null list reaches it.
     */
    private int readMaxNum;
    /**
     * Once assigned it is a CopyOnWriteArrayList, so executor threads iterate a snapshot while the
     * HTTP callback appends.
     */
    private List<ScriptUserModel> scriptUsers;
    private List<ScriptUserModel> everTakeModels = new ArrayList<>();
    /**
     * Per uid, true while a delayed insert is pending and false once it has run; insertRemainMessage
     * resumes only uids not marked true.
     */
    private Map<Integer, Boolean> insertedUids = new ConcurrentHashMap<>();
    /**
     * Sent as new_login: 1 on the first request after the instance is created, and 0 for every
     * later poll.
     */
    private int newLogin = 1;
    private boolean hasInit;
    /**
     * Runs the delayed starts and message inserts; up to four of them can run at the same time.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);


    /**
     * Yields a value from timeMin inclusive to timeMax exclusive; for example, with 30 and 90 it
     * yields 30 to 89. nextInt throws unless timeMax exceeds timeMin.
     */
    private int randomDelay() {
        return random.nextInt(timeMax - timeMin) + timeMin;
    }

    /**
     * stopTimer cancels and nulls the poll timer, and a cancelled Timer rejects new tasks, so a
     * fresh one is built here on the next use.
     */
    private Timer getPollTimer() {
        if (scriptPollTimer == null) {
            scriptPollTimer = new Timer();
        }
        return scriptPollTimer;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        static UserScriptManager INSTANCE = new UserScriptManager();
    }

    public static UserScriptManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Counts chats, not messages, that have unread items, leaving out the assistant. For example,
     * targets with 2, 0 and 5 unread plus an unread assistant give 2.
     */
    private int countUnreadChats() {
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity == null) {
            return 0;
        }
        ChatManager chatManager = AppSys.getInstance().getMainActivity().getChatManager();
        if (chatManager == null) {
            return 0;
        }
        List<ChatUser> chatUserList = AppSys.getInstance().getMainActivity().getChatManager().getUnreadList();

        int unReadNum = 0;
        if (chatUserList != null && chatUserList.size() > 0) {
            for (ChatUser cu : chatUserList) {
                if (cu != null && cu.mId != ChatUser.ASISTAN_ID && cu.mUnreadNum > 0) {
                    unReadNum++;
                }
            }
        }
        return unReadNum;
    }

    /**
     * Schedules a start for every held user, including ones scheduled by earlier calls. The check
     * inside run drops users that are open on screen or already have an insert pending.
     */
    private void scheduleAllUsers() {
        if (scriptUsers != null) {
            for (int i = 0; i < scriptUsers.size(); i++) {
                ScriptUserModel model = scriptUsers.get(i);
                // A timer of 0 becomes 1 second.
                int time = model.getTimer() == 0 ? 1 : model.getTimer();
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCurrentChatTarget(model.getUid()) && !Boolean.TRUE.equals(insertedUids.get(model.getUid()))) {
                            insertNextMessage(model.getUid());
                        }
                    }
                }, time, TimeUnit.SECONDS);
            }
        }
    }


    /**
     * 查找 模型
     */
    private ScriptUserModel findUserModel(int uid) {
        // Returns the first user with a matching uid, or null if there is none.
        if (scriptUsers == null) {
            return null;
        }
        for (ScriptUserModel model : scriptUsers) {
            if (model.getUid() == uid) {
                return model;
            }
        }
        return null;
    }

    private void insertNextMessage(int uid) {
        if (stopped) {
            return;
        }
        if (AppSys.getInstance().getMainActivity() == null) {
            return;
        }
        if (AppSys.getInstance().getMainActivity().getChatManager() == null) {
            return;
        }

        final ScriptUserModel model = findUserModel(uid);
        // Stops the chain when the user is unknown or has no messages.
        if (model == null || model.getMessage() == null || model.getMessage().size() == 0) {
            return;
        }
        int messageIndex = model.getMessageIndex();

        // An index past the last message means the script is finished, for example index 5 with 5
        // messages.
        if (model.getMessage().size() - 1 < messageIndex) {
            return;
        }

        final ScriptMessageModel message = model.getMessage().get(messageIndex);
        // Once the previous message is marked as an end point, the chain continues only while this
        // user's chat is on screen; opening the chat later resumes it through insertRemainMessage.
        if (messageIndex > 0) {
            ScriptMessageModel preMessage = model.getMessage().get(messageIndex - 1);
            //判断结束点且当前不在聊天页面
            if (preMessage.getEnd_point() == 1 && !isCurrentChatTarget(model.getUid())) {
                return;
            }
        }

        // From the third message on, a previous message carrying answer_one blocks progress until
        // refreshQuestionScriptAnswerStatus marks it answered, and that method then calls back
        // here.
        if (messageIndex > 1) {
            ScriptMessageModel questionMessage = model.getMessage().get(messageIndex - 1);
            if (!StringUtils.isNullOrEmpty(questionMessage.getAnswer_one()) && !questionMessage.isHasAnswer()) {
                return;
            }
        }

        try {
            // The index is advanced and saved before the delayed insert runs, so a restart
            // continues after this message rather than inserting it twice.
            updateMessageIndex(model.getUid(), messageIndex + 1);
            // Marks the uid as pending so scheduleAllUsers and insertRemainMessage do not start a
            // second chain while the delay runs.
            insertedUids.put(model.getUid(), true);
            if (!StringUtils.isNullOrEmpty(message.getAnswer_one())) {
                message.setHasInsert(true);
            }
            saveScriptData(new Gson().toJson(scriptUsers));
            // After the message's own timer in seconds, it inserts the message and clears the
            // pending mark. The chain continues at once for a normal message, but after an end
            // point it continues only if this chat is on screen.
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    insertMessage(model, message);
                    insertedUids.put(model.getUid(), false);
                    if (message.getEnd_point() == 0) {
                        insertNextMessage(uid);
                    } else if (isCurrentChatTarget(model.getUid())) {
                        insertNextMessage(uid);
                    }
                }
            }, message.getTimer(), TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 更新消息的顺序
     */
    private void updateMessageIndex(final int uid, int messageIndex) {
        if (scriptUsers != null) {
            for (ScriptUserModel user : scriptUsers) {
                if (user.getUid() == uid) {
                    user.setMessageIndex(messageIndex);
                    break;
                }
            }

        }
    }

    /**
     * 当前聊天页
     */
    private boolean isCurrentChatTarget(int uid) {
        LdpZChatActivity chatActivity = AppSys.getInstance().getChatActivity();
        if (chatActivity == null) {
            return false;
        }
        return chatActivity.isCurrTarget(uid);
    }

    /**
     * Builds a chat message from the script entry and adds it to the user's chat target, creating
     * the target from the script profile if needed. It then either shows the message live or
     * counts it as unread, saves the target and notifies the mail list and the chat manager's
     * handler.
     */
    private void insertMessage(ScriptUserModel model, ScriptMessageModel msg) {
        if (stopped) {
            return;
        }

        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }

        ChatManager chatManager = mainActivity.getChatManager();

        if (chatManager == null) {
            return;
        }

        int uid = model.getUid();

        ChatMessage chatMessage = new ChatMessage(uid);
        chatMessage.mMsgId = msg.getId();
        chatMessage.mContent = msg.getContent();
        chatMessage.mTime = System.currentTimeMillis();
        // Script type 1 maps to content type 3, type 2 to 2, and any other type to 1.
        chatMessage.mContentType = mapMessageType(msg.getType());
        chatMessage.mVoiceTime = msg.getAudio_time();
        chatMessage.mPhotoType = msg.getPrivate_type();

        chatMessage.chatType = 1000;

        // Script type 3 uses chatType 10001 instead of the default 1000.
        if (msg.getType() == 3) {
            chatMessage.chatType = 10001;
        }
        chatMessage.setAnswer_one(msg.getAnswer_one());
        chatMessage.setAnswer_two(msg.getAnswer_two());

        ChatUser chatTarget = chatManager.getChatTarget(uid);
        if (chatTarget == null) {
            chatTarget = new ChatUser();
            chatTarget.mId = model.getUid();
            chatTarget.mNickname = model.getNickname();
            chatTarget.mHeadImageUrl = model.getHead_image();
            chatTarget.mLevel = model.getLevel();
        }
        chatTarget.mMsgList.add(chatMessage);

        if (!TextUtils.isEmpty(model.getDistance())) {
            chatTarget.distance = (model.getDistance());
        }

        // If this user's chat is open, the message goes straight to the screen and no unread count
        // is added.
        if (AppSys.getInstance().getChatActivity() != null && AppSys.getInstance().getChatActivity().isCurrTarget(uid)) {
            AppSys.getInstance().getChatActivity().addMessage(chatMessage);
        } else {
            chatTarget.mUnreadNum++;
            chatManager.updateTotalUnreadNumBy(1);

        }
        chatManager.upsertChatTarget(chatTarget);

        chatManager.asyncSaveTargetLastMessage(chatTarget);

        if (mainActivity.getMailFragment() != null) {
            mainActivity.getMailFragment().notifyMailList();

            if (UserSettingManager.getSetting("new_message")) {//播放接收消息的声音
                AppSys.getInstance().getMainActivity().getChatManager().startIpVoiceRing();

            }
        }
        // what 5 carries the updated target as JSON to the chat manager's handler.
        Message targetUpdate = new Message();
        targetUpdate.what = 5;
        targetUpdate.obj = new Gson().toJson(chatTarget);
        chatManager.getHandler().sendMessage(targetUpdate);


    }


    /**
     * 请求用户聊天剧本
     */
    private void requestUserScript() {
        final AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // Sends the number of non-assistant chats with unread messages, computed by
        // countUnreadChats.
        params.put("read_num", countUnreadChats() + "");

        params.put("new_login", newLogin + "");
        AppLog.e("aaa", "requestUserScript:" + params);
        AppAsyncHttpHelper.httpsGet("/app/user/script.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                if (!success) {
                    return;
                }


                //随机延时后再次请求剧本
                getPollTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        newLogin = 0;
                        requestUserScript();
                    }
                }, randomDelay() * 1000);


                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                int result = data.optInt("result", 0);
                if (result == 1) {
                    String msg = data.optString("msg");
                    List<ScriptUserModel> scriptUserList = new Gson().fromJson(msg, new TypeToken<List<ScriptUserModel>>() {
                    }.getType());
                    //判断是否达到未读上限
                    if (scriptUserList != null && scriptUserList.size() >= getReadMaxNum()) {
                        SharedPreferences settings = AppUser.getInstance().getSettings();
                        String key = AppUser.getInstance().getUser().getId() + "message_max_status";
                        if (settings.getInt(key, -1) != 1) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt(key, 1);
                            editor.commit();
                            WebSocketUtil.getInstance().sendUnReadMax(1);
                        }
                    }
                    //保存拉取到尚未插入的剧本
                    if (scriptUsers == null) {
                        scriptUsers = scriptUserList == null ? null : new CopyOnWriteArrayList<>(scriptUserList);
                    } else {
                        scriptUsers.addAll(scriptUserList);
                    }

                    saveScriptData(new Gson().toJson(scriptUsers));
                    scheduleAllUsers();
                }
            }
        });
    }


    /**
     * 保存剧本数据
     */
    private void saveScriptData(String json) {
        PreferenceHelper.getInstance().putString(USER_SCRIPT, json);

    }

    //清除剧本数据
    public void clearData() {
        // Stores an empty string, which initData treats the same as no saved scripts.
        PreferenceHelper.getInstance().putString(USER_SCRIPT, "");

    }


    /**
     * 初始化剧本数据
     */
    public void initData() {
        // Does nothing while isVerifying is true, and hasInit stays unchanged.
        if (PreferenceHelper.getInstance().isVerifying()) {
            return;
        }

        hasInit = true;
        if (scriptUsers != null) {
            scriptUsers.clear();
        }

        // With nothing saved, the first fetch waits 10 seconds. Otherwise saved scripts resume
        // from their stored indexes and a fetch runs immediately.
        if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString(USER_SCRIPT))) {


            getPollTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    requestUserScript();
                }
            }, 10 * 1000);


        } else {
            String oldData = PreferenceHelper.getInstance().getString(USER_SCRIPT);
            List<ScriptUserModel> savedUsers = new Gson().fromJson(oldData, new TypeToken<List<ScriptUserModel>>() {
            }.getType());
            scriptUsers = savedUsers == null ? null : new CopyOnWriteArrayList<>(savedUsers);

            scheduleAllUsers();
            requestUserScript();
        }

    }


    /**
     * 剧本消息类型转换为聊天消息内容类型
     */
    private int mapMessageType(int originType) {
        int chatMsgType;
        switch (originType) {
            case 1:
                chatMsgType = 3;
                break;
            case 2:
                chatMsgType = 2;
                break;
            default:
                chatMsgType = 1;
        }
        return chatMsgType;
    }

    /**
     * 设置暂停
     */
    public void setStop(boolean stopped) {
        // Stopping cancels both timers. Passing false only clears the flag; polling restarts only
        // when requestUserScript or initData runs again.
        this.stopped = stopped;
        if (stopped) {
            stopTimer();
        }
    }

    public boolean isStop() {
        return stopped;
    }

    public void stopTimer() {
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer = null;
        }
        if (scriptPollTimer != null) {
            scriptPollTimer.cancel();
            scriptPollTimer = null;
        }
    }

    public List<ScriptUserModel> getEverTakeModels() {
        return everTakeModels;
    }

    public void setTimeMax(int timeMax) {
        this.timeMax = timeMax;
    }

    public void setTimeMin(int timeMin) {
        this.timeMin = timeMin;
    }

    public void setReadMaxNum(int readMaxNum) {
        this.readMaxNum = readMaxNum;
    }

    public int getReadMaxNum() {
        return readMaxNum;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    /**
     * Sets hasAnswer on the matching message of the matching user, then tries to advance that
     * user's chain, which can now pass the question check in insertNextMessage.
     */
    public void refreshQuestionScriptAnswerStatus(int uid, int messageId, boolean hasAnswer) {
        if (scriptUsers != null) {
            for (ScriptUserModel user : scriptUsers) {
                if (user.getUid() == uid) {
                    for (ScriptMessageModel messageModel : user.getMessage()) {
                        if (messageModel.getId() == messageId) {
                            messageModel.setHasAnswer(hasAnswer);
                            break;
                        }
                    }
                    break;
                }
            }
            insertNextMessage(uid);
        }
    }

    /**
     * A uid with no entry counts as not pending, so its chain is resumed.
     */
    public void insertRemainMessage(int uid) {
        boolean hasInsert = false;
        if (insertedUids.containsKey(uid)) {
            hasInsert = insertedUids.get(uid);
        }
        if (!hasInsert) {
            insertNextMessage(uid);
        }
    }

    /**
     * Changes only the in-memory model; it reaches preferences when saveScriptData next runs.
     */
    public void refreshQuestionScriptInsertStatus(int uid, int messageId, boolean hasInsert) {
        if (scriptUsers != null) {
            for (ScriptUserModel user : scriptUsers) {
                if (user.getUid() == uid) {
                    for (ScriptMessageModel messageModel : user.getMessage()) {
                        if (messageModel.getId() == messageId) {
                            messageModel.setHasInsert(hasInsert);
                            break;
                        }
                    }
                    break;
                }
            }

        }
    }
}
