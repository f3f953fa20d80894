/*
 * Shows an earnings screen for paid calls: on each resume it fetches the user's call settings and
 * cooldowns from the server, fills the price labels and accept switches, and runs once-a-second
 * countdowns on the video and audio call buttons. Clicks either send an accept-setting change to
 * the server, open the price, chat, greeting or task screens, or send a call request whose reply
 * opens the matching call screen. Server replies land in callbacks that write fields which later
 * clicks read, so prices, greeting data and the identity flag keep their defaults until the first
 * earnings reply arrives. The task entry follows a task list that is reloaded on resume and on
 * every TaskEvent.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZAudioCallActivity;
import com.telvadex.asmoonlivecom.activity.LdpZAudioModelActivity;
import com.telvadex.asmoonlivecom.activity.LdpZChatModelActivity;
import com.telvadex.asmoonlivecom.activity.LdpZEditPriceActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZTaskActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoCallActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.TaskModel;
import com.telvadex.asmoonlivecom.bean.events.TaskEvent;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.TaskManager;
import com.dravifen.lib.app.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Views are bound in onViewCreated, and the reply handlers write to them directly, so they rely on
 * that binding having happened first.
 */
public class EarnMoneyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onViewCreated; it drives both call-button countdowns through message codes 100
     * (video) and 200 (audio).
     */
    private CountdownHandler countdownHandler;
    private View statusBarView;

    private RelativeLayout editPriceLayout;
    private RelativeLayout chatModelLayout;
    private RelativeLayout audioModelLayout;

    private TextView videoPriceText;
    private TextView audioPriceText;
    private TextView videoTimeText;
    private TextView audioTimeText;
    private Switch videoSwitch;
    private Switch audioSwitch;
    private TextView videoCallButton;
    private TextView audioCallButton;

    /**
     * Comes from is_identity in the earnings reply and decides whether the call buttons start a
     * call or open the membership screen.
     */
    private boolean isIdentity;
    /**
     * Seconds left before the next call of that kind may be started; set from server times, then
     * decremented once a second by CountdownHandler, where zero or less means ready.
     */
    private int videoCountdown;
    private int audioCountdown;
    /**
     * Mirror the server's accept settings; a switch click sends their negation as the requested
     * state, and they flip only after the server confirms.
     */
    private boolean videoAccepted;
    private boolean audioAccepted;
    private String audioGreetingStatus;
    private String audioGreetingUrl;
    private boolean isStarted = false;

    /**
     * Taken from the last earnings reply and forwarded unchanged to the price editor; they stay
     * zero until that reply arrives.
     */
    private int videoLimitUpper;
    private int voiceLimitUpper;
    private int videoPrice;
    private int audioPrice;

    /**
     * Zero hides the task entry after each earnings reply; any other value shows it.
     */
    private int anchorTask;
    private View taskLayout;
    private View taskAwardIcon;

    /**
     * Stays null until the task loader delivers a list; while null, tapping the task entry does
     * nothing.
     */
    private List<TaskModel> taskList;

    /**
     * 状态栏颜色
     *
     * @return 状态栏颜色
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Type 1 means video and 2 means audio, matching toggleSwitch, and accept is sent as status 1
     * or 0; clicking the video switch while videoAccepted is true therefore asks for status 0. The
     * loading dialog shown here is closed in onSwitchResult.
     */
    private void requestSwitch(final int type, final boolean accept) {
        ApplicationUtil.createLoadingDialog(getActivity()).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("session_id", AppUser.getInstance().getUser().getSessionId());
        params.put("type", String.valueOf(type));
        params.put("status", String.valueOf(accept ? 1 : 0));
        AppAsyncHttpHelper.httpsGet("/app/paycall/accept_switch.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean requestState, JSONObject json) {
                onSwitchResult(requestState, json, type, accept);
            }
        });
    }

    /**
     * Clamps negative input to zero and returns "00:" followed by the seconds padded to two
     * digits, for example 7 gives "00:07" and 30 gives "00:30".
     */
    private String formatCountdown(int countDown) {
        if (countDown < 0) {
            countDown = 0;
        }
        String time = "";
        int minute = countDown / 60;
        int sec = countDown % 60;
        if (sec < 10) {
            time = "00:0" + sec;
        } else {
            time = "00:" + sec;
        }
        return time;
    }

    /**
     * Opens a call screen only when code is 200, data.result is 1 and a msg object is present;
     * every other reply, including a 200 with another result, ends in a toast of desc. Type "2"
     * opens the audio screen and any other value the video screen, each receiving the price string
     * under PRICE and receive_num as an int.
     */
    private void handleCallResponse(boolean requestState, JSONObject json, String type) {
        ApplicationUtil.dismissLoadingDialog();
        if (!requestState) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            return;
        }
        int code = json.optInt("code");
        if (code == 200) {
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null && dataObject.optInt("result") == 1) {
                JSONObject msgObject = dataObject.optJSONObject("msg");

                if (msgObject != null) {
                    String price = msgObject.optString("price");
                    int receiveNum = msgObject.optInt("receive_num");
                    Bundle bundle = new Bundle();
                    bundle.putString("PRICE", price);
                    bundle.putInt("receive_num", receiveNum);
                    if ("2".equals(type)) {
                        ApplicationUtil.jumpToActivity(getContext(), LdpZAudioCallActivity.class, bundle);
                    } else {
                        ApplicationUtil.jumpToActivity(getContext(), LdpZVideoCallActivity.class, bundle);
                    }
                    return;
                }
            }
        }
        String desc = json.optString("desc");
        ApplicationUtil.showToast(getContext(), desc);
        return;
    }

    /**
     * With code 200 and a data object, result 1 toasts success and flips the stored flag through
     * toggleSwitch, while any other result ends silently. A non-200 code or missing data toasts
     * desc, falling back to the network error text when desc is absent.
     */
    private void onSwitchResult(boolean requestState, JSONObject json, int type, boolean state) {
        ApplicationUtil.dismissLoadingDialog();
        // The dialog is dismissed before this check so it closes even when the fragment has
        // already left its activity.
        if (!isAdded()) {
            return;
        }
        if (!requestState) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            return;
        }
        int code = json.optInt("code");
        if (code == 200) {
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null) {
                int result = dataObject.optInt("result");
                if (result == 1) {
                    ApplicationUtil.showToast(getContext(), "修改设置成功");
                    toggleSwitch(type);
                }
                return;
            }
        }
        String desc = json.optString("desc", getActivity().getResources().getString(R.string.network_err));
        ApplicationUtil.showToast(getActivity(), desc);
    }

    private void onEarningResult(boolean requestState, JSONObject json) {
        // Logs the raw reply before any check, so failed or late replies are logged too.
        AppLog.e("aaa", "EARNING:" + json);
        ApplicationUtil.dismissLoadingDialog();
        // A reply that arrives after the fragment has left its activity shows and updates nothing.
        if (!isAdded()) {
            return;
        }
        if (!requestState) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            return;
        }
        int code = json.optInt("code");
        if (code == 200) {
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null) {
                int result = dataObject.optInt("result");
                if (result == 1) {
                    int nowTime = dataObject.optInt("now_time");
                    JSONObject msgObject = dataObject.optJSONObject("msg");
                    if (msgObject != null) {
                        int nextVideoTime = msgObject.optInt("again_call_video_time");
                        int nextAudioTime = msgObject.optInt("again_call_audio_time");
                        // Countdowns are server next-allowed times minus server now;
                        // again_call_video_time 1000 with now_time 970 gives 30 seconds and the
                        // label "00:30". Missing keys read as 0, so an absent next time yields a
                        // negative count and the ready label.
                        videoCountdown = nextVideoTime - nowTime;
                        audioCountdown = nextAudioTime - nowTime;
                        videoAccepted = msgObject.optInt("accept_video") == 1;
                        audioAccepted = msgObject.optInt("accept_audio") == 1;
                        isIdentity = msgObject.optInt("is_identity") == 1;

                        // Each profit string is inserted into the txt_talk_price resource and the
                        // result is parsed as HTML.
                        videoPriceText.setText(Html.fromHtml(getActivity().getResources().getString( R.string.txt_talk_price, msgObject.optString("call_video_profit"))));
                        audioPriceText.setText(Html.fromHtml(getActivity().getResources().getString( R.string.txt_talk_price, msgObject.optString("call_audio_profit"))));
                        videoLimitUpper = msgObject.optInt("video_limit_upper");
                        voiceLimitUpper = msgObject.optInt("voice_limit_upper");
                        videoPrice = msgObject.optInt("video_price");
                        audioPrice = msgObject.optInt("audio_price");
                        audioGreetingStatus = msgObject.optString("audio_greeting_status");
                        audioGreetingUrl = msgObject.optString("audio_greeting_url");

                        anchorTask = msgObject.optInt("anchor_task");
                        // Setting the switches from the reply resets any state the views drifted
                        // to since the last fetch.
                        videoSwitch.setChecked(videoAccepted);
                        audioSwitch.setChecked(audioAccepted);
                        taskLayout.setVisibility(anchorTask == 0 ? View.GONE : View.VISIBLE);
                        if (videoCountdown <= 0) {
                            videoCallButton.setText("发起");
                        } else {
                            videoCallButton.setText(formatCountdown(videoCountdown));
                            // Pending ticks are removed before sending so a reload on resume does
                            // not start a second countdown chain; the immediate send makes the
                            // first decrement happen at once.
                            countdownHandler.removeMessages(100);
                            countdownHandler.sendEmptyMessage(100);
                        }
                        if (audioCountdown <= 0) {
                            audioCallButton.setText("发起");
                        } else {
                            audioCallButton.setText(formatCountdown(audioCountdown));
                            countdownHandler.removeMessages(200);
                            countdownHandler.sendEmptyMessage(200);
                        }
                    }
                }
            }
        } else {
            String desc = json.optString("desc");
            ApplicationUtil.showToast(getContext(), desc);
        }
    }

    /**
     * Sends no parameters; onEarningResult handles the reply and closes the loading dialog.
     */
    private void requestEarning() {
        ApplicationUtil.createLoadingDialog(getActivity()).show();
        AppAsyncHttpHelper.httpsGet("/app/paycall/earning.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean requestState, JSONObject json) {
                onEarningResult(requestState, json);
            }
        });
    }

    /**
     * Called only after the server confirms a change; types other than 1 and 2 change nothing.
     */
    private void toggleSwitch(int type) {
        if (type == 1) {
            videoAccepted = !videoAccepted;
        } else if (type == 2) {
            audioAccepted = !audioAccepted;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_earn_money, container, false);
    }

    /**
     * Holds the fragment weakly so pending delayed ticks do not keep it alive; if it has been
     * collected a tick does nothing and the chain stops. Built with the no-argument constructor in
     * onViewCreated, it runs on the main thread's looper.
     */
    private static class CountdownHandler extends Handler {
        private final WeakReference<EarnMoneyFragment> fragmentRef;

        public CountdownHandler(EarnMoneyFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            EarnMoneyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Trace for a count of 3: the first tick makes it 2 and shows "00:02", later ticks
                // show "00:01" and "00:00", and the tick that reaches -1 re-enables the button,
                // shows "发起" and schedules nothing further.
                switch (msg.what) {
                    case 100: {
                        fragment.videoCountdown--;
                        if (fragment.videoCountdown >= 0) {
                            fragment.videoCallButton.setText(fragment.formatCountdown(fragment.videoCountdown));
                            sendEmptyMessageDelayed(100, 1000);
                            // The button stays disabled for as long as the countdown runs.
                            if (fragment.videoCallButton.isEnabled()) {
                                fragment.videoCallButton.setEnabled(false);
                            }
                        } else {
                            fragment.videoCallButton.setClickable(true);
                            fragment.videoCallButton.setEnabled(true);
                            fragment.videoCallButton.setText("发起");
                        }
                    }
                    break;
                    case 200: {
                        fragment.audioCountdown--;
                        if (fragment.audioCountdown >= 0) {
                            fragment.audioCallButton.setText(fragment.formatCountdown(fragment.audioCountdown));
                            sendEmptyMessageDelayed(200, 1000);
                            if (fragment.audioCallButton.isEnabled()) {
                                fragment.audioCallButton.setEnabled(false);
                            }
                        } else {
                            fragment.audioCallButton.setClickable(true);
                            fragment.audioCallButton.setEnabled(true);
                            fragment.audioCallButton.setText("发起");
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views, listeners and the handler are all set up here, before onResume issues the
        // requests whose replies use them.
        statusBarView = view.findViewById(R.id.status_bar_view);
        editPriceLayout = view.findViewById(R.id.rl_edit_price);
        chatModelLayout = view.findViewById(R.id.rl_chat_model);
        audioModelLayout = view.findViewById(R.id.rl_audio_model);
        videoPriceText = view.findViewById(R.id.tv_video_price);
        audioPriceText = view.findViewById(R.id.tv_audio_price);
        videoTimeText = view.findViewById(R.id.tv_video_time);
        audioTimeText = view.findViewById(R.id.tv_audio_time);
        videoSwitch = view.findViewById(R.id.iv_video_switch);
        audioSwitch = view.findViewById(R.id.iv_audio_switch);
        videoCallButton = view.findViewById(R.id.tv_video_call);
        videoCallButton.setOnClickListener(this);
        audioCallButton = view.findViewById(R.id.tv_audio_call);
        taskLayout = view.findViewById(R.id.rl_task);
        taskAwardIcon = view.findViewById(R.id.iv_task_award);
        audioCallButton.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        editPriceLayout.setOnClickListener(this);
        chatModelLayout.setOnClickListener(this);
        audioModelLayout.setOnClickListener(this);
        videoSwitch.setOnClickListener(this);
        audioSwitch.setOnClickListener(this);
        countdownHandler = new CountdownHandler(this);
        // The guard skips a second registration when the view is recreated while this fragment
        // instance stays registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Which branch runs depends only on whether the color resource resolves to zero.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(getActivity(), initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(getActivity());
    }

    public void setCustomStatusBar() {
        // Only on versions after KITKAT is the spacer view sized to the status bar height; the
        // cast assumes its parent is a LinearLayout and would throw otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
            statusBarView.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) statusBarView.getLayoutParams()).height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(getActivity(), 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, so settings, cooldowns and task state are refreshed
        // after returning from the screens this fragment opens.
        requestEarning();
        loadTaskList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated so no further TaskEvents reach this
        // instance after destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void loadTaskList() {
        // Only a success callback is supplied; a null list clears the main activity's task red
        // dot, and a non-null one refreshes the award marker.
        TaskManager.getInstance().getTaskList(new TaskManager.TaskListener() {
            @Override
            public void onSuccess(List<TaskModel> list) {
                taskList = list;
                if (taskList != null) {
                    refreshTaskAward();
                } else {
                    AppSys.getInstance().getMainActivity().refreshTaskRedDot(false);
                }
            }
        });
    }

    private void refreshTaskAward() {
        // The award icon and the main activity's red dot both follow TaskManager's
        // hasReceiveAward, so they are always shown or hidden together.
        boolean hasAward = TaskManager.getInstance().hasReceiveAward();
        taskAwardIcon.setVisibility(hasAward ? View.VISIBLE : View.GONE);
        AppSys.getInstance().getMainActivity().refreshTaskRedDot(hasAward);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_task: {
                // Needs a binding value of "1" and an identity of 1 from the stored user; each
                // missing step gives its own toast, but a null taskList blocks the task screen
                // without any message.
                boolean isBinding = AppUser.getInstance().getUser().getIsBinding().equals("1");
                if (isBinding) {
                    if (AppUser.getInstance().getUser().getIdentity() == 1) {
                        if (taskList != null) {
                            LdpZTaskActivity.start(getContext());
                        }
                    } else {
                        ApplicationUtil.showToast(getActivity(), "您还没有实名认证");
                    }
                } else {
                    ApplicationUtil.showToast(getActivity(), "您还没有绑定手机号");
                }
            }
            break;
            case R.id.rl_edit_price: {
                // These values come from the last earnings reply, so they are zero if that reply
                // has not arrived.
                Bundle bundle = new Bundle();
                bundle.putInt("video_limit_upper", videoLimitUpper);
                bundle.putInt("voice_limit_upper", voiceLimitUpper);
                bundle.putInt("video_price", videoPrice);
                bundle.putInt("audio_price", audioPrice);
                ApplicationUtil.jumpToActivity(getContext(), LdpZEditPriceActivity.class, bundle);
            }
            break;
            case R.id.rl_chat_model: {
                ApplicationUtil.jumpToActivity(getContext(), LdpZChatModelActivity.class, null);
            }
            break;
            case R.id.rl_audio_model: {
                Bundle bundle = new Bundle();
                // Both strings are null until the earnings reply sets them.
                bundle.putString("audio_greeting_status", audioGreetingStatus);
                bundle.putString("audio_greeting_url", audioGreetingUrl);
                ApplicationUtil.jumpToActivity(getActivity(), LdpZAudioModelActivity.class, bundle);
            }
            break;
            case R.id.iv_video_switch: {
                // Asks for the opposite of the last confirmed state; the stored flag changes only
                // in onSwitchResult.
                requestSwitch(1, !videoAccepted);
            }
            break;
            case R.id.iv_audio_switch: {
                requestSwitch(2, !audioAccepted);
            }
            break;
            case R.id.tv_video_call: {
                // Uses the identity flag from the server's earnings reply rather than the stored
                // user's identity that the task entry checks. Unverified users are sent to the
                // membership screen instead.
                if (isIdentity) {
                    if (videoCountdown > 0) {
                        ApplicationUtil.showToast(getContext(), "倒计时完毕后才能再次发起视频聊天");
                        return;
                    } else {
                        startCall("1");
                    }
                } else {
                    ApplicationUtil.jumpToActivity(getContext(), LdpZMembershipActivity.class, null);
                }
            }
            break;
            case R.id.tv_audio_call: {
                if (isIdentity) {
                    if (audioCountdown > 0) {
                        ApplicationUtil.showToast(getContext(), "倒计时完毕后才能再次发起语音聊天");
                        return;
                    } else {
                        startCall("2");
                    }
                } else {
                    ApplicationUtil.jumpToActivity(getContext(), LdpZMembershipActivity.class, null);
                }
            }
            break;
        }
    }

    /**
     * Delivered on the main thread, so reloading the task list here can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskList(TaskEvent event) {
        loadTaskList();
    }

    private void startCall(final String type) {
        // When dynamic native-library loading is on and the ABI directory check fails, only a
        // dialog is shown and no request goes out.
        if (SoPatchManager.soDynamicLoadEnable() && !SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
            SoPatchManager.showForePatchSoDialog(getActivity());
            return;
        }
        ApplicationUtil.createLoadingDialog(getActivity()).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", type);
        // is_vip is always sent as "0"; the reply goes to handleCallResponse with the same type
        // string.
        params.put("is_vip", "0");
        AppAsyncHttpHelper.httpsGet("/app/paycall/call_mass.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean requestState, JSONObject json) {
                handleCallResponse(requestState, json, type);
            }
        });
    }
}
