/*
 * Queues the ids of chat targets for automatic replies and keeps at most one reply request in
 * flight, each sent after a delay read from preferences. addAnchorId adds an id once per session
 * and, when nothing is scheduled, posts a delayed sendAutoReply for the head of the queue.
 * sendAutoReply moves that id to the replied list and asks the server for reply content.
 * handleReplyResponse stores the returned messages as incoming chat messages, and
 * scheduleNextReply then moves on to the next id. These steps share the replyScheduled flag, and
 * clearDataBeforeLogin resets all of this state for a new login.
 */
package com.telvadex.asmoonlivecom.util;

import android.os.Handler;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户行为话术自动回复。
 */
public class UserBehaviorScriptManager {

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily, and the JVM runs that initialization only once even when threads race.
     */
    public static UserBehaviorScriptManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        static UserBehaviorScriptManager instance = new UserBehaviorScriptManager();
    }

    /**
     * 等待回复的主播
     */
    private List<Integer> pendingTargets = new ArrayList<>();
    /**
     * 已经回复过消息的主播
     */
    private List<Integer> repliedTargets = new ArrayList<>();
    /**
     * Set from the moment a delayed reply is posted until its HTTP response arrives; while it is
     * set, addAnchorId only queues ids.
     */
    private boolean replyScheduled;
    //用户行为
    private int trusteeshipSwitch = -1;
    //已经回复主播的总数
    private int replyCount = 0;
    //是否是第一次回复
    private boolean firstReply = true;

    /**
     * 调度这个消息进行回复。
     * 已回复过的先不进行调度。
     *
     * @param targetId
     */
    public void addAnchorId(int targetId) {
        // Nothing is queued while the verifying flag is set or when the current user is female.
        if (PreferenceHelper.getInstance().isVerifying()) return;
        if (AppUser.getInstance().getUser().getSex() == User.FEMALE) return;//过滤主播账号

        // -1 means the preference has not been read yet. It is read once and cached until
        // clearDataBeforeLogin resets it, and only the value 1 enables replies.
        if (trusteeshipSwitch == -1) {
            trusteeshipSwitch = PreferenceHelper.getInstance().getBehaviorTrusteeshipSwitch();
        }
        if (trusteeshipSwitch != 1) return;
        // contains autoboxes the int and compares by value, so an id that is already pending or
        // already replied to is not queued again.
        boolean alreadyReplied = repliedTargets.contains(targetId);
        boolean isWaitingToBeReplied = pendingTargets.contains(targetId);
        if (!alreadyReplied && !isWaitingToBeReplied) {
            pendingTargets.add(targetId);
        }

        if (!replyScheduled && pendingTargets.size() > 0) {
            // The first reply of a session waits the call-mass login time in seconds (30 becomes
            // 30,000 ms), and later replies wait randomReplyDelay seconds.
            if (firstReply){
                replyScheduled = true;
                int callMassLoginTime = PreferenceHelper.getInstance().getCallMassLoginTime();
                // new Handler() binds to the current thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingTargets.size() > 0) {
                            sendAutoReply(pendingTargets.get(0));
                        }
                    }
                }, callMassLoginTime * 1000);
            }else {
                replyScheduled = true;
                int delay = randomReplyDelay();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingTargets.size() > 0) {
                            sendAutoReply(pendingTargets.get(0));
                        }
                    }
                }, delay * 1000);
            }
        }
    }

    /**
     * Returns whole seconds from min up to max minus one. With min 5 and max 15, nextInt(10)
     * yields 0 to 9, giving 5 to 14. When max is not above min, the bound becomes 1 and the result
     * is always min.
     */
    private int randomReplyDelay() {
        int behaviorTrusteeshipMin = PreferenceHelper.getInstance().getBehaviorTrusteeshipMin();
        int behaviorTrusteeshipMax = PreferenceHelper.getInstance().getBehaviorTrusteeshipMax();
        return new Random().nextInt(Math.max(behaviorTrusteeshipMax - behaviorTrusteeshipMin, 1)) + behaviorTrusteeshipMin;
    }

    /**
     * 立刻开始回复的某个主播。
     * 记录已回复的
     *
     * @param targetId
     */
    private void sendAutoReply(int targetId) {
        try {
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("user_id", targetId + "");
            // State changes before the request goes out, so the target counts as replied and the
            // running count rises even if the request fails.
            replyCount = replyCount + 1;
            // num carries the running reply count, which is 1 for the first reply after login.
            params.put("num", replyCount + "");
            firstReply = false;
            repliedTargets.add(targetId);
            if (pendingTargets.size() > 0) {
                // remove(0) uses the int-index overload, so it drops the head of the queue that is
                // being replied to.
                pendingTargets.remove(0);
            }
            AppAsyncHttpHelper.httpsGet("/app/mailbox/user_auto_reply_content.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isOk, JSONObject result) {
                    result.toString();
                    // Cleared before the response is handled so that scheduleNextReply can set it
                    // again for the next target.
                    replyScheduled = false;

                    handleReplyResponse(isOk, result);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 回复消息
     */
    private void handleReplyResponse(boolean isOk, JSONObject result) {
        try {
            // Messages are stored only when the request succeeded with code 200 and data.result is
            // 1.
            if (isOk && result.optInt("code") == 200) {
                JSONObject data = result.optJSONObject("data");
                if (data.optInt("result") == 1) {
                    JSONArray targets = data.optJSONArray("msg");
                    AppLog.e("aaa", "targets:" + targets);
                    if (targets != null) {
                        for (int i = 0; i < targets.length(); ++i) {
                            JSONObject msg = targets.optJSONObject(i);
                            // Each entry becomes an unread incoming message, and its time is
                            // multiplied by 1000 to turn seconds into milliseconds.
                            int targetId = msg.optInt("id");
                            // 聊天对象
                            ChatMessage message = new ChatMessage(targetId);
                            // 消息内容
                            message.mContent = msg.optString("message");
                            // 消息时间
                            message.mTime = msg.optLong("time") * 1000;
                            // 是不是我自己的
                            message.mIsMine = false;
                            // 是否已读
                            message.mIsRead = 0;
                            // 消息类型
                            message.mContentType = msg.optInt("content_type");
                            // 语音长度
                            message.mVoiceTime = msg.optInt("audio_time");
                            // 写入本地缓存数据库
                            // 也放入内存聊天消息列表
                            if (AppSys.getInstance().getMainActivity()
                                    == null) return;
                            // Returning when there is no main activity also skips the remaining
                            // entries, the mail list refresh and scheduleNextReply.
                            ChatUser chatUser = AppSys.getInstance().getMainActivity()
                                    .getChatManager().getChatTarget(targetId);

                            ChatManager manager = AppSys.getInstance().getMainActivity().getChatManager();
                            // A target not yet known is built from the entry's fields and has all
                            // its messages saved. A known target gets the message appended, and
                            // only its last message is saved.
                            if (chatUser == null) {
                                chatUser = new ChatUser();
                                chatUser.mId = msg.optInt("id");
                                chatUser.mNickname = msg.optString("nickname");
                                chatUser.mHeadImageUrl = msg.optString("head_image");
                                chatUser.mLevel = msg.optInt("level");
                                chatUser.mMsgList.add(message);
                                manager.upsertChatTarget(chatUser);
                                manager.asyncSaveTargetAllMessage(chatUser);
                            } else {
                                chatUser.mMsgList.add(message);
                                manager.upsertChatTarget(chatUser);
                                manager.asyncSaveTargetLastMessage(chatUser);
                            }
                            // 更新界面的聊天列表
                            if (AppSys.getInstance().getChatActivity() != null
                                    && AppSys.getInstance().getChatActivity().isCurrTarget(targetId)) {
                                AppSys.getInstance().getChatActivity().addMessage(message);
                            } else {
                                // mIsMine was set to false above, so every message not shown in an
                                // open chat with this target adds one unread, raises the total and
                                // posts a heads-up notification.
                                if (!message.mIsMine) {
                                    chatUser.mUnreadNum += 1;
                                    manager.updateTotalUnreadNumBy(1);
                                    manager.headsUpNotify(chatUser, false);
                                }
                            }
                        }
                        // The mail list is refreshed once after the loop, not once per message.
                        if (AppSys.getInstance().getMainActivity() != null &&
                                AppSys.getInstance().getMainActivity().getMailFragment() != null) {
                            AppSys.getInstance().getMainActivity().getMailFragment().notifyMailList();

                        }
                    }
                }
                // Runs for every code-200 response whatever result is, so the result value alone
                // decides whether the chain continues.
                scheduleNextReply(data.optInt("result"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 调度下一次回复。根据标记情况来判断是否要继续回复。
     *
     * @param result
     */
    private void scheduleNextReply(int result) {
        // Only results 1 and 5 go on to another delayed reply. With any other value, queued ids
        // wait until the next addAnchorId call, which can schedule again because replyScheduled is
        // already false.
        if ((result == 1 || result == 5) && pendingTargets.size() > 0) {
            replyScheduled = true;
            int delay = randomReplyDelay();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingTargets.size() > 0) {
                        sendAutoReply(pendingTargets.get(0));
                    }
                }
            }, delay * 1000);
        }
    }


    /*
     *  登陆之前删除所有的数据
     */
    public void clearDataBeforeLogin() {
        // Also resets the counters and flags, so the next login's first reply uses the login delay
        // again and trusteeshipSwitch is read from preferences again.
        if (pendingTargets != null) {
            pendingTargets.clear();
        }
        if (repliedTargets != null) {
            repliedTargets.clear();
        }
        replyCount = 0;
        replyScheduled = false;
        firstReply = true;
        trusteeshipSwitch = -1;
    }
}
