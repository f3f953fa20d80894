/*
 * Runs a one-to-one chat screen. It parses the chat target (a ChatUser) from Intent JSON, binds
 * chatUser.mMsgList to a UserChatAdapter, and sends text, voice, pictures and gifts through HTTPS
 * endpoints. Most send paths append a ChatMessage to that shared list only after the server
 * replies, then call refreshMessageList and save the target through DaoUtils. Voice runs from
 * RecordRectButton callbacks through MediaRecorder, a QiNiuManager upload and send_file_msg;
 * pictures run from the picker or camera through onActivityResult and TokenListener. Replies with
 * a code other than 200 go to handleSendError, which chooses a paywall dialog, and initChatData
 * must run before anything that reads chatUser.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.UserChatAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatTemplate;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.FirstChatGiftModel;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.AVItemDialog;
import com.telvadex.asmoonlivecom.dialog.ChatPhotoDialog;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.dialog.FirstChatGiftDialog;
import com.telvadex.asmoonlivecom.dialog.InputDialog;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.GiftOrNobleDialogFragment;
import com.telvadex.asmoonlivecom.fragment.RechargeCoinDialogFragment;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.present.TrumpetHandler;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.bean.Trumpet;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.receiver.PresentReceiver;
import com.telvadex.asmoonlivecom.support.IMoneyChanged;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChatTimeLogic;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.FirstChatGiftManager;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.SVGAUtils;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.TimeTaskAlarmUtil;
import com.telvadex.asmoonlivecom.util.UserScriptManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;
import com.telvadex.asmoonlivecom.widget.RecordRectButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.opensource.svgaplayer.SVGAImageView;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;
import com.dravifen.lib.app.util.RomCheckUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, recorder events, the gift panel, text changes and
 * adapter picture callbacks, so all of those callbacks share the fields below. AppSys holds a
 * reference to the live instance: it is set in onCreate and onResume and cleared in onDestroy.
 * Through that reference the public methods such as addMessage, isCurrTarget, refreshInputStatu
 * and setInputing can be reached from outside this class.
 */
public class LdpZChatActivity extends LdpZBaseActivity implements View.OnClickListener, RecordRectButton.OnRecordListener, IMoneyChanged, PresentPanel.onActionListener, TextWatcher, UserChatAdapter.SendPicListener {

    private PullToRefreshListView chatListView;
    private EditText inputEdit;
    private Button sendButton;
    private View bottomOverlayView;
    /**
     * Created while the activity is constructed, so it posts to the main looper. It runs the 100
     * ms amplitude sampling, the delayed dismiss of the voice dialog and postRealTimeLock.
     * onRecordStop calls removeCallbacksAndMessages(null) on it, which also drops any pending
     * postRealTimeLock work.
     */
    private Handler voiceHandler = new Handler();
    private Dialog voiceDialog;
    private MediaRecorder recorder;
    /**
     * Set only by onRecordCancelable while the finger is on the record button. onRecordStop reads
     * it to choose between deleting and uploading the file, and resets it to false after a
     * cancelled recording.
     */
    private boolean isRecordCanceled; // 用于标识是否取消发送录音
    private View voiceVolumeLayout, voiceCancelLayout, voiceTooShortLayout;
    private ImageView voiceVolumeImage; // 音量显示图片
    /**
     * Set by initRecorder through createVoiceFile. It is read again later inside the asynchronous
     * uploadVoice callbacks, which pass it to addFileMessage as the message content, so the local
     * path rather than the uploaded URL is what the chat list shows.
     */
    private String voiceFilePath;
    /**
     * Set only after recorder.start() succeeds. onRecordStop subtracts it from the stop time and
     * divides by 1000 to get whole seconds.
     */
    private long recordStartTime;
    private Dialog photoTipDialog;
    /**
     * True when the parsed target's id is -1. In that case readIntentExtras swaps chatUser for the
     * main activity's matchmaker object, and several paths skip payment or trusteeship steps.
     */
    private boolean isMatchmaker;
    /**
     * Taken from the "customer" intent extra. When true, the bottom bar and gift entry are hidden
     * by applyTargetRestrictions, and two local greeting messages are appended at start-up.
     */
    private boolean isCustomer;
    private View modelButton, picButton, audioButton, videoButton, chargePicButton;
    private RelativeLayout headerLayout;
    private ImageCircleView avatarView;
    private TextView distanceView, titleView;
    private LinearLayout contactLayout;
    private ImageView videoCallButton;
    private ImageView talkMsgButton; // 说话/输入切换按钮
    private ImageView plusButton;
    private View listOverlayView;
    private RelativeLayout bottomLayout;
    private LinearLayout bottomTabLayout, goldTipLayout, femaleBottomTabLayout;
    private TextView giftBalanceView, buyButton, descriptionView;
    private LinearLayout chatModelLayout, chatModelTextLayout;
    private TextView needVipTipsView, modelText1View, modelText2View, modelText3View;
    private TextView chatCoinNumView;
    /**
     * Package-private so the static TokenListener can read mId through its activity reference. Its
     * mMsgList is the single list that the adapter renders and that every add, resend and save
     * path mutates.
     */
    ChatUser chatUser;
    /**
     * Read from the "back2Mail" extra and returned unchanged in finish's result Intent.
     */
    private Boolean back2Mail;
    /**
     * Distance text from the "distance" extra. It is shown in the header and copied onto chatUser
     * before saves, so the stored target keeps it.
     */
    private String distance; // 两者的距离
    /**
     * When true, finish starts the main activity with the target id instead of setting a result
     * for a caller.
     */
    private boolean fromNotification;
    private ImageView presentButton;
    private PresentAdapter presentAdapter;
    private PresentPanel presentPanel;
    /**
     * Flipped only by the panel's own onShowStart and onHideEnd callbacks, not by the code that
     * asks the panel to show or hide. Between the request and the callback it still holds the old
     * state.
     */
    private boolean isPresentPanelShown;
    private PresentReceiver presentReceiver;
    private RecordRectButton recordButton;
    /**
     * Blocks a second send_gift request while one is in flight. It is cleared at the start of the
     * response callback, whatever the outcome.
     */
    private boolean sendingPresent = false;
    private TextView noticeView;

    /**
     * Receives the choice from AVItemDialog: type 1 starts a video call and type 2 an audio call;
     * any other type is ignored.
     */
    private AVItemDialog.OnItemSelected avItemSelectedListener = new AVItemDialog.OnItemSelected() {
        @Override
        public void onSelected(AVideo video, int type) {
            if (type == 1) {
                videoChat();
            } else if (type == 2) {
                startAudioCall();
            }
        }
    };

    /**
     * Sizes statusBarView to the system status bar height and makes the bar transparent. The
     * view's parent must be a LinearLayout, because the layout params are cast to that type. It
     * runs only when initStatusBarColor returns 0.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = mStatusBarHeight;
            statusBarView.requestLayout();
            //透明状态栏
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    /**
     * Created only for targets that are neither the matchmaker nor the customer, so sendTrumpet
     * does nothing for those two.
     */
    private TrumpetHandler trumpetHandler;

    /**
     * Queues a banner message on trumpetHandler. isSelf picks the direction: true means the user
     * sent to chatUser, false means chatUser sent to the user. For example, addMessage receiving
     * "Rosex3<nu>…" calls sendTrumpet(false, "Rose", "3").
     */
    private void sendTrumpet(boolean isSelf, String name, String count) {
        if (trumpetHandler != null) {
            Trumpet trumpet = new Trumpet();
            if (isSelf) {
                trumpet.setSender(AppUser.getInstance().getUser().getNickName());
                trumpet.setReceiver(chatUser.mNickname);
            } else {
                trumpet.setSender(chatUser.mNickname);
                trumpet.setReceiver(AppUser.getInstance().getUser().getNickName());
            }
            trumpet.setPresent(name);
            trumpet.setCount(count);
            Message message = trumpetHandler.obtainMessage();
            message.obj = trumpet;
            message.what = TrumpetHandler.TRUMPET_ADD;
            trumpetHandler.sendMessage(message);
        }
    }

    private SVGAImageView giftAnimView;

    /**
     * Spacer at the top of the layout that setCustomStatusBar resizes. It is found in initViews,
     * so initStatusBar must run after initViews.
     */
    private View statusBarView; // 沉浸式状态栏view

    /**
     * Returning 0 makes initStatusBar take the setCustomStatusBar branch; any other value is
     * passed to StatusBarUtil.tintStatusBar.
     */
    public int initStatusBarColor() { // 子Activity override该方法就可以设置自定义的状态栏颜色
        return 0;
    }

    /**
     * 保存此聊天对象的所有聊天记录，首次与某人聊天时使用
     */
    private void saveAllMessages(int userId, ChatUser chatTarget) {
        // Writes every message of the target in one call. In this class it is used only when the
        // matchmaker's version message is the first message in an empty list; later messages go
        // through saveLastMessage.
        DaoUtils.getChatTargetManager().saveTargetAllMessages(userId, chatTarget);
    }

    /**
     * 收到或者发送信息，更新数据库中的最后收发聊天信息
     */
    private void saveLastMessage(int userId, ChatUser chatTarget) { // 保存此聊天对象的最后一次聊天内容
        // Copies distance onto the chatUser field, not onto the chatTarget parameter. Every call
        // site in this class passes chatUser itself, so the two are the same object.
        if (!TextUtils.isEmpty(distance))
            chatUser.distance = distance;
        DaoUtils.getChatTargetManager().saveTargetLastMessage(userId, chatTarget);
    }

    /**
     * source is 1 after a video call result and 2 after an audio call result. offline is true when
     * the returned description contains the "offline" text.
     */
    private void showGuide(int source, boolean offline) {
        new GuideUtil(this, buildAVideo(), source).showGuideDialog(offline);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Registered before initChatData. initChatData can finish the activity at once when the
        // target fails to parse, and onDestroy then clears this registration again.
        AppSys.getInstance().setChatActivity(this);
        initChatData();
    }

    /**
     * Shared by onCreate and onNewIntent, so it must tolerate running twice. The views and
     * listeners are rebound, and a new adapter and typingHandler are created, while the receiver
     * is registered only once.
     */
    private void initChatData() {
        pageName = "聊天页";
        readIntentExtras();
        if (chatUser == null) {
            ApplicationUtil.showToast(this, "请求错误,请重新操作!");
            // Calls super.finish() directly, because the overridden finish reads chatUser.mId and
            // would throw on the null target.
            super.finish();
            return;
        }
        initViews();
        refreshChatList();
        setKeepLevel(chatUser, 2);
        // Must exist before startTypingSimulation and before any refreshInputStatu or setInputing
        // call posts to it. A rerun from onNewIntent replaces the handler with a new one.
        typingHandler = new Handler();
        updateBottomVisibility();
        UserScriptManager.getInstance().insertRemainMessage(chatUser.mId);
        // Registered at most once per activity instance for the "com.sercet.chat.present"
        // broadcast, and unregistered in onDestroy. A rerun of initChatData skips it because the
        // field is already set.
        if (presentReceiver == null) {
            presentReceiver = new PresentReceiver();
            presentReceiver.setOnReceiveListener(receiveListener);
            IntentFilter filter = new IntentFilter("com.sercet.chat.present");
            registerReceiver(presentReceiver, filter);
        }
        // Starts the timer-driven typing indicator in the title after initViews has set titleView.
        startTypingSimulation();
    }

    /**
     * Called from onResume. The reply only updates the chat-coin label, or shows the account
     * dialog when the result is 2.
     */
    private void refreshMyInfo() {
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, (aBoolean, object) -> handleMyInfoResult(aBoolean, object));
    }

    /**
     * Requests the quick-reply templates with action=view; handleChatTemplates fills up to three
     * buttons from the reply.
     */
    private void requestChatTemplates() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("action", "view");
        AppAsyncHttpHelper.httpsGet("/app/mailbox/user_chat_templates.php", params, (success, object) -> handleChatTemplates(success, object));
    }

    /**
     * Rebuilds the list from scratch. The empty-list hint is visible only when mMsgList has no
     * messages, and pull-to-refresh is allowed only from the top.
     */
    private void refreshChatList() {
        needVipTipsView.setVisibility(chatUser.mMsgList.size() > 0 ? View.GONE : View.VISIBLE);
        chatListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout loadingLayoutProxy = chatListView.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel(getResources().getString(R.string.list_start_pull_label));
        loadingLayoutProxy.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));
        loadingLayoutProxy.setReleaseLabel(getResources().getString(R.string.list_start_release_label));
        // Creates a new adapter over the same chatUser, so the adapter and this activity share
        // mMsgList, and every later notifyDataSetChanged reflects the mutations made here.
        chatAdapter = new UserChatAdapter(this, chatUser);
        chatAdapter.setOnSendPicListener(this);
        // Runs before setAdapter, so the first render already shows the message timestamps.
        updateMessageTimes(chatUser);
        chatListView.setAdapter(chatAdapter);
    }

    /**
     * Looks up all views and wires them to this activity as click listener, then applies the
     * target-specific layout rules. It must run after readIntentExtras, since it reads chatUser,
     * distance, isMatchmaker and isCustomer.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = findViewById(R.id.rl_header);
        distanceView = findViewById(R.id.tv_distance);
        contactLayout = findViewById(R.id.ll_contact);
        avatarView = findViewById(R.id.iv_header_photo);
        chatModelTextLayout = findViewById(R.id.ll_chat_model_text);
        chatModelLayout = findViewById(R.id.ll_char_model);
        needVipTipsView = findViewById(R.id.tv_need_vip_tips);
        modelText1View = findViewById(R.id.tv_model_text1);
        modelText2View = findViewById(R.id.tv_model_text2);
        modelText3View = findViewById(R.id.tv_model_text3);
        chatCoinNumView = findViewById(R.id.tv_chat_coin_num);
        presentPanel = findViewById(R.id.panel);
        presentButton = findViewById(R.id.iv_present);
        videoCallButton = findViewById(R.id.iv_video_call);
        chatListView = findViewById(R.id.ptr_chat_list);
        bottomLayout = findViewById(R.id.layout_chat_bottom);
        inputEdit = findViewById(R.id.et_chat_act_edit_msg);
        ImageView header_img_btn_back = findViewById(R.id.header_img_btn_back);
        titleView = findViewById(R.id.header_tv_title);
        titleView.setOnClickListener(this);
        sendButton = findViewById(R.id.btn_chat_msg_send);
        plusButton = findViewById(R.id.btn_plus);
        talkMsgButton = findViewById(R.id.btn_talk_msg);
        recordButton = findViewById(R.id.btn_record);
        talkTipsView = findViewById(R.id.tv_talk_tips);
        chargePicButton = findViewById(R.id.btn_charge_pic);
        modelButton = findViewById(R.id.btn_model);
        picButton = findViewById(R.id.btn_pic);
        audioButton = findViewById(R.id.btn_audio);
        videoButton = findViewById(R.id.btn_video);
        listOverlayView = findViewById(R.id.ptr_chat_list_overlay);
        bottomOverlayView = findViewById(R.id.layout_chat_bottom_overlay);
        bottomTabLayout = findViewById(R.id.ll_bottom_tab);
        femaleBottomTabLayout = findViewById(R.id.ll_female_bottom_tab);
        giftAnimView = findViewById(R.id.svga_super_gift);
        noticeView = findViewById(R.id.tv_cnc);
        String mTitle = chatUser.mTitle;
        titleView.setText(chatUser.mNickname);
        // When a distance came with the Intent and the chat already has messages, the distance is
        // written to the stored target at once rather than waiting for the next send.
        if (!TextUtils.isEmpty(distance)) {
            distanceView.setText(distance);
            distanceView.setVisibility(View.VISIBLE);
            if (chatUser.mMsgList.size() > 0) {
                chatUser.distance = distance;
                DaoUtils.getChatTargetManager().updateChatTarget(AppUser.getInstance().getUser().getId(), chatUser);
            }
        } else {
            distanceView.setVisibility(View.GONE);
        }
        // The placeholder avatar is chosen by the user's own sex: a male user sees the female
        // placeholder, and every other value gets the male one.
        int defaultAvatar = AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_female :
                R.drawable.sy_ic_head_male;
        ImageHelper.loadImage(chatUser.mHeadImageUrl, avatarView, defaultAvatar);
        // Male users lose the template button and the female bottom tab; for other users both stay
        // as the layout defines them.
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            modelButton.setVisibility(View.GONE);
            femaleBottomTabLayout.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(this);
        header_img_btn_back.setOnClickListener(this);
        chargePicButton.setOnClickListener(this);
        modelButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        talkMsgButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        recordButton.setRecordListener(this);
        picButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        presentButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        modelText1View.setOnClickListener(this);
        modelText2View.setOnClickListener(this);
        modelText3View.setOnClickListener(this);
        findViewById(R.id.ll_check_wx).setOnClickListener(this);
        findViewById(R.id.ll_check_phone).setOnClickListener(this);
        findViewById(R.id.ll_check_qq).setOnClickListener(this);
        findViewById(R.id.ll_chat_coin).setOnClickListener(this);
        findViewById(R.id.tv_recharge_coin).setOnClickListener(this);
        findViewById(R.id.ll_chat_warning).setOnClickListener(this);
        // The notice bar shows a fixed warning text with PreferenceHelper's customer contact
        // string appended after it.
        String defaultIntro = "请文明聊天，要求微信转账或诱导送礼物加微信均为欺诈行为，切勿相信。" + PreferenceHelper.getInstance().getCustomerContact();
        noticeView.setText(defaultIntro);
        // The matchmaker and the customer never show quick-reply templates.
        if (isMatchmaker || isCustomer)
            chatModelTextLayout.setVisibility(View.GONE);
        // For the matchmaker, the voice and plus buttons are hidden, and the send button is
        // detached from its LEFT_OF anchor (0 clears the rule) and pinned to the right edge.
        if (isMatchmaker) {
            talkMsgButton.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sendButton.setLayoutParams(layoutParams);
        }
        // For target id -4 the header contact, avatar, video button and template row are hidden,
        // and no template request is made; every other target requests templates.
        if (-4 == chatUser.mId) {
            contactLayout.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
            chatModelTextLayout.setVisibility(View.GONE);
        } else
            requestChatTemplates();
        updateReportButton();
        // These views are found after updateReportButton. refreshGiftBalance needs goldTipLayout,
        // and that is first called from onResume, after this method has finished.
        goldTipLayout = findViewById(R.id.ll_chat_gold_tip);
        giftBalanceView = findViewById(R.id.tv_chat_balance);
        buyButton = findViewById(R.id.tv_chat_buy);
        buyButton.setOnClickListener(this);
        // Plain dialog. showPhotoTipDialog's non-send action and request code 37 dismiss it.
        photoTipDialog = new Dialog(this, R.style.DialogTheme);
        descriptionView = findViewById(R.id.tv_description);
        if (!isMatchmaker && !isCustomer) {
            trumpetHandler = new TrumpetHandler(this, "" + chatUser.mId);
            // The trumpet handler gets TRUMPET_INIT 3 seconds after setup. The status bar styling
            // and the input watcher are set up only for ordinary targets.
            trumpetHandler.sendEmptyMessageDelayed(TrumpetHandler.TRUMPET_INIT, 3000L);
            initStatusBar();
            addInputWatcher();
        }
    }

    /**
     * Hold the template texts that the three template buttons send. They stay null until a reply
     * arrives and are not cleared when a later reply has fewer entries.
     */
    private String templateText1, templateText2, templateText3;

    /**
     * Ignores the success flag and reads data.msg as a JSON string that Gson turns into a template
     * list. The row becomes visible only through the first template, and each further button shows
     * only when its index exists. For example, two templates show buttons 1 and 2 and hide button
     * 3. Parse errors are only printed.
     */
    private void handleChatTemplates(boolean result, JSONObject object) {
        JSONObject jsonObject = object.optJSONObject("data");
        if (jsonObject != null) {
            try {
                String message = jsonObject.optString("msg");
                List<ChatTemplate> chatTemplateList = new Gson().fromJson(message, new TypeToken<List<ChatTemplate>>() {
                }.getType());
                if (chatTemplateList.size() > 0) {
                    templateText1 = chatTemplateList.get(0).getContent();
                    modelText1View.setText(templateText1);
                    modelText1View.setVisibility(View.VISIBLE);
                    chatModelTextLayout.setVisibility(View.VISIBLE);
                } else {
                    modelText1View.setVisibility(View.GONE);
                    chatModelTextLayout.setVisibility(View.GONE);
                }
                if (chatTemplateList.size() > 1) {
                    templateText2 = chatTemplateList.get(1).getContent();
                    modelText2View.setText(templateText2);
                    modelText2View.setVisibility(View.VISIBLE);
                } else
                    modelText2View.setVisibility(View.GONE);
                if (chatTemplateList.size() > 2) {
                    templateText3 = chatTemplateList.get(2).getContent();
                    modelText3View.setText(templateText3);
                    modelText3View.setVisibility(View.VISIBLE);
                } else
                    modelText3View.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openAppSettings() {
        // MIUI devices get the general settings screen. Other devices get this app's details
        // screen on API 9 and above, or the legacy InstalledAppDetails activity on API 8 and
        // below.
        if (RomCheckUtil.isMIUI()) {
            startActivity(new Intent("android.settings.SETTINGS"));
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (sdkInt <= Build.VERSION_CODES.FROYO) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Used for request code 40: it appends the returned video-state text as content type 4, marked
     * as sent by the user, then upserts, refreshes, clears the input and saves the last message.
     */
    private void addVideoStateMessage(String content) {
        ChatMessage message = new ChatMessage(chatUser.mId);
        message.mContent = content;
        message.mContentType = 4;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = true;
        chatUser.mMsgList.add(message);
        upsertChatTarget();
        refreshMessageList();
        inputEdit.setText("");
        saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
    }

    private void scrollToBottom() {
        // Posted with a 0 delay so the jump runs after the list has laid out the new rows;
        // getCount then already includes them, and the selection lands on the last one.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListView lv = chatListView.getRefreshableView();
                lv.setSelection(lv.getCount() - 1);
            }
        }, 0);
    }

    /**
     * Content type 6 goes through addFileMessage, which leaves the input text in place for this
     * type.
     */
    private void sendGiftNoticeMessage(String content) {
        addFileMessage(6, content, 0, false);
    }

    /**
     * Builds the content as a hand-made JSON object with tip, count, id, hits, img, price and
     * name. An empty content falls back to the default request text, and the message is saved as
     * content type 7. It is called only after demand_gift returns result 1.
     */
    private void sendPresentMessage(Present present, String content) {
        final ChatMessage message = new ChatMessage(chatUser.mId);
        message.mContent = "{\"tip\":\"" + (TextUtils.isEmpty(content) ? "小哥哥，能不能给我送点礼物呀~" : content)
                + "\"," + "\"count\":" + present.getCount()
                + "," + "\"id\":" + present.getId()
                + "," + "\"hits\":" + present.getHits()
                + "," + "\"img\":\"" + present.getImg() + "\""
                + "," + "\"price\":" + present.getPrice()
                + "," + "\"name\":\"" + present.getName() + "\"}";
        message.mContentType = 7; // 索要礼物的消息
        message.mTime = System.currentTimeMillis();
        message.mIsMine = true;
        chatUser.mMsgList.add(message);
        upsertChatTarget();
        refreshMessageList();
        saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
    }

    /**
     * Throttle flag: false while a typing notice is already scheduled, so onInputChanged schedules
     * at most one notice at a time.
     */
    boolean canSendInputing = true;

    /**
     * Sends the "inputing" signal for the target over the WebSocket and then reopens the throttle.
     * Typing continuously for 10 seconds therefore sends about one notice every 3 seconds.
     */
    Runnable inputingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;
            WebSocketUtil.getInstance().sendInputing("" + chatUser.mId);
            canSendInputing = true;
        }
    };

    /**
     * On a failed request or a code other than 200 it dismisses the loading dialog and shows a
     * toast. Otherwise it stores data.msg.call_video into callVideoUrl, which buildCall puts on
     * the Call, and starts the video call. Missing nodes throw inside the try and are only
     * printed.
     */
    private void handleVideoCallResult(boolean result, JSONObject jsonObj) {
        if (!result) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (jsonObj.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, jsonObj.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject rootObj = jsonObj.optJSONObject("data");
            JSONObject msgObj = rootObj.optJSONObject("msg");
            callVideoUrl = msgObj.optString("call_video");
            videoChat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the reply text from the help endpoint as a new message, without setting mIsMine. It
     * is used both for the matchmaker text path and for template sends.
     */
    private void handleMatchMakerResult(boolean result, JSONObject jsonObj) {
        AppLog.e("aaa", "MATCH_MAKER:" + jsonObj);
        if (!result) {
            return;
        }
        if (jsonObj.optInt("code", -1) != 200) {
            return;
        }
        try {
            JSONObject rootObj = jsonObj.getJSONObject("data");
            String message = rootObj.getString("message");
            ChatMessage chatMessage = new ChatMessage(chatUser.mId);
            chatMessage.mContent = message;
            chatMessage.mTime = System.currentTimeMillis();
            chatUser.mMsgList.add(chatMessage);
            refreshMessageList();
            saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the charge reply. Result 1 calls requestContact again so the contact is fetched now
     * that it has been paid for; result 2 shows the account dialog; result 6 opens the membership
     * page with a source chosen by type (13, 15 or 17) and shows the low-balance toast. Any other
     * result shows the server's desc.
     */
    private void handleChargeResult(boolean result, JSONObject object, int type) {
        AppLog.e("aaa", "CHARGE:" + object);
        if (!result) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (object.optInt("code") != 200) {
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        int resultInt = object.optJSONObject("data").optInt("result");
        if (resultInt == 1) {
            requestContact(type);
        } else if (resultInt == 2)
            AppSys.getInstance().showAccountDialog();
        else if (resultInt == 6) {
            switch (type) {
                case 0:
                    LdpZMembershipActivity.start(this, 13, chatUser.mId);
                    break;
                case 1:
                    LdpZMembershipActivity.start(this, 15, chatUser.mId);
                    break;
                case 2:
                    LdpZMembershipActivity.start(this, 17, chatUser.mId);
                    break;
            }
            ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
        } else
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
    }

    /**
     * On result 1 it stores the new head_image on the user, saves the user and deletes the crop
     * file on ApplicationUtil's executor, then shows a success toast. The toast is shown on the
     * calling thread without waiting for that background work.
     */
    private void handleAvatarUploadResult(boolean result, JSONObject object) {
        ApplicationUtil.dismissLoadingDialog();
        if (!result) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (object.optInt("code") != 200) {
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject rootObj = object.getJSONObject("data");
            if (rootObj.getInt("result") == 1) {
                JSONObject msgObj = rootObj.getJSONObject("msg");
                String headImage = msgObj.optString("head_image", "");
                ApplicationUtil.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppUser.getInstance().getUser().setAvatarUrl(headImage);
                        AppUser.getInstance().saveUser();
                        ImageHelper.deleteCropImageByUri(imageUri);
                    }
                });
                ApplicationUtil.showToast(this, "头像上传成功");
            } else {
                ApplicationUtil.showToast(this, "上传头像失败，请重新上传");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches through AppSys to the main activity, so it expects LdpZMainActivity to be registered
     * when a matchmaker chat opens.
     */
    private ChatUser getMatchmaker() {
        return AppSys.getInstance().getMainActivity().getChatManager().getMatchmaker();
    }

    /**
     * Nothing is read from the bundle when it is null, which leaves chatUser null and makes
     * initChatData finish. fromNotification is read even when the bundle is missing.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Cached from the user config when the Intent has extras. The send paths read the cost
            // type from the config again instead of using this copy.
            msgCostType = AppSys.getInstance().getUserConfigManager().getMsgCostType();
            distance = bundle.getString("distance");
            String jsonChatUser = bundle.getString("jsonChatUser");
            Gson gson = new Gson();
            chatUser = gson.fromJson(jsonChatUser, ChatUser.class);
            AppLog.e("aaa", "mChatUser:" + chatUser);
            // The matchmaker is recognised only by id -1 on the parsed JSON target.
            isMatchmaker = (chatUser != null && chatUser.mId == -1);
            isCustomer = bundle.getBoolean("customer", false);
            back2Mail = bundle.getBoolean("back2Mail", false);
            // The JSON target is replaced by the main activity's matchmaker object, so the list
            // shows that object's stored messages, and a version check for a new matchmaker
            // message starts right away.
            if (isMatchmaker && chatUser != null) {
                chatUser = getMatchmaker();
                requestMatchMakerMsg();
            } else if (isCustomer && chatUser != null) {
                String customQQ = AppSys.getInstance().getUserConfigManager().getServiceQQ();
                ChatMessage newMessage = new ChatMessage(chatUser.mId);
                ChatMessage newMessage2 = new ChatMessage(chatUser.mId);
                newMessage.mContent = "您好，我是充值客服，很高兴为您服务！";
                newMessage2.mContent = "亲爱的用户，您在充值&支付过程中有任何疑问，欢迎在线咨询，客服MM会在第一时间回复并帮助解决您的问题！您也可以直接联系QQ客服：\n"
                        + customQQ;
                newMessage.mTime = System.currentTimeMillis();
                newMessage2.mTime = System.currentTimeMillis();
                chatUser.mMsgList.add(newMessage);
                chatUser.mMsgList.add(newMessage2);
            }
        }
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * Maps a JSON array into Present objects with id, name, price, img and effect_url; count is
     * left at its default. Entries that are not objects are skipped, and a null array returns null
     * rather than an empty list.
     */
    private List<Present> parsePresents(JSONArray presentObjects) {
        if (presentObjects != null) {
            List<Present> presents = new ArrayList<>();
            JSONObject presentObject;
            Present present;
            for (int i = 0, len = presentObjects.length(); i < len; i++) {
                presentObject = presentObjects.optJSONObject(i);
                // optJSONObject returns null for non-object items, so a mixed array yields only
                // its object entries.
                if (presentObject != null) {
                    present = new Present();
                    present.setId(presentObject.optInt("id"));
                    present.setName(presentObject.optString("name"));
                    present.setPrice(presentObject.optInt("price"));
                    present.setImg(presentObject.optString("img"));
                    present.setEffect_url(presentObject.optString("effect_url"));
                    presents.add(present);
                }
            }
            return presents;
        }
        return null;
    }

    private UserChatAdapter chatAdapter;
    /**
     * Replaced by initChatData on each run. It carries the typing indicator, refreshInputStatu and
     * the setInputing callbacks; onDestroy clears everything queued on it.
     */
    private Handler typingHandler;

    /**
     * 本地文件上传后，再调用接口,将该文件发送出去
     */
    final void addFileMessage(int contentType, String content, int duration, boolean isSendFault) {
        // Appends an outgoing file or gift message using the current photoType, and marks it
        // failed when isSendFault is set. It then upserts the target, refreshes, saves the last
        // message and, unless the target is the matchmaker, records the reply time and cancels
        // trusteeship on the main activity before reapplying the target restrictions.
        // TokenListener calls it from outside this class, hence package access.
        FirstChatGiftManager.getInstance().setHasMessageCount(1);
        ChatMessage chatMessage = new ChatMessage(chatUser.mId);
        chatMessage.mContent = content;
        chatMessage.mContentType = contentType;
        chatMessage.mVoiceTime = duration;
        chatMessage.mPhotoType = photoType;
        chatMessage.mTime = System.currentTimeMillis();
        chatMessage.mIsMine = true;
        chatMessage.isFault = isSendFault;
        AppLog.e("aaa", "saveChatFileMsg ---> contentType:" + contentType + ",content:" + content);
        chatUser.mMsgList.add(chatMessage);
        upsertChatTarget();
        refreshMessageList();
        // Gift notices (type 6) keep the input text, since a gift can be sent while a text is half
        // typed.
        if (contentType != 6) { // 礼物消息不清空输入框
            inputEdit.setText("");
        }
        saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
        // Matchmaker chats stop here, so they never touch the reply date, trusteeship or the
        // target restrictions.
        if (isMatchmaker)
            return;
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity != null) {
            // 发送了新消息，记录当前时间
            AppUser.getInstance().setChatReplyDate();
            mainActivity.cancleTrusteeShip();
        }
        // Reapplied after each send because the matchmaker and customer flags hide the gift entry
        // and the bottom bar.
        applyTargetRestrictions();
    }

    /**
     * Posts a gift request to the target. A failed request, a null body, a code other than 200 or
     * 400, or missing data ends silently; code 400 shows the server's desc. Only result 1 puts the
     * request card into the chat, through sendPresentMessage.
     */
    private void demandGift(Present present, String content) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + chatUser.mId);
        params.put("gid", "" + present.getId());
        params.put("num", "" + present.getCount());
        params.put("content", content);
        AppAsyncHttpHelper.httpsPost("/app/earn/demand_gift.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                if (!result)
                    return;
                if (object == null)
                    return;
                int code = object.optInt("code");
                if (code == 400) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, object.optString("desc", getResources()
                            .getString(R.string.network_err)));
                    return;
                } else if (code != 200)
                    return;
                JSONObject data = object.optJSONObject("data");
                if (data == null)
                    return;
                int resultCode = data.optInt("result");
                if (resultCode == 1) {
                    sendPresentMessage(present, content);
                } else {
                    ApplicationUtil.showToast(LdpZChatActivity.this, "发送礼物请求失败请稍后再试");
                }
            }
        });
    }

    /**
     * 发送输入框中的文字
     */
    private void sendInputText() {
        // Uses message type 1, the only type checkAndSendText acts on.
        checkAndSendText(1, inputEdit.getText().toString(), false);
    }

    /**
     * Validates and then sends through both the message API and the IM endpoint. The first-chat
     * counter is set before validation, so it is set even for rejected input. Content that is
     * empty or only spaces is refused, and so is content longer than 200 chars: 201 chars fails,
     * 200 passes. The message reaches the list only when sendTextByApi's reply arrives.
     */
    private void checkAndSendText(int messageType, String mContent, boolean isScriptAnswer) {
        FirstChatGiftManager.getInstance().setHasMessageCount(1);
        if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mContent.trim())) {
            ApplicationUtil.showToast(this, "发送内容不能为空");
            return;
        }
        if (mContent.length() > 200) {
            ApplicationUtil.showToast(this, "发送内容不能太长");
            return;
        }
        if (messageType == 1) {
            sendTextByApi(mContent, isScriptAnswer);
            sendImMessage(mContent, isScriptAnswer);
        }
    }

    /**
     * 向小助手发送信息
     */
    private void sendHelpMessage(String mContent) {
        // Sends the text to the help endpoint with type 2; handleMatchMakerResult appends any
        // reply text as an incoming message.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", "2");
        params.put("msg", mContent);//信息内容
        AppAsyncHttpHelper.httpsGet("/app/mailbox/help.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                handleMatchMakerResult(result, object);
            }
        });
    }

    /**
     * Checks the network first, then sends through sendTextByApi, whose reply adds the message to
     * the list, and also through sendHelpMessage, whose reply text is appended as an incoming
     * message. The ChatMessage built here is not added to mMsgList. It uses getMainActivity()
     * without a null check.
     */
    private void sendTemplateText(String mContent) {
        if (!ApplicationUtil.checkNetwork(AppSys.getInstance())) {
            ApplicationUtil.showToast(AppSys.getInstance(), "请检查网络!");
            return;
        }
        final ChatMessage newMessage = new ChatMessage(chatUser.mId);
        newMessage.mContent = mContent;
        newMessage.mTime = System.currentTimeMillis();
        newMessage.mIsMine = true;
        FirstChatGiftManager.getInstance().setHasMessageCount(1);
        refreshMessageList();
        sendTextByApi(mContent, false);
        sendHelpMessage(mContent);
        AppSys.getInstance().getMainActivity().cancleTrusteeShip();
    }

    /**
     * Matchmaker-only send path. The text is validated the same way as in checkAndSendText, added
     * to the list at once, saved, and then passed to the help endpoint; it is never sent through
     * send_message.
     */
    private void sendTextInput() {
        if (!ApplicationUtil.checkNetwork(AppSys.getInstance())) {
            ApplicationUtil.showToast(AppSys.getInstance(), "请检查网络!");
            return;
        }
        String mContent = inputEdit.getText().toString();
        if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mContent.trim())) {
            ApplicationUtil.showToast(this, "发送内容不能为空");
            return;
        }
        if (mContent.length() > 200) {
            ApplicationUtil.showToast(this, "发送内容不能太长");
            return;
        }
        final ChatMessage newMessage = new ChatMessage(chatUser.mId);
        newMessage.mContent = mContent;
        newMessage.mTime = System.currentTimeMillis();
        newMessage.mIsMine = true;

        // Added before the request, unlike the normal path, so the matchmaker chat shows the text
        // even when the help call fails.
        chatUser.mMsgList.add(newMessage);
        refreshMessageList();
        inputEdit.setText("");
        saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
        sendHelpMessage(mContent);
    }

    private int msgCostType = 0;

    /**
     * Sends a text through send_message. The chat list changes only when the reply arrives, and
     * every branch ends in saveTextMsg. A network failure, a code other than 200, or a result
     * other than 1 saves the text as failed; success saves it as sent and refreshes the balances.
     * operate_type is 1 only for script answers.
     */
    private void sendTextByApi(String mContent, boolean IsScriptAnswer) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("type", "4");
        params.put("user_id", "" + chatUser.mId);
        params.put("msg_type", "2");
        params.put("content", mContent);
        params.put("sid", "-1");
        params.put("sids", "");
        params.put("operate_type", IsScriptAnswer ? "1" : "0");
        params.put("single_message_cost_type", "" + AppSys.getInstance().getUserConfigManager().getMsgCostType());
        AppAsyncHttpHelper.httpsGet("/app/mailbox/send_message.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                AppLog.e("aaa", "CHAT:" + object);
                if (!result) {
                    // The failed copy stays in the list so the adapter can offer resendTextMsg on
                    // it.
                    saveTextMsg(mContent, true);
                    ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                if (object.optInt("code") != 200) {
                    saveTextMsg(mContent, true);
                    handleSendError(object);
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                if (data.optInt("result") != 1) {
                    saveTextMsg(mContent, true);
                    return;
                }
                JSONObject msgJo = data.optJSONObject("msg");
                int gift_count = msgJo.optInt("gift_count");
                int chat_key = msgJo.optInt("chat_key");
                // The reply's gift_count and chat_key replace the local balances, rather than the
                // app subtracting a cost itself.
                AppUser.getInstance().getUser().setGiftCount(gift_count);
                AppUser.getInstance().getUser().setStampCount(chat_key);
                AppUser.getInstance().saveUser();
                refreshGiftBalance();
                saveTextMsg(mContent, false);
                int chatCoin = msgJo.optInt("chat_coin");
                showChatCoin(chatCoin);
            }
        });
    }

    /**
     * Stores a sent text with content type 1 and the current photoType, then follows the same
     * steps as addFileMessage: upsert, refresh, clear the input, save, and for non-matchmaker
     * targets the reply date, trusteeship and restrictions.
     */
    private void saveTextMsg(String mContent, boolean isSendFault) {
        final ChatMessage message = new ChatMessage(chatUser.mId);
        message.mContent = mContent;
        message.mContentType = 1;
        message.mVoiceTime = 0;
        message.mPhotoType = photoType;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = true;
        message.isFault = isSendFault;
        chatUser.mMsgList.add(message);
        upsertChatTarget();
        refreshMessageList();
        inputEdit.setText("");
        saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
        if (isMatchmaker) {
            return;
        }
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity != null) {
            AppUser.getInstance().setChatReplyDate();
            mainActivity.cancleTrusteeShip();
        }
        applyTargetRestrictions();
    }

    /**
     * 方法概述：点击事件
     */
    @Override
    public void onClick(View v) {
        // Every view this activity registers routes here. Opening any action from the bottom tab
        // first closes the tab so the overlay views stop catching taps.
        switch (v.getId()) {
            case R.id.btn_audio:
                if (isBottomTabVisible()) {
                    hideBottomTab();
                }
                startAudioCall();
                break;
            case R.id.btn_charge_pic:
                if (isBottomTabVisible()) {
                    hideBottomTab();
                }
                showPhotoPicker(true);
                break;
            case R.id.btn_chat_msg_send:
                // The listener is removed for 500 ms and then restored, so a quick double tap
                // cannot send the same input twice.
                sendButton.setOnClickListener(null);
                if (isMatchmaker) {//同时处理小助手的消息
                    sendTextInput();
                } else {
                    sendInputText();
                }
                sendButton.postDelayed(() -> restoreSendButton(), 500);
                break;
            case R.id.btn_pic:
                if (isBottomTabVisible()) {
                    hideBottomTab();
                }
                showPhotoPicker(false);
                break;
            // Toggles the bottom tab. Closing it switches back to text input, and opening it
            // leaves voice mode and hides the keyboard.
            case R.id.btn_plus:
                if (isBottomTabVisible()) {
                    showTextInput(v);
                    hideBottomTab();
                } else {
                    hideVoiceInput(v);
                    showBottomTab();
                }
                break;
            // Toggles between voice and text input. Entering voice mode also closes the bottom
            // tab, because both share the space below the input row.
            case R.id.btn_talk_msg:
                if (isRecordButtonVisible()) {
                    showTextInput(v);
                } else {
                    showVoiceInput(v);
                    if (isBottomTabVisible()) {
                        hideBottomTab();
                    }
                }
                break;
            case R.id.btn_video:
                if (isBottomTabVisible()) {
                    hideBottomTab();
                }
                getAnchorInfo();
                break;
            case R.id.et_chat_act_edit_msg:
                showKeyboard(v);
                break;
            // Back first closes an open bottom tab; only a second tap asks AppSys to remove this
            // activity.
            case R.id.header_img_btn_back:
                if (isBottomTabVisible()) {
                    hideBottomTab();
                } else
                    AppSys.getInstance().removeActivity(this);
                break;
            // Title and avatar open the user detail page with the target id, except for target -4,
            // where the tap does nothing.
            case R.id.header_tv_title:
            case R.id.iv_header_photo:
                if (-4 == chatUser.mId) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", "" + chatUser.mId);
                ApplicationUtil.jumpToActivity(this, LdpZUserDetailsActivity.class, bundle);
                break;
            // The keyboard is hidden before the gift panel opens, so the two do not overlap.
            case R.id.iv_present:
                hideKeyboard(v);
                togglePresentPanel();
                break;
            case R.id.iv_video_call:
                getAnchorInfo();
                break;
            case R.id.layout_chat_bottom:
            case R.id.layout_chat_bottom_overlay:
            case R.id.ptr_chat_list_overlay:
                if (isBottomTabVisible()) {
                    showTextInput(v);
                    hideBottomTab();
                }
                break;
            // Chat-coin taps open the coin recharge page with request code 48 and the target id.
            case R.id.ll_chat_coin:
            case R.id.tv_recharge_coin:
                LdpZRechargeChatCoinActivity.start(this, 48, chatUser.mId);
                break;
            case R.id.ll_chat_warning:
                ChatUser user = chatUser;
                LdpZReportAnchorActivity.start(this, user.mId, user.mNickname, user.mHeadImageUrl);
                break;
            // Contact buttons map to types: 1 for phone, 2 for qq and 0 for weixin. The same
            // numbers select the reply field in handleCheckContactResult.
            case R.id.ll_check_phone:
                requestContact(1);
                break;
            case R.id.ll_check_qq:
                requestContact(2);
                break;
            case R.id.ll_check_wx:
                requestContact(0);
                break;
            case R.id.tv_chat_buy:
                LdpZMembershipActivity.start(this, 1, chatUser.mId);
                break;
            case R.id.tv_model_text1:
                sendTemplateText(templateText1);
                break;
            case R.id.tv_model_text2:
                sendTemplateText(templateText2);
                break;
            case R.id.tv_model_text3:
                sendTemplateText(templateText3);
                break;
            // The tvb view hides chatModelLayout and then toggles the bottom tab the same way
            // btn_plus does.
            case R.id.tvb:
                chatModelLayout.setVisibility(View.GONE);
                if (isBottomTabVisible()) {
                    showTextInput(v);
                    hideBottomTab();
                } else {
                    hideVoiceInput(v);
                    showBottomTab();
                }
                break;
            default:
                break;
        }
    }

    private void sendImMessage(String msg, boolean isScriptAnswer) {
        // VIP users skip the IM copy of ordinary texts; script answers are always sent.
        if (AppUser.getInstance().getUser().isVip() && !isScriptAnswer) {
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("user_id", "" + chatUser.mId);
        params.put("content_type", "1");
        params.put("content", msg);
        // Passing a null listener makes this call fire-and-forget: the outcome does not affect the
        // chat list.
        AppAsyncHttpHelper.httpsGet("/app/im/send.php", params, null);
    }

    /**
     * 发送预设问题答案
     */
    public void updateScriptAnswerStatus(final ChatMessage msg, int answerType) {
        // Sends the chosen answer text as a script answer, then marks the question answered in
        // UserScriptManager. The list item is matched by _id, and both it and the passed msg get
        // the flags, since they may be different objects. Finally the passed msg is written to the
        // database.
        checkAndSendText(1, answerType == 1 ? msg.getAnswer_one() : msg.getAnswer_two(), true);
        UserScriptManager.getInstance().refreshQuestionScriptAnswerStatus(chatUser.mId, msg.getMMsgId(), true);
        ArrayList<ChatMessage> messageList = chatUser.mMsgList;
        if (messageList != null) {
            for (ChatMessage item : messageList) {
                // Stops at the first match; when no _id matches, only msg is updated, because the
                // flags are also set on msg inside the same branch and the database write always
                // uses msg.
                if (msg.get_id() == item.get_id()) {
                    item.setHasAnwser(true);
                    msg.setHasAnwser(true);
                    item.setAnswerType(answerType);
                    msg.setAnswerType(answerType);
                    break;
                }
            }
            refreshMessageList();
        }
        DaoUtils.getChatMessageManager().updateMessage(msg);
    }

    /**
     * Keeps the main activity's chat-target list in step with chatUser; without a main activity
     * the upsert is skipped.
     */
    private void upsertChatTarget() {
        if (AppSys.getInstance().getMainActivity() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().upsertChatTarget(chatUser);
        }
    }

    // 开始模拟对方输入
    Runnable startTypingRunnable = new Runnable() {
        // First step of a typing indicator that runs on local timers, not on any received signal.
        // It starts the dots and schedules the idle step after 5 seconds.
        @Override
        public void run() {
            if (isFinishing())
                return;
            if (titleView == null)
                return;
            typingHandler.post(typingDotsRunnable);
            // Idle follows after 5 s, which gives the first, longest burst of dots.
            typingHandler.postDelayed(typingIdleRunnable, 5000);
        }
    };

    // 停止输入提示，恢复昵称
    Runnable resetTypingRunnable = new Runnable() {
        // Stops the dots, restores the nickname and resets the dot counter. It ends both the
        // simulated cycle and the real-signal display from refreshInputStatu.
        @Override
        public void run() {
            if (isFinishing())
                return;
            typingDotsIndex = 0;
            typingHandler.removeCallbacks(typingDotsRunnable);
            titleView.setText(chatUser.mNickname);
        }
    };

    /**
     * Stops the dots and restores the nickname, then schedules the next round 2 to 4 seconds
     * later. The next round is scheduled even when the activity is finishing; the round itself
     * checks isFinishing.
     */
    Runnable typingIdleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                typingDotsIndex = 0;
                typingHandler.removeCallbacks(typingDotsRunnable);
                titleView.setText(chatUser.mNickname);
            }
            Random rand = new Random();
            // nextInt(3) gives 0..2, so the delay is 2, 3 or 4 seconds.
            int delay = (rand.nextInt(3) + 2);//获取区间内的任一数
            typingHandler.postDelayed(typingRoundRunnable, delay * 1000);
        }
    };

    /**
     * One burst of dots per call, counted in typingRound. Rounds 1 to 3 schedule idle 2 to 5
     * seconds later, and round 4 posts the reset right after its first dot frame, so the cycle
     * ends. With the 5-second opening burst, the title shows typing four times in total.
     */
    Runnable typingRoundRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;
            typingRound++;
            typingHandler.post(typingDotsRunnable);
            Random rand = new Random();
            int delay = (rand.nextInt(4) + 2);//获取区间内的任一数
            // typingRound was incremented first, so rounds 1, 2 and 3 continue and the 4th stops.
            if (typingRound < 4)
                typingHandler.postDelayed(typingIdleRunnable, delay * 1000);
            else
                typingHandler.post(resetTypingRunnable);
        }
    };

    /**
     * Only ever incremented here. A rerun of startTypingSimulation from onNewIntent therefore
     * reaches the stop condition at its first round.
     */
    private int typingRound = 0;

    /**
     * Only its value modulo 3 is used, so it can keep counting without affecting which text is
     * shown.
     */
    private int typingDotsIndex = 0;

    //输入省略号
    Runnable typingDotsRunnable = new Runnable() {
        @Override
        public void run() {
            // Counter values 0, 1, 2, 3 show one, two, three, then one dot again.
            switch (typingDotsIndex % 3) {
                case 0:
                    titleView.setText("对方正在输入.");
                    break;
                case 1:
                    titleView.setText("对方正在输入..");
                    break;
                case 2:
                    titleView.setText("对方正在输入...");
                    break;
                default:
                    break;
            }
            typingDotsIndex++;
            typingHandler.postDelayed(typingDotsRunnable, 500);
        }
    };

    private void refreshMessageList() {
        // Wrapped in runOnUiThread so HTTP callbacks and other threads can call it. It returns
        // quietly when the adapter or the target is not set up yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter == null || chatUser == null) {
                    return;
                }
                // Marks the video requests and show-times before notifying, so the adapter renders
                // the adjusted content types and time labels in the same pass.
                markVideoRequests();
                updateMessageTimes(chatUser);
                chatAdapter.notifyProgress();
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 最新的未接或被拒视频请求之前的未接请求标记为超时
     */
    private void markVideoRequests() {
        // Scans from newest to oldest. Example: [A not received, B refused, C not received] — C
        // sets the flag, B is left alone since it is not a not-received request, and A becomes
        // content type 12. Without a newer unanswered or refused request nothing changes.
        ArrayList<ChatMessage> messages = chatUser.mMsgList;
        if (messages == null)
            return;
        boolean hasNewType = false;
        // The loop reads and writes chatUser.mMsgList, the same list as messages, so the changes
        // land in the shared list.
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = chatUser.mMsgList.get(i);
            if (!hasNewType) {
                if (message.isVideoNotReceiveRequest() || message.isVideoRequestHasRefuse())
                    hasNewType = true;
            } else if (message.isVideoNotReceiveRequest())
                chatUser.mMsgList.get(i).setMContentType(12);
        }
    }

    /**
     * Sets a show-time on the first message and on each message for which
     * ChatTimeLogic.isBettewTowMinute(previous time, its time) is false. Labels set earlier are
     * never cleared, so repeated calls only add labels.
     */
    private void updateMessageTimes(ChatUser user) {
        if (user != null && user.mMsgList != null) {
            long lastTime = 0L;
            for (int i = 0; i < user.mMsgList.size(); i++) {
                ChatMessage message = user.mMsgList.get(i);
                if (i == 0) {
                    user.mMsgList.get(i).setShowTime(ChatTimeLogic.getMessageTime(message.mTime));
                } else if (!ChatTimeLogic.isBettewTowMinute(lastTime, message.mTime)) {
                    user.mMsgList.get(i).setShowTime(ChatTimeLogic.getMessageTime(message.mTime));
                }
                lastTime = message.mTime;
            }
        }
    }

    /**
     * Fetches the target's info to get its call_video URL; handleVideoCallResult stores it and
     * then starts the video call.
     */
    public void getAnchorInfo() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + chatUser.mId);
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                handleVideoCallResult(result, object);
            }
        });
    }

    /**
     * Updates the balance text only while the gold tip row is visible; hidden rows are left stale
     * until the next call.
     */
    final void refreshGiftBalance() {
        if (goldTipLayout.getVisibility() == View.VISIBLE) {
            int giftCount = AppUser.getInstance().getUser().getGiftCount();
            giftBalanceView.setText(String.valueOf(giftCount));
        }
    }

    private PresentReceiver.OnReceiveListener receiveListener = new PresentReceiver.OnReceiveListener() {
        @Override
        public void onReceive(int type, Present present) {
            if (present == null) {
                return;
            }
            // Gift broadcasts from other senders are ignored, so only gifts from this chat's
            // target play their animation here.
            if (present.getSenderUid() != chatUser.mId) {
                return;
            }
            SVGAUtils.getInstance().addGiftData(present, giftAnimView, LdpZChatActivity.this);
        }
    };

    /**
     * Male users start the video page with request code 50, so onActivityResult can show the guide
     * afterwards. Other users need a bound phone (isBinding "1") and identity 1. Without identity
     * 1 they get the real-name dialog; without binding they go to the phone binding page.
     */
    public void videoChat() {
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(Call.VIDEO));
            Intent intent = new Intent(this, LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 50);
        } else {
            // getIsBinding is compared as a string, so only the exact value "1" counts as bound.
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(Call.VIDEO));
                    ApplicationUtil.jumpToActivity(this, LdpZVideoChatViewActivity.class, bundle);
                } else {
                    showRealNameDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(this, LdpZBindPhoneActivity.class, null);
            }
        }
    }

    /**
     * Called by the panel once its hide animation ends; it clears the flag and removes the dim
     * overlay.
     */
    @Override
    public void onHideEnd() {
        isPresentPanelShown = false;
        findViewById(R.id.view_overlay).setVisibility(View.GONE);
    }

    /**
     * Asks the system crop activity for a square crop of outputX by outputY, written as JPEG to
     * imageUri, with no bitmap returned in the Intent. imageUri must already point at a writable
     * target, because the result for request 19 uploads that same URI.
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("output", imageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Appends an incoming message pushed from outside. Gift messages (type 6) have content "name x
     * count<nu>img", and the part before "<nu>" is split on "x" for the banner. For example,
     * "Rosex3<nu>u" becomes sendTrumpet(false, "Rose", "3"); with fewer than two parts no banner
     * is sent.
     */
    public void addMessage(ChatMessage message) {
        chatUser.mMsgList.add(message);
        refreshMessageList();
        if (message.mContentType == 6) {
            String giftText = message.mContent.split("<nu>")[0];
            String[] nameAndCount = giftText.split("x");
            if (nameAndCount.length >= 2) {
                sendTrumpet(false, nameAndCount[0], nameAndCount[1]);
            }
        }
        if (!message.isText() && !message.isPicture()) {
            message.isVoice();
        }
    }

    /**
     * Appends a message built from the given values; passing -1 as the content type leaves the
     * ChatMessage default. It upserts the target and refreshes, but does not call saveLastMessage.
     */
    public void insertAudioMsg(String mContent, boolean mIsMine, int mContentType) {
        ChatMessage message = new ChatMessage(chatUser.mId);
        message.mContent = mContent;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = mIsMine;
        if (mContentType != -1) {
            message.mContentType = mContentType;
        }
        chatUser.mMsgList.add(message);
        upsertChatTarget();
        refreshMessageList();
    }

    /**
     * Lets code holding this activity check whether an incoming event belongs to the open chat.
     */
    public boolean isCurrTarget(int id) {
        return chatUser.mId == id;
    }

    /**
     * Shows the typing dots for 4 seconds for a typing signal. It first removes every callback on
     * typingHandler, which also ends any timer-driven cycle still running.
     */
    public void refreshInputStatu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleView != null) {
                    typingHandler.removeCallbacksAndMessages(null);
                    typingHandler.post(typingDotsRunnable);
                    typingHandler.postDelayed(resetTypingRunnable, 4000);
                }
            }
        });
    }

    private void startTypingSimulation() {
        // The timer cycle is skipped entirely while PreferenceHelper reports verifying. Otherwise
        // it starts 3 to 5 seconds after the screen opens (nextInt(3) + 3).
        if (!PreferenceHelper.getInstance().isVerifying()) {
            int delay = new Random().nextInt(3) + 3;
            typingHandler.postDelayed(startTypingRunnable, delay * 1000);
        }
    }

    /**
     * Deletes the stored target with its messages and rewrites all of them, so a changed isFault
     * flag reaches the database. The resend paths run it on the executor; it performs the same
     * steps as saveChatTargetMessages.
     */
    private void saveChatTargetAgain() {
        DaoUtils.getChatTargetManager().deleteChatTargetAndMessages(chatUser);
        DaoUtils.getChatTargetManager().saveTargetAllMessages(AppUser.getInstance().getUser().getId(), chatUser);
    }

    /**
     * Picks the paywall by the reply's data string. "force_vip" opens the VIP recharge dialog,
     * "force_gift" opens a dialog whose confirm shows the first-chat gift, and
     * "chat_coin_not_enough" opens coin recharge. Anything else shows desc as a toast.
     */
    final void handleSendError(JSONObject object) {
        String data = object.optString("data");
        // Only the whole data string is compared, so a data object or a different spelling falls
        // through to the toast branch.
        if ("force_vip".equals(data)) {
            RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(
                    R.drawable.vnmk_gz_hg, getString(R.string.chat_need_vip), getString(R.string.buy_vip),
                    2, 2, chatUser.mId);
            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
        } else if ("force_gift".equals(data)) {
            final FirstChatGiftModel model = FirstChatGiftManager.getInstance().getGiftModel();
            GiftOrNobleDialogFragment dialogFragment = GiftOrNobleDialogFragment.newInstance(
                    object.optString("desc", getResources().getString(R.string.network_err)),
                    2, 2,
                    new GiftOrNobleDialogFragment.BtnClickListener() {
                        @Override
                        public void onClick(boolean isCommit) {
                            if (isCommit) {
                                showFirstChatGift(model);
                            }
                        }
                    });
            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
        } else if ("chat_coin_not_enough".equals(data)) {
            RechargeCoinDialogFragment rechargeCoinDialogFragment = RechargeCoinDialogFragment.newInstance(chatUser.mId);
            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), rechargeCoinDialogFragment);
        } else {
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
        }
    }

    /**
     * Converts the first-chat gift model into a Present. id and price are strings in the model, so
     * Integer.parseInt throws NumberFormatException when either is not a plain integer.
     */
    private Present toPresent(FirstChatGiftModel model) {
        Present present = new Present();
        present.setCount(model.getCount());
        present.setId(Integer.parseInt(model.getId()));
        present.setImg(model.getImg());
        present.setName(model.getName());
        present.setPrice(Integer.parseInt(model.getPrice()));
        return present;
    }

    /**
     * The dialog's action sends the gift as an ordinary present, with no resend callback and no
     * message id.
     */
    private void showFirstChatGift(final FirstChatGiftModel model) {
        FirstChatGiftDialog dialog = new FirstChatGiftDialog(this, model, R.style.DialogTheme);
        dialog.setOnActionClickListener(new FirstChatGiftDialog.OnActionClickListener() {
            @Override
            public void onActionClick() {
                sendPresent(toPresent(model), null, 0);
            }
        });
        dialog.show();
    }

    /**
     * Renders "聊币：" followed by the coin count, with the colour and 0.9 size applied by
     * SpannableStringUtils to that appended count.
     */
    final void showChatCoin(int coin) {
        SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder("聊币：").
                setForegroundColor(getResources().getColor(R.color.text_20)).
                append(String.valueOf(coin)).
                setProportion(0.9f).
                create();
        chatCoinNumView.setText(spannableStringBuilder);
    }

    void requestContact(final int type) {
        AppLog.e("aaa", "requestAnchorContact:" + chatUser.mId);
        // Users whose noble value is 0 get the VIP dialog instead of a request. The source passed
        // to it follows the type: 14 for 0, 16 for 1, 18 for 2, and 0 for any other type.
        if (AppUser.getInstance().getUser().getNoble() == 0) {
            int source = 0;
            switch (type) {
                case 0:
                    source = 14;
                    break;
                case 1:
                    source = 16;
                    break;
                case 2:
                    source = 18;
                    break;
            }
            RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                    getString(R.string.check_contact_need_vip), getString(R.string.buy_vip),
                    2, source, chatUser.mId);
            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
            return;
        }
        // A loading dialog covers the request; the callback dismisses it before handling the
        // reply.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + chatUser.mId);
        params.put("type", "" + type);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/index/user_check_weixin.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                ApplicationUtil.dismissLoadingDialog();
                handleCheckContactResult(result, object, type);
            }
        });
    }

    /**
     * 付费查看主播联系方式
     */
    final void requestContactCharge(final int type) {
        // Pays for one contact type: the sub_type and money come from the type, with each price
        // read from PreferenceHelper. A type outside 0 to 2 sends only user_id. handleChargeResult
        // handles the reply.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + chatUser.mId);
        if (type == 0) {
            params.put("sub_type", "36");
            params.put("money", "" + PreferenceHelper.getInstance().getWeiXinGiftCount());
        } else if (type == 1) {
            params.put("sub_type", "38");
            params.put("money", "" + PreferenceHelper.getInstance().getPhoneGiftCount());
        } else if (type == 2) {
            params.put("sub_type", "40");
            params.put("money", "" + PreferenceHelper.getInstance().getQqGiftCount());
        }
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsPost("/app/paycall/charge.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                ApplicationUtil.dismissLoadingDialog();
                handleChargeResult(result, object, type);
            }
        });
    }

    /**
     * Handles the contact lookup. Result 1 shows the contact; result 2 shows the account dialog;
     * result 3 offers to pay. Paying goes through requestContactCharge, then handleChargeResult,
     * then requestContact again, so a successful purchase ends with a second lookup that returns
     * result 1.
     */
    private void handleCheckContactResult(boolean result, JSONObject object, final int type) {
        AppLog.d("aaa", "USER_CHECK_WEIXIN:" + object);
        if (!result) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (object.optInt("code") != 200) {
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                String contact = null;
                JSONObject msg = data.optJSONObject("msg");
                // The contact is read from msg before the result is checked. A null msg throws,
                // and the catch below swallows it.
                if (type == 0) {
                    contact = msg.optString("weixin");
                } else if (type == 1) {
                    contact = msg.optString("phone");
                } else if (type == 2) {
                    contact = msg.optString("qq");
                }
                int resultInt = data.optInt("result");
                // Any result other than 1, 2 or 3 is dropped without feedback.
                if (resultInt == 1) {
                    showContactDialog(type, contact);
                } else if (resultInt == 2) {
                    AppSys.getInstance().showAccountDialog();
                } else if (resultInt == 3) {
                    final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                    dialog.setContentView(R.layout.dialog_pay_for_check_wx);
                    TextView checkTypeView = (TextView) dialog.findViewById(R.id.tv_check_type);
                    TextView goldView = (TextView) dialog.findViewById(R.id.tv_gold);
                    if (type == 0) {
                        checkTypeView.setText(Html.fromHtml(getString(R.string.check_anchor_contact, "微信号")));
                        goldView.setText(Html.fromHtml(getString(R.string.gold_count_red,
                                Integer.valueOf(PreferenceHelper.getInstance().getWeiXinGiftCount()))));
                    } else if (type == 1) {
                        checkTypeView.setText(Html.fromHtml(getString(R.string.check_anchor_contact, "手机号")));
                        goldView.setText(Html.fromHtml(getString(R.string.gold_count_red,
                                Integer.valueOf(PreferenceHelper.getInstance().getPhoneGiftCount()))));
                    } else if (type == 2) {
                        checkTypeView.setText(Html.fromHtml(getString(R.string.check_anchor_contact, "QQ号")));
                        goldView.setText(Html.fromHtml(getString(R.string.gold_count_red,
                                Integer.valueOf(PreferenceHelper.getInstance().getQqGiftCount()))));
                    }
                    // The dialog is dismissed before the charge request starts, so a slow reply
                    // cannot be confirmed twice from this dialog.
                    dialog.findViewById(R.id.tv_check).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            requestContactCharge(type);
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the revealed contact with a copy action. The type only picks the labels; a type
     * outside 0 to 2 shows the layout's default texts and an empty contact field.
     */
    private void showContactDialog(final int type, final String contact) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_check_weixin);
        TextView titleText = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView contactText = (TextView) dialog.findViewById(R.id.tv_weixin);
        TextView copyText = (TextView) dialog.findViewById(R.id.tv_copy);
        if (type == 0) {
            titleText.setText(String.format(getResources().getString(R.string.anchor_contact), "微信号"));
            copyText.setText(String.format(getResources().getString(R.string.copy_contact), "微信号"));
            contactText.setText(contact);
        } else if (type == 1) {
            titleText.setText(String.format(getResources().getString(R.string.anchor_contact), "手机号"));
            copyText.setText(String.format(getResources().getString(R.string.copy_contact), "手机号"));
            contactText.setText(contact);
        } else if (type == 2) {
            titleText.setText(String.format(getResources().getString(R.string.anchor_contact), "QQ号"));
            copyText.setText(String.format(getResources().getString(R.string.copy_contact), "QQ号"));
            contactText.setText(contact);
        }
        // Copies the contact as plain text to the system clipboard, then shows a toast matching
        // the type.
        dialog.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("text", contact));
                dialog.dismiss();
                if (type == 0) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, "微信号已复制到剪贴板");
                } else if (type == 1) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, "手机号已复制到剪贴板");
                } else if (type == 2) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, "QQ号已复制到剪贴板");
                }
            }
        });
        dialog.show();
    }

    /**
     * Filled by handleVideoCallResult from the user_info reply. It stays null until that call
     * succeeds, and buildCall copies it into each Call.
     */
    private String callVideoUrl;

    /**
     * Describes an outgoing call to the target: callId -1, callMass 0, not the receiver, with the
     * given type and the cached call_video URL.
     */
    private Call buildCall(int type) {
        Call call = new Call();
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(buildAVideo());
        call.setReceiver(false);
        call.setType(type);
        call.setCallVideo(callVideoUrl);
        return call;
    }

    /**
     * Summarises the target for call screens. When the user's sex is 2, the video's sex is 1 and
     * the user's own prices are used; otherwise the sex is 2 and the target's prices are used.
     */
    private AVideo buildAVideo() {
        AVideo video = new AVideo();
        video.setName(chatUser.mNickname);
        video.setId(String.valueOf(chatUser.mId));
        video.setAvatar(chatUser.mHeadImageUrl);
        video.setLevel(chatUser.mLevel);
        if (AppUser.getInstance().getUser().getSex() == 2) {
            video.setSex(1);
            video.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            video.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {
            video.setSex(2);
            video.setVideoPrice(chatUser.mVideoPrice);
            video.setAudioPrice(chatUser.mAudioPrice);
        }
        return video;
    }

    /**
     * 1 when the picture flow was opened from the charge-picture button, 0 from the ordinary
     * picture button. Uploads and resends read whatever value is current when they run, not the
     * value at pick time.
     */
    int photoType = 0;

    /**
     * Lets the user type a request text. An empty entry falls back to the default tip before
     * demandGift sends it.
     */
    private void showPresentInputDialog(final Present present) {
        final String defaultTip = "小哥哥，能不能给我送点礼物呀~";
        new InputDialog(this).setListener(new InputDialog.IActionClickListener() {
            @Override
            public void onActionClick(int type, CharSequence content) {
                content = TextUtils.isEmpty(content) ? defaultTip : content;
                demandGift(present, content.toString());
            }
        }).show();
    }

    @Override
    public void onPresent(Present present) {
        if (present == null) {
            return;
        }
        // Users whose sex is 1 send the chosen gift at once; others are asked for a request text
        // and send a demand instead.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            sendPresent(present, null, 0);
        } else {
            showPresentInputDialog(present);
        }
    }

    /**
     * Called when the panel starts to show; it refreshes the panel balance from the user and shows
     * the dim overlay.
     */
    @Override
    public void onShowStart() {
        isPresentPanelShown = true;
        presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
        findViewById(R.id.view_overlay).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the gift list on first use. requestPresentList toggles the panel after a successful
     * load, so one tap both loads and opens it.
     */
    private void togglePresentPanel() {
        if (presentAdapter == null) {
            requestPresentList();
        } else {
            togglePresentPanelVisibility();
        }
    }

    /**
     * Audio call entry. Users whose sex is 1 pass a chain of gates; other users need a bound phone
     * and identity 1, as in videoChat.
     */
    private void startAudioCall() {
        if (AppUser.getInstance().getUser().getSex() == 1) {
            // Any remaining super free video time skips the VIP and balance checks and opens the
            // call with request code 51.
            if (AppUser.getInstance().getUser().getSuper_free_video_time() > 0) {
                Bundle audioChatViewBundle = new Bundle();
                audioChatViewBundle.putSerializable("CALL", buildCall(2));
                Intent intent = new Intent(this, LdpZAudioChatViewActivity.class);
                intent.putExtras(audioChatViewBundle);
                startActivityForResult(intent, 51);
            } else {
                // The VIP dialog appears only when the register flag and the preference flag are
                // both 1 and the user has noble 0.
                if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 && PreferenceHelper.getInstance().getCallForceVip() == 1 && AppUser.getInstance().getUser().getNoble() == 0) {
                    RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(
                            R.drawable.vnmk_gz_hg, getString(R.string.audio_call_need_vip), getString(R.string.buy_vip),
                            2, 5, chatUser.mId);
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                    return;
                }
                if (chatUser.mAudioPrice > 0) {
                    float giftCount = AppUser.getInstance().getUser().getGiftCount();
                    // Float division checks whether the balance covers at least one unit of the
                    // price. Example: balance 30 with price 50 gives 0.6, so the membership page
                    // opens; balance 50 gives 1.0 and the call starts.
                    if (giftCount / chatUser.mAudioPrice < 1.0F) {
                        LdpZMembershipActivity.start(this, 6, chatUser.mId);
                        ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
                    } else {
                        Bundle audioChatViewBundle = new Bundle();
                        audioChatViewBundle.putSerializable("CALL", buildCall(2));
                        Intent intent = new Intent(this, LdpZAudioChatViewActivity.class);
                        intent.putExtras(audioChatViewBundle);
                        startActivityForResult(intent, 51);
                    }
                } else if (AppUser.getInstance().getUser().getGiftCount() < 50) { // 余额低于50才跳转充值页面
                    LdpZMembershipActivity.start(this, 6, chatUser.mId);
                    ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
                } else {
                    Bundle audioChatViewBundle = new Bundle();
                    audioChatViewBundle.putSerializable("CALL", buildCall(2));
                    Intent intent = new Intent(this, LdpZAudioChatViewActivity.class);
                    intent.putExtras(audioChatViewBundle);
                    startActivityForResult(intent, 51);
                }
            }
        } else {
            // The non-sex-1 branch opens the audio page without a request code, so no guide result
            // comes back for it.
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle audioChatViewBundle = new Bundle();
                    audioChatViewBundle.putSerializable("CALL", buildCall(Call.AUDIO));
                    ApplicationUtil.jumpToActivity(this, LdpZAudioChatViewActivity.class, audioChatViewBundle);
                } else {
                    showRealNameDialog("您还没有通过认证，无法向对方发起语音通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(this, LdpZBindPhoneActivity.class, null);
            }
        }
    }

    /**
     * Only asks the panel to show or hide; isPresentPanelShown changes later, in the panel's
     * callbacks.
     */
    private void togglePresentPanelVisibility() {
        if (presentPanel != null) {
            if (isPresentPanelShown) {
                presentPanel.hidePanel();
            } else {
                presentPanel.showPanel();
            }
        }
    }

    @Override
    public void onCharge() {
        openMembershipPage();
    }

    /**
     * Opens membership with source 1 and closes the gift panel when it is shown.
     */
    private void openMembershipPage() {
        LdpZMembershipActivity.start(this, 1, chatUser.mId);
        if (presentPanel != null && isPresentPanelShown) {
            presentPanel.hidePanel();
        }
    }

    private void requestPresentList() {
        final CircleLoadingDialog presentLoadingDialog = new CircleLoadingDialog(this);
        // A non-cancelable dialog stays up until the reply arrives.
        presentLoadingDialog.setCancelable(false);
        presentLoadingDialog.show();
        AppAsyncHttpHelper.httpsGet("/app/paycall/gift_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                presentLoadingDialog.dismiss();
                if (!result) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                if (object.optInt("code") == 200) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        if (data.optInt("result") == 1) {
                            JSONArray jsonArray = data.optJSONArray("msg");
                            if (jsonArray != null) {
                                List<Present> presents = parsePresents(jsonArray);
                                if (presents != null && presents.size() > 0) {
                                    // The adapter is kept, so later taps on the gift button only
                                    // toggle the panel. On any failure it stays null and the next
                                    // tap loads again.
                                    presentAdapter = new PresentAdapter(LdpZChatActivity.this, presents);
                                    // Users whose sex is 1 get the ordinary panel; others get the
                                    // female mode with the config ratio and the "索要" quick-reply
                                    // label.
                                    if (AppUser.getInstance().getUser().getSex() == 1) {
                                        presentPanel.initData(presentAdapter);
                                    } else {
                                        String quickReply = "索要";
                                        presentPanel.setAdapter(presentAdapter, PresentPanel.UserMode.FEMALE, AppSys.getInstance().getUserConfigManager().getRatio(), quickReply);
                                    }
                                    presentPanel.setOnItemClickListener(LdpZChatActivity.this);
                                    togglePresentPanelVisibility();
                                    return;
                                }
                            }
                        }
                    }
                }
                // Every path that does not return above, including code 200 with an empty list,
                // ends here with the server's desc.
                ApplicationUtil.showToast(LdpZChatActivity.this, object.optString("desc"));
            }
        });
    }

    /**
     * 礼物发送请求
     */
    public void sendPresent(final Present present, final UserChatAdapter.ISendResentSuccess sendResentSuccess, final int messageId) {
        // Checks the balance before anything else. needMoney = price × count, so price 20 × count
        // 3 = 60; a balance of 50 opens membership and stops. The check also applies to backpack
        // gifts, even though they are not charged locally afterwards.
        final int mMoney = AppUser.getInstance().getUser().getGiftCount();
        final int needMoney = present.getPrice() * present.getCount();
        if (mMoney < needMoney) {
            LdpZMembershipActivity.start(this, 1, chatUser.mId);
            ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
            return;
        }
        // A second tap while a request is in flight is ignored, not queued.
        if (sendingPresent) {
            return;
        }
        sendingPresent = true;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + chatUser.mId);
        params.put("gid", "" + present.getId());
        // Backpack gifts (type 1) always send num 1, and is_backpack carries the gift type.
        if (present.getType() == 1) {
            params.put("num", "1");
        } else {
            params.put("num", "" + present.getCount());
        }
        params.put("is_backpack", "" + present.getType());
        // A non-zero messageId is sent as pid, which ties the gift to the message that asked for
        // it.
        if (messageId != 0) {
            params.put("pid", "" + messageId);
        }
        AppAsyncHttpHelper.httpsGet("/app/paycall/send_gift.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                AppLog.e("aaa", "SEND_PRESENT:" + object);
                // The guard is cleared before the reply is checked, so even a failed request
                // allows the next send.
                sendingPresent = false;
                if (!result) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.network_err));
                    return;
                } else {
                    if (object.optInt("code") == 200) {
                        // The first-gift record happens on any code-200 reply, before result is
                        // checked; the animation plays only once the send has succeeded.
                        FirstChatGiftManager.getInstance().addSendGiftId("" + chatUser.mId);
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            int result1 = data.optInt("result");
                            if (result1 == 1) {
                                SVGAUtils.getInstance().addGiftData(present, giftAnimView, LdpZChatActivity.this);
                                // On result 1 the balance is reduced locally by needMoney rather
                                // than read back from the server. The gift notice goes into the
                                // chat as "name x count <nu> img". Backpack gifts (type 1) cost no
                                // coins.
                                AppUser.getInstance().getUser().setGiftCount(present.getType() == 1 ? mMoney : mMoney - needMoney);
                                presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
                                refreshGiftBalance();
                                sendGiftNoticeMessage(present.getName() + "x" + present.getCount() + "<nu>" + present.getImg());
                                presentPanel.refreshBackpackGift(present);
                                if (sendResentSuccess != null) {
                                    sendResentSuccess.onSuccess();
                                }
                            } else if (result1 == 3) {
                                LdpZMembershipActivity.start(LdpZChatActivity.this, 1, chatUser.mId);
                                ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.no_money_tip));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 重新发送会话消息
     */
    public void resendTextMsg(final ChatMessage chatMessage) {
        // Resends a failed text with the same fields as sendTextByApi, except that operate_type is
        // not sent. handleResendTextResult updates the existing message instead of adding a new
        // one.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("type", "4");
        params.put("user_id", "" + chatUser.mId);
        params.put("msg_type", "2");
        params.put("content", chatMessage.getMContent());
        params.put("sid", "-1");
        params.put("sids", "");
        params.put("single_message_cost_type", "" + AppSys.getInstance().getUserConfigManager().getMsgCostType());
        AppAsyncHttpHelper.httpsGet("/app/mailbox/send_message.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                handleResendTextResult(chatMessage, result, object);
            }
        });
    }

    /**
     * 重新发送图片
     */
    public void resendPicMsg(final ChatMessage chatMessage) {
        // Resends a failed picture using the message's stored content as file_url and the current
        // photoType as charge_photo. On result 1 it clears isFault on the object already in
        // mMsgList, rewrites the whole target on the executor and refreshes.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("user_id", "" + chatUser.mId);
        params.put("session_id", PayConfig.getSESSION_ID());
        params.put("content_type", "3");
        params.put("charge_photo", "" + photoType);
        params.put("file_url", chatMessage.getMContent());
        AppAsyncHttpHelper.httpsPost("/app/mailbox/send_file_msg.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                AppLog.e("aaa", "SEND_FILE_MESSAGE:" + object);
                ApplicationUtil.dismissLoadingDialog();
                if (!result) {
                    ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                if (object.optInt("code") != 200) {
                    handleSendError(object);
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                if (data.optInt("result", -1) == 1) {
                    chatMessage.isFault = false;//消息重试成功
                    // indexOf finds the message by equals; the message must still be in mMsgList
                    // for set to succeed.
                    int modifyIndex = chatUser.mMsgList.indexOf(chatMessage);
                    chatUser.mMsgList.set(modifyIndex, chatMessage);
                    // The delete-and-rewrite runs on ApplicationUtil's executor, away from the
                    // main thread.
                    ApplicationUtil.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveChatTargetAgain();
                        }
                    });
                    refreshMessageList();
                } else {
                    ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.network_err));
                }
            }
        });
    }

    /**
     * 重新发送音频
     */
    public void resendVoiceMsg(final ChatMessage chatMessage) {
        // Resends a failed voice message to send_file_msg with the stored content as file_url.
        // handleResendVoiceResult handles the reply the same way as a picture resend.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("user_id", "" + chatUser.mId);
        params.put("session_id", PayConfig.getSESSION_ID());
        params.put("content_type", "3");
        params.put("charge_photo", "" + photoType);
        params.put("file_url", chatMessage.getMContent());
        AppAsyncHttpHelper.httpsPost("/app/mailbox/send_file_msg.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                handleResendVoiceResult(chatMessage, result, object);
            }
        });
    }

    /**
     * TextWatcher methods of the activity itself. addInputWatcher registers a separate anonymous
     * watcher for the typing notices.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A toast appears on every change while the text is longer than 20 chars; the text itself
        // is not trimmed.
        if (s.length() > 20) {
            ApplicationUtil.showToast(this, "请输入20字以内的文字");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows a typing hint for an incoming signal. isInputing false restores the nickname at once.
     */
    public void setInputing(final boolean isInputing, final int WaitingSeconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleView == null)
                    return;
                if (!isInputing) {
                    titleView.setText(chatUser.mNickname);
                    return;
                }
                // Five seconds are taken off the waiting time. Example: WaitingSeconds 8 gives 3,
                // below 5, so the hint shows now; 12 gives 7, so it shows after 7 seconds.
                int delaySeconds = WaitingSeconds - 5;
                if (delaySeconds < 5) {
                    titleView.setText("对方正在输入中...");
                } else {
                    titleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText("对方正在输入中...");
                        }
                    }, delaySeconds * 1000);
                }
            }
        });
    }

    /**
     * 标记正在聊天
     */
    private void setChattingTrue() {
        // Paired with setChattingFalse: onResume marks the chat as active and onStop clears it, so
        // the flag follows visibility.
        if (AppSys.getInstance().getMainActivity() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().setIsChatting(true);
        }
    }

    /**
     * 设置页面暂不聊天
     */
    private void setChattingFalse() {
        // Called from onStop. It does nothing when the main activity is gone.
        if (AppSys.getInstance().getMainActivity() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().setIsChatting(false);
        }
    }

    /**
     * Uploads the recorded file and then posts it as content_type 2 with its length in seconds. A
     * failed upload only dismisses the loading dialog and adds nothing. Once the upload succeeds,
     * every reply branch adds the voice message, marked failed unless result is 1. Exceptions
     * thrown before the async chain starts are only printed.
     */
    private void uploadVoice(final long time) {
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    // voiceFilePath is read when the token arrives, not when recording stopped.
                    QiNiuManager.getInstance().uploadAudio(token, "chat", voiceFilePath, new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadFail(int code, String message) {
                            // An upload failure leaves no message in the chat and shows no toast.
                            ApplicationUtil.dismissLoadingDialog();
                        }

                        @Override
                        public void uploadSuccess(String url) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            params.put("uid", "" + AppUser.getInstance().getUser().getId());
                            params.put("user_id", "" + chatUser.mId);
                            params.put("session_id", PayConfig.getSESSION_ID());
                            // content_type 2 with audio_time tells the server this is a voice
                            // message.
                            params.put("content_type", "2");
                            params.put("file_url", url);
                            params.put("audio_time", "" + time);
                            AppAsyncHttpHelper.httpsPost("/app/mailbox/send_file_msg.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                @Override
                                public void onHttpListener(boolean result, JSONObject object) {
                                    ApplicationUtil.dismissLoadingDialog();
                                    AppLog.e("aaa", "SEND_FILE_MESSAGE:" + object);
                                    ApplicationUtil.dismissLoadingDialog();
                                    if (!result) {
                                        // The local file path is stored as the content, so a later
                                        // resendVoiceMsg sends that local path as file_url.
                                        addFileMessage(2, voiceFilePath, (int) time, true);
                                        ApplicationUtil.showToast(LdpZChatActivity.this, getResources().getString(R.string.network_err));
                                        return;
                                    }
                                    if (object.optInt("code") != 200) {
                                        addFileMessage(2, voiceFilePath, (int) time, true);
                                        handleSendError(object);
                                        return;
                                    }
                                    JSONObject data = object.optJSONObject("data");
                                    // Balances are updated only when a msg object is present, and
                                    // refreshGiftBalance runs after result 1 in either case.
                                    if (data.optInt("result", -1) == 1) {
                                        addFileMessage(2, voiceFilePath, (int) time, false);
                                        JSONObject msg = data.optJSONObject("msg");
                                        if (msg != null) {
                                            AppUser.getInstance().getUser().setGiftCount(msg.optInt("gift_count"));
                                            AppUser.getInstance().getUser().setStampCount(msg.optInt("chat_key"));
                                            AppUser.getInstance().saveUser();
                                            int chatCoin = msg.optInt("chat_coin");
                                            showChatCoin(chatCoin);
                                        }
                                        refreshGiftBalance();
                                    } else {
                                        addFileMessage(2, voiceFilePath, (int) time, true);
                                        ApplicationUtil.showToast(LdpZChatActivity.this, object.optString("desc", getResources().getString(R.string.network_err)));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes and rewrites the target with all its messages; handleResendTextResult runs it on the
     * executor.
     */
    private void saveChatTargetMessages() {
        DaoUtils.getChatTargetManager().deleteChatTargetAndMessages(chatUser);
        DaoUtils.getChatTargetManager().saveTargetAllMessages(AppUser.getInstance().getUser().getId(), chatUser);
    }

    /**
     * Handles a text resend. Network failure, a code other than 200, and a result other than 1
     * leave the message marked as failed. Success refreshes the balances from the reply, clears
     * isFault in place, rewrites the stored target and refreshes the list.
     */
    private void handleResendTextResult(final ChatMessage chatMessage, boolean result, JSONObject obj) {
        AppLog.e("aaa", "CHAT:" + obj);
        if (!result) {
            ApplicationUtil.showToast(this, getString(R.string.network_err));
            return;
        }
        if (obj.optInt("code") != 200) {
            handleSendError(obj);
            return;
        }
        JSONObject data = obj.optJSONObject("data");
        // Result values other than 1 return with no toast, and the message stays failed.
        if (data.optInt("result") != 1) {
            return;
        }
        JSONObject msgJo = data.optJSONObject("msg");
        int gift_count = msgJo.optInt("gift_count");
        int chat_key = msgJo.optInt("chat_key");
        AppUser.getInstance().getUser().setGiftCount(gift_count);
        AppUser.getInstance().getUser().setStampCount(chat_key);
        AppUser.getInstance().saveUser();
        refreshGiftBalance();

        chatMessage.isFault = false;//消息重试成功
        int modifyIndex = chatUser.mMsgList.indexOf(chatMessage);
        chatUser.mMsgList.set(modifyIndex, chatMessage);
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveChatTargetMessages();
            }
        });
        refreshMessageList();
    }

    /**
     * Same outcome handling as resendPicMsg: the loading dialog is dismissed, failures show toasts
     * or go to handleSendError, and result 1 clears isFault and rewrites the stored target.
     */
    private void handleResendVoiceResult(final ChatMessage chatMessage, boolean result, JSONObject obj) {
        AppLog.e("aaa", "SEND_FILE_MESSAGE:" + obj);
        ApplicationUtil.dismissLoadingDialog();
        if (!result) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (obj.optInt("code") != 200) {
            handleSendError(obj);
            return;
        }
        JSONObject data = obj.optJSONObject("data");
        if (data.optInt("result", -1) == 1) {
            chatMessage.isFault = false;//消息重试成功
            int modifyIndex = chatUser.mMsgList.indexOf(chatMessage);
            chatUser.mMsgList.set(modifyIndex, chatMessage);
            ApplicationUtil.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    saveChatTargetAgain();
                }
            });
            refreshMessageList();
        } else {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Handles the reply from onResume's my_info request. Result 2 shows the account dialog; any
     * other result reads data.msg.chat_coin for the coin label.
     */
    private void handleMyInfoResult(boolean result, JSONObject obj) {
        AppLog.e("aaa", "MY_INFO:" + obj);
        if (!result) {
            return;
        }
        if (obj.optInt("code") != 200) {
            return;
        }
        JSONObject data = obj.optJSONObject("data");
        if (data.optInt("result") == 2) {
            AppSys.getInstance().showAccountDialog();
        } else {
            JSONObject msgJo = data.optJSONObject("msg");
            int chatCoin = msgJo.optInt("chat_coin");
            showChatCoin(chatCoin);
        }
    }

    /**
     * Adds the matchmaker's broadcast message only when its version is newer than the stored one.
     * Example: local 3 and server 5 store 5 and add the message; local 5 and server 5 return
     * without changes.
     */
    private void handleMatchMakerVersionResult(boolean result, JSONObject object) {
        if (result && object.optInt("code", -1) == 200) {
            int localVersion = AppUser.getInstance().getLocalMatchMakerMsgVersionNum();
            try {
                JSONObject data = object.getJSONObject("data");
                int msgVersion = data.optInt("msg_version");
                if (localVersion >= msgVersion) {
                    return;
                }
                // The new version is stored before the message is read, so if "message" is missing
                // the version still advances and this message will not be offered again.
                AppUser.getInstance().setLocalMatchMakerMsgVersionNum(msgVersion);
                String content = data.getString("message");
                ChatMessage chatMessage = new ChatMessage(chatUser.mId);
                chatMessage.mContent = content;
                chatMessage.mTime = System.currentTimeMillis();
                // Checked before the add: the first message saves the whole target, later ones
                // update only the last message.
                boolean isFirstMessage = chatUser.mMsgList.size() == 0;
                chatUser.mMsgList.add(chatMessage);
                refreshMessageList();
                if (isFirstMessage) {
                    saveAllMessages(AppUser.getInstance().getUser().getId(), chatUser);
                } else {
                    saveLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stored matchmaker message version so the help endpoint can answer with a newer
     * message; handleMatchMakerVersionResult compares the versions again on the reply.
     */
    private void requestMatchMakerMsg() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", "1");
        params.put("msg_version", "" + AppUser.getInstance().getLocalMatchMakerMsgVersionNum());
        AppAsyncHttpHelper.httpsGet("/app/mailbox/help.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject object) {
                handleMatchMakerVersionResult(result, object);
            }
        });
    }

    /**
     * Shows the record button. The text field is made non-focusable, so the keyboard cannot come
     * back while voice mode is active.
     */
    private void showVoiceInput(View view) {
        talkMsgButton.setImageResource(R.drawable.vnmimg_input_msg);
        recordButton.setVisibility(View.VISIBLE);
        inputEdit.setFocusable(false);
        hideKeyboard(view);
    }

    private void hideVoiceInput(View view) {
        talkMsgButton.setImageResource(R.drawable.cjk_img_talk_msg);
        recordButton.setVisibility(View.GONE);
        inputEdit.setFocusable(false);
        hideKeyboard(view);
    }

    /**
     * Hides the record button and gives the text field focus. toggleSoftInput flips the keyboard
     * state, so it opens the keyboard only when it is currently hidden.
     */
    private void showTextInput(View view) {
        talkMsgButton.setImageResource(R.drawable.cjk_img_talk_msg);
        recordButton.setVisibility(View.GONE);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the bottom tab and arms both overlays with this click listener, so a tap on the list
     * or the bottom bar closes the tab again.
     */
    private void showBottomTab() {
        plusButton.setImageResource(R.drawable.sy_img_minus);
        bottomTabLayout.setVisibility(View.VISIBLE);
        listOverlayView.setOnClickListener(this);
        bottomOverlayView.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = bottomOverlayView.getLayoutParams();
        // The bottom overlay copies the bottom bar's current height, so it covers exactly that
        // bar; the bar must already be laid out, or the height is 0.
        layoutParams.height = bottomLayout.getHeight();
        bottomOverlayView.setLayoutParams(layoutParams);
        listOverlayView.setVisibility(View.VISIBLE);
        bottomOverlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the tab and disarms the overlays. It also makes the text field focusable again,
     * undoing the non-focusable state set by the voice-mode methods.
     */
    private void hideBottomTab() {
        plusButton.setImageResource(R.drawable.cjk_img_plus);
        bottomTabLayout.setVisibility(View.GONE);
        listOverlayView.setOnClickListener(null);
        bottomOverlayView.setOnClickListener(null);
        listOverlayView.setVisibility(View.GONE);
        bottomOverlayView.setVisibility(View.GONE);

        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
    }

    private boolean isRecordButtonVisible() {
        return recordButton.getVisibility() == View.VISIBLE;
    }

    private boolean isBottomTabVisible() {
        return bottomTabLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-arms the send button 500 ms after a tap, ending the double-tap lock set in onClick.
     */
    private void restoreSendButton() {
        sendButton.setOnClickListener(this);
    }

    /**
     * 匹配小助手不显示礼物入口，客服不显示底部输入栏和礼物入口
     */
    private void applyTargetRestrictions() {
        // Only hides: the matchmaker loses the gift entry, and the customer loses both the bottom
        // bar and the gift entry. It never shows anything again, so updateBottomVisibility is what
        // makes them visible.
        if (isMatchmaker) {
            presentButton.setVisibility(View.GONE);
            return;
        }
        if (isCustomer) {
            bottomLayout.setVisibility(View.GONE);
            presentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Target -4 has no gift entry or bottom bar; every other target has both shown. It runs once
     * in initChatData, before the restrictions are applied on resume.
     */
    private void updateBottomVisibility() {
        if (chatUser.mId == -4) {
            presentButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            presentButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The report button is hidden for the customer, the matchmaker and target -4. For others, a
     * VIP user with the after-VIP config flag also has it hidden; otherwise it follows the tipoff
     * show flag.
     */
    private void updateReportButton() {
        if (!isCustomer && !isMatchmaker && chatUser.mId != -4) {
            if (AppSys.getInstance().getUserConfigManager().getTipoffAfterVipShow()
                    && AppUser.getInstance().getUser().isVip()) {
                hideReportButton();
            } else if (AppSys.getInstance().getUserConfigManager().getTipoffShow()) {
                showReportButton();
            } else {
                hideReportButton();
            }
        } else {
            hideReportButton();
        }
    }

    /**
     * Shows the header's confirm text as the report entry.
     */
    private void showReportButton() {
        TextView confirmView = (TextView) findViewById(R.id.header_tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText("举报");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * INVISIBLE keeps the header layout stable where GONE would shift the other header views.
     */
    private void hideReportButton() {
        ((TextView) findViewById(R.id.header_tv_confirm)).setVisibility(View.INVISIBLE);
    }

    /**
     * Styles the status bar and then grows the header by the status bar height, so the header
     * content sits below the bar.
     */
    private void initStatusBar() {
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
        // 20 dp is the fallback when the system status_bar_height dimen cannot be found.
        int statusBarHeight = ApplicationUtil.dip2px(20.0F);
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header becomes 46 dp plus the bar, with the bar height as top padding. Example: a 72
        // px bar at density 3 gives 138 + 72 = 210 px.
        layoutParams.height = ApplicationUtil.dip2px(46.0F) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Creates a new dialog for each recording and stores its views in fields. onRecordCancelable
     * and onRecordStop switch the volume, cancel and too-short layouts through those fields.
     */
    private void showVoiceDialog() {
        AppLog.e("***", "record showVoiceDialog");
        voiceDialog = new Dialog(this, R.style.DialogThemeNoDim);
        voiceDialog.setContentView(R.layout.dialog_voice);
        voiceVolumeImage = voiceDialog.findViewById(R.id.img_dialog_voice_volume);
        voiceVolumeLayout = voiceDialog.findViewById(R.id.ll_voice_volume);
        voiceCancelLayout = voiceDialog.findViewById(R.id.ll_voice_cancel);
        voiceTooShortLayout = voiceDialog.findViewById(R.id.ll_voice_too_short_warn);
        voiceDialog.show();
    }

    /**
     * Returns true only when recording has started. On any failure the recorder is released and
     * cleared, the permission dialog is shown, and recordStartTime and the dialog are left
     * untouched.
     */
    private boolean initRecorder() {
        AppLog.e("***", "record initRecorder");
        try {
            //创建录音机
            recorder = new MediaRecorder();
            // The file path is created before configuration because setOutputFile needs it.
            voiceFilePath = createVoiceFile();
            //设置输入和输出格式
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder requires this order: source, then format, then encoder, then output
            // file, then prepare, then start; a different order throws IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //设置录音保存到文件
            recorder.setOutputFile(voiceFilePath);
            // 准备开始录制
            AppLog.e("***", "record initRecorder prepare start");
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            showPermissionDialog("在设置-应用-" + AppUtil.getAppName(getApplicationContext()) + "权限中开启【麦克风】和【存储】权限，才可正常使用语言聊天功能哦!");
            return false;
        }
        // The start time is taken after start() succeeds, so the measured length excludes the
        // setup time.
        recordStartTime = System.currentTimeMillis();
        showVoiceDialog();
        return true;
    }

    /**
     * On MIUI the settings path in the text is rewritten to that system's menu names. Choosing the
     * second item opens openAppSettings.
     */
    private void showPermissionDialog(String tips) {
        String message = RomCheckUtil.isMIUI()
                ? tips.replace("应用", "授权管理-应用授权管理-应用管理").replace("-权限中", "中")
                : tips;
        new ThemeDialog(this).setMessageTips(message).setItems(new String[]{"忽略", "去设置"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            openAppSettings();
                        }
                    }
                }).show();
    }

    /**
     * The second item opens the membership page with an empty bundle; the first only closes the
     * dialog.
     */
    private void showRealNameDialog(String tips) {
        new ThemeDialog(this).setMessageTips(tips).setItems(new String[]{"取消", "我要认证"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            Bundle bundle = new Bundle();
                            ApplicationUtil.jumpToActivity(LdpZChatActivity.this, LdpZMembershipActivity.class, bundle);
                        }
                    }
                }).show();
    }

    /**
     * The second item opens the main activity flagged isFromChatActivity and finishes this chat.
     */
    private void showAnchorNotVerifiedDialog() {
        new ThemeDialog(this)
                .setMessageTips("对方还没通过认证，无法向她发起通话！视频语音广场有一大波妹子正在等您来撩~")
                .setItems(new String[]{"取消", "马上前往"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            Intent intent = new Intent(LdpZChatActivity.this, LdpZMainActivity.class);
                            intent.putExtra("isFromChatActivity", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Shared by the camera flow, cropping and avatar upload. takePhoto sets it, the result for
     * request 41 replaces it with the compressed image, and the avatar path deletes the crop
     * behind it after upload.
     */
    private Uri imageUri;

    /**
     * 更新麦克风缓冲的音量，UI显示评级。
     */
    private void updateVoiceVolume() {
        // getMaxAmplitude returns the peak since the previous call, so each 100 ms sample shows
        // that window's peak. Seven bands map to seven images. Example: 2500 falls in [1800, 3000)
        // and shows image 4.
        int voiceValue = recorder.getMaxAmplitude();
        AppLog.e("***", "record voiceValue: " + voiceValue);
        if (voiceValue < 600) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_1);
        } else if (voiceValue >= 600 && voiceValue < 1200) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_2);
        } else if (voiceValue >= 1200 && voiceValue < 1800) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_3);
        } else if (voiceValue >= 1800 && voiceValue < 3000) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_4);
        } else if (voiceValue >= 3000 && voiceValue < 6000) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_5);
        } else if (voiceValue >= 6000 && voiceValue < 9000) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_6);
        } else if (voiceValue >= 9000) {
            voiceVolumeImage.setImageResource(R.drawable.sy_voice_volume_7);
        }
    }

    private String createVoiceFile() throws IOException {
        // Names the file by the current millisecond under the voice folder, creating the folder
        // when missing. The result of mkdirs is not checked; a missing folder only fails later in
        // prepare().
        String rootPath = Constants.LOCAL_VOICE_PREFIX;
        String filePath = rootPath + System.currentTimeMillis() + ".amr";
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        AppLog.e("***", "record filePath: " + filePath);
        return filePath;
    }

    @Override
    public void onRecordStart() {
        // Asks for microphone and storage permission. The granted and denied callbacks both try to
        // record, so on denial initRecorder's failure path shows the permission dialog.
        AndPermission.with(this).runtime()
                .permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startVoiceRecording();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startVoiceRecording();
                    }
                })
                .start();
    }

    /**
     * Starts volume sampling only when the recorder started; otherwise getMaxAmplitude would be
     * called on a null recorder.
     */
    private void startVoiceRecording() {
        if (initRecorder()) { // 开启语音录制
            startAmplitudeSampling(); // 开启麦克风音量采样
        }
    }

    /**
     * Label under the record button. The recording callbacks update its text through the cancel,
     * stop and too-short states.
     */
    private TextView talkTipsView;

    /**
     * Samples every 100 ms by reposting itself. Only removeCallbacksAndMessages in onRecordStop
     * ends the loop, so each started recording must end in onRecordStop.
     */
    private void startAmplitudeSampling() {
        voiceHandler.post(new Runnable() {
            @Override
            public void run() {
                updateVoiceVolume();
                AppLog.e("***", "record amplitudeSample");
                voiceHandler.postDelayed(this, 100);
            }
        });
    }

    @Override
    public void onRecordCancelable(boolean canceled) {
        // The button reports the cancel state on each move; repeated equal values return early, so
        // the dialog is updated only on a change.
        if (isRecordCanceled == canceled) { // 避免重复刷新
            AppLog.e("***", "onRecordCancelable mIsRecordCanceled == canceled: " + canceled);
            return;
        }
        isRecordCanceled = canceled;
        AppLog.e("***", "record onRecordCancelable canceled: " + canceled);
        // The dialog views are null until the first showVoiceDialog, so events before any
        // recording has started change only the flag.
        if (voiceCancelLayout != null && voiceVolumeLayout != null && voiceTooShortLayout != null & talkTipsView != null) {
            if (isRecordCanceled) {
                voiceCancelLayout.setVisibility(View.VISIBLE);
                voiceVolumeLayout.setVisibility(View.INVISIBLE);
                voiceTooShortLayout.setVisibility(View.INVISIBLE);
                talkTipsView.setText("松开手指，取消发送");
            } else {
                voiceVolumeLayout.setVisibility(View.VISIBLE);
                voiceCancelLayout.setVisibility(View.INVISIBLE);
                voiceTooShortLayout.setVisibility(View.INVISIBLE);
                talkTipsView.setText("松开 结束");
            }
        }
    }

    @Override
    public void onRecordStop() {
        // Stops and releases the recorder, then decides by whole seconds: 0 is too short,
        // otherwise the file is deleted or uploaded. Example: 1800 ms gives 1 second and is sent,
        // while 900 ms gives 0 and shows the too-short warning.
        AppLog.e("***", "record onRecordStop");
        try {
            if (recorder != null) {
                // stop() can throw RuntimeException when it is called too soon after start(). That
                // exception is caught here, so the recorder is still released and the remaining
                // steps still run.
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                AppLog.e("***", "record onRecordStop stop release");
            }
            long recordEndTime = System.currentTimeMillis();
            // Integer division drops the remainder, so 1999 ms counts as 1 second.
            long time = (recordEndTime - recordStartTime) / 1000;
            // The too-short branch shows the warning, stops sampling and dismisses the dialog 300
            // ms later. It does not reset isRecordCanceled or delete the file.
            if (time < 1) { // 录音时间太短
                voiceTooShortLayout.setVisibility(View.VISIBLE);
                voiceCancelLayout.setVisibility(View.INVISIBLE);
                voiceVolumeLayout.setVisibility(View.INVISIBLE);
                talkTipsView.setText("按住说话");
                voiceHandler.removeCallbacksAndMessages(null);
                voiceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceDialog != null)
                            voiceDialog.dismiss();
                        AppLog.e("***", "record postDelayed dismiss");
                    }
                }, 300);
            } else {
                // A cancelled recording resets the flag and deletes its file, so nothing is
                // uploaded.
                if (isRecordCanceled) { // 若已标志取消发送，则不发送录音
                    isRecordCanceled = false;
                    new File(voiceFilePath).delete(); // 删除取消发送的临时文件
                    AppLog.e("***", "record mIsRecordCanceled true delete");
                } else { // 发送语音
                    // recorder is null only when the last initRecorder failed; release() above
                    // does not null it, so a recording that started still uploads.
                    if (recorder != null) {
                        AppLog.e("***", "record mIsRecordCanceled false sendVoiceMsg");
                        uploadVoice(time);
                    }
                }
                talkTipsView.setText("按住 说话");
                if (voiceDialog != null)
                    voiceDialog.dismiss();
                voiceHandler.removeCallbacksAndMessages(null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called as the time limit counts down; it writes the remaining time into the dialog only
     * while the dialog is showing.
     */
    @Override
    public void onRecordTimeout(long remainingTime) { // 剩余时间变化时回调
        if (voiceDialog != null && voiceDialog.isShowing()) {
            TextView timeTips = (TextView) voiceDialog.findViewById(R.id.tv_time_txt);
            timeTips.setText("剩余时间：" + remainingTime);
        }
    }

    /**
     * 点击按钮打开相机 调用系统相机拍照
     */
    private void takePhoto() {
        // Only proceeds when some app handles image capture and the target file could be created.
        // On API 24 and above the file is shared through this app's FileProvider; older versions
        // pass a file URI. The result arrives as request code 41.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            cameraImageFile = ImageHelper.createOriginalImageFile();
            if (cameraImageFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraImageFile);
                } else {
                    imageUri = Uri.fromFile(cameraImageFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 41);
            }
        }
    }

    public void requestCameraPermissionForCameraPicMsg() {
        // Takes the photo only after camera and storage permission are granted; denial does
        // nothing.
        AndPermission.with(this).runtime()
                .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        takePhoto();
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).start();
    }

    /**
     * 调用Galley获取图片
     */
    private void pickImage() {
        // Picks from the external image store; the result arrives as request code 48.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 48);
    }

    public void requestWritePermissionForGalleryPicMsg() {
        AndPermission.with(this).runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        pickImage();
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).start();
    }

    /**
     * Offers to send the gift a message asks for. Action 0 sends it with the callback and message
     * id; any other action dismisses photoTipDialog.
     */
    public void showPhotoTipDialog(Present present, UserChatAdapter.ISendResentSuccess sendResentSuccess, int messageId) {
        final ChatPhotoDialog photoDialog = new ChatPhotoDialog(this).setActionClickListener(new ChatPhotoDialog.IActionClickListener() {
            @Override
            public void onActionClick(int type) {
                if (type == 0) {
                    sendPresent(present, sendResentSuccess, messageId);
                } else {
                    photoTipDialog.dismiss();
                }
            }
        });
        photoDialog.show();
        photoDialog.setPresentIcon(present.getImg());
        photoDialog.setPresentNum(present.getCount());
    }

    public void showAVItemDialog() {
        AVideo video = buildAVideo();
        if (!isCustomer && !isMatchmaker) {
            // When the target has neither price set, no call menu is shown: male users get the
            // not-verified dialog and others the real-name dialog. Customer and matchmaker chats
            // never show the menu.
            if (video.getAudioPrice() == 0 && video.getVideoPrice() == 0) {
                if (AppUser.getInstance().getUser().getSex() == User.MALE) {
                    showAnchorNotVerifiedDialog();
                } else {
                    showRealNameDialog("您还没有通过认证，无法向对方发起视频/语音通话");
                }
            } else {
                AVItemDialog.newInstance(video, avItemSelectedListener).show(getSupportFragmentManager(), "ITEM");
            }
        }
    }

    private void showPhotoPicker(boolean isReal) {
        AppLog.e("aaa", "takeRealPicture");
        // Set before the picker opens, so the later upload in TokenListener reads this choice.
        photoType = isReal ? 1 : 0;
        PhotoDialog confirmDialog = new PhotoDialog(this);
        confirmDialog.setTitle("选择图片")
                .setItems(new String[]{"拍照", "相册"})
                .setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 0) {
                            requestCameraPermissionForCameraPicMsg();
                        } else {
                            requestWritePermissionForGalleryPicMsg();
                        }
                    }
                })
                .show();
    }

    private String getImagePath(Uri uri) {
        // managedQuery returns a cursor tied to the activity's lifecycle. Only the first row's
        // DATA column is read. A null cursor or a missing column yields "", which the gallery
        // branch treats as failure.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return "";
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1) {
            return "";
        }
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The full-size camera output. Request 41 compresses it by its absolute path.
     */
    private File cameraImageFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 50 and 51 follow calls, 52 shows a busy toast, 41 and 48 upload pictures,
        // 40 adds a call-state line, 37 reapplies restrictions, 18 starts a crop and 19 uploads
        // the cropped avatar.
        switch (requestCode) {
            case 50: // 视频通话
                // A guide is shown only when the call page returned OK with guide true and a
                // non-empty desc; a desc containing "下线" selects the offline guide.
                if (resultCode == RESULT_OK && data != null) {
                    boolean guide = data.getBooleanExtra("guide", false);
                    if (guide) {
                        String desc = data.getStringExtra("desc");
                        if (!TextUtils.isEmpty(desc))
                            showGuide(1, desc.contains("下线"));
                    }
                }
                break;
            case 51: // 语音通话
                if (resultCode == RESULT_OK && data != null) {
                    boolean guide = data.getBooleanExtra("guide", false);
                    if (guide) {
                        String desc = data.getStringExtra("desc");
                        if (!TextUtils.isEmpty(desc))
                            showGuide(2, desc.contains("下线"));
                    }
                }
                break;
            case 52:
                if (resultCode == RESULT_OK && data != null) {
                    boolean guide = data.getBooleanExtra("guide", false);
                    if (guide) {
                        ApplicationUtil.showToast(getApplicationContext(), "不好意思，妹子已经在通话了哦！");
                    }
                }
                break;
            case 41: // 拍照
                if (resultCode == RESULT_OK && imageUri != null) {
                    // The compressed copy replaces imageUri before upload, so the uploaded file is
                    // the compressed one.
                    imageUri = ImageHelper.compressOriginalImage(Uri.parse(cameraImageFile.getAbsolutePath()));
                    uploadChatImage(imageUri);
                    refreshMessageList();
                }
                break;
            case 48: // 相册
                // An empty path from getImagePath shows a toast and returns before the list
                // refresh.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri mImageUri = ApplicationUtil.getUri(this, data);
                        String path = getImagePath(mImageUri);
                        if (path == null || "".equals(path)) {
                            ApplicationUtil.showToast(this, "图片获取发生未知异常,请重新操作!");
                            return;
                        }
                        uploadChatImage(ImageHelper.compressOriginalImage(Uri.parse(path)));
                    }
                    refreshMessageList();
                }
                break;
            // The returned videoStateDesc becomes an outgoing content type 4 line.
            case 40:
                if (resultCode == RESULT_OK && data != null) {
                    addVideoStateMessage(data.getStringExtra("videoStateDesc"));
                }
                break;
            // Request 37 closes the photo tip dialog and reapplies the restrictions, whatever the
            // result code.
            case 37:
                if (photoTipDialog != null) {
                    photoTipDialog.dismiss();
                }
                applyTargetRestrictions();
                break;
            // The crop wrote to imageUri, so that URI is uploaded as the new avatar.
            case 19: { // 裁剪完成
                if (resultCode == RESULT_OK) {
                    uploadHeadImage(imageUri);
                }
                break;
            }
            case 18: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri sourceUri = ApplicationUtil.getUri(this, data);
                        if (sourceUri != null) {
                            // A picked image is cropped to 600 × 600, and its result comes back as
                            // request 19.
                            cropImage(sourceUri, 600, 600, 19);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void uploadHeadImage(Uri imageUri) {
        if (imageUri == null) {
            ApplicationUtil.showToast(this, "系统发生了未知错误");
            return;
        }
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    // Uploads the local file path, then posts the returned URL to the user upload
                    // endpoint; handleAvatarUploadResult handles the reply.
                    QiNiuManager.getInstance().uploadHead(token, "headImg", imageUri.getPath(), new QiNiuManager.UploadCallBack() {

                        // An upload failure leaves the loading dialog showing, since this callback
                        // does nothing.
                        @Override
                        public void uploadFail(int code, String message) {
                        }

                        @Override
                        public void uploadSuccess(String url) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            params.put("uid", "" + AppUser.getInstance().getUser().getId());
                            params.put("session_id", PayConfig.getSESSION_ID());
                            params.put("image_url", url);
                            AppAsyncHttpHelper.httpsPost("/app/user/upload.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                @Override
                                public void onHttpListener(boolean result, JSONObject object) {
                                    handleAvatarUploadResult(result, object);
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog and hands the URI to TokenListener, which uploads the image and
     * sends the picture message.
     */
    private void uploadChatImage(Uri uri) {
        ApplicationUtil.createLoadingDialog(this).show();
        QiNiuManager.getInstance().token(this, new TokenListener(this, uri));
    }

    /**
     * A successful balance change reapplies the restrictions and redraws the list; a failed one is
     * ignored.
     */
    @Override
    public void onMoneyChanged(boolean result, String message) {
        if (result) {
            applyTargetRestrictions();
            refreshMessageList();
        }
    }

    /**
     * Adds a watcher whose onTextChanged feeds the typing-notice throttle. It is added only for
     * ordinary targets, in initViews.
     */
    private void addInputWatcher() {
        if (inputEdit != null) {
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onInputChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
    }

    /**
     * The first change opens a 3-second window and posts one typing notice at its end; further
     * changes inside the window are absorbed.
     */
    private void onInputChanged() {
        if (inputEdit != null && canSendInputing) {
            canSendInputing = false;
            inputEdit.postDelayed(inputingRunnable, 3000);
        }
    }

    /**
     * Raises the target's keep level in the main activity's chat list (initChatData passes 2). The
     * async update runs only when setKeepLevel reports a change.
     */
    private void setKeepLevel(ChatUser target, int keepLevel) {
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }
        ChatUser chatTarget = mainActivity.getChatManager().getChatTarget(target.mId);
        if (chatTarget == null) {
            return;
        }
        if (chatTarget.setKeepLevel(keepLevel)) {
            AppSys.getInstance().getMainActivity().getChatManager().asyncUpdateTargetChatStatus(chatTarget);
        }
    }

    /**
     * After the adapter sends a picture, it hides the empty-list hint once messages exist and
     * jumps to the newest row.
     */
    @Override
    public void sendPicCallBack() {
        needVipTipsView.setVisibility(chatUser.mMsgList.size() > 0 ? View.GONE : View.VISIBLE);
        scrollToBottom();
    }

    /**
     * Stops voice playback first. While AppSys is finishing all activities it just finishes;
     * otherwise it either reopens the main activity for a notification launch or sets a result
     * carrying the target id and back2Mail for the caller.
     */
    @Override
    public void finish() {
        if (chatAdapter != null)
            chatAdapter.stopPlayVoice();
        // Global shutdown skips the navigation and result so nothing is started while everything
        // closes.
        if (AppSys.getInstance().isFinishingAllActivity()) {
            super.finish();
            return;
        }
        // A notification launch has no caller waiting for a result, so the main activity is
        // started with the target id instead.
        if (fromNotification) {
            // 从通知栏点击进来，返回主页面
            Intent intent = new Intent(this, LdpZMainActivity.class);
            intent.putExtra("chatTargetId", chatUser.mId);
            intent.putExtra("fromNotification", fromNotification);
            startActivity(intent);
        } else {
            // The caller receives the target id and back2Mail with RESULT_OK.
            Intent data = new Intent();
            data.putExtra("chatTargetId", chatUser.mId);
            data.putExtra("back2Mail", back2Mail);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (presentPanel != null && isPresentPanelShown) {
            presentPanel.hidePanel();
        } else if (chatAdapter != null) {
            // The adapter's watcher handles back first and returns true when it consumed it; only
            // otherwise does the activity close.
            if (!chatAdapter.mWatcher.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from AppSys, stops the scroll alarm, clears every pending typing callback,
        // cancels the trumpet handler and unregisters the gift receiver.
        AppSys.getInstance().setChatActivity(null);
        TimeTaskAlarmUtil.cancelScroll();
        if (typingHandler != null) {
            typingHandler.removeCallbacksAndMessages(null);
        }
        if (trumpetHandler != null) {
            trumpetHandler.sendEmptyMessage(TrumpetHandler.TRUMPET_CANCEL);
        }
        if (presentReceiver != null) {
            unregisterReceiver(presentReceiver);
            presentReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first so initChatData reads the new extras and rebuilds the chat for the
        // new target.
        initChatData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSys.getInstance().setChatActivity(this);
        // Each resume reapplies restrictions, report button state and the chatting flag, and
        // refreshes the coin count, balance and message list.
        applyTargetRestrictions();
        updateReportButton();
        setChattingTrue();
        refreshMyInfo();
        refreshGiftBalance();
        refreshMessageList();
    }

    /**
     * Clears the chatting flag that onResume set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setChattingFalse();
    }

    /**
     * Posts onto voiceHandler so it runs on the main thread from any caller. A pending post is
     * dropped if onRecordStop clears the handler first.
     */
    public void postRealTimeLock() {
        voiceHandler.post(new Runnable() {
            @Override
            public void run() {
                applyTargetRestrictions();
            }
        });
    }

    public void setFromNotVipGuideClick() {
    }

    public void setFromVipGuideClick() {
    }

    /**
     * 上传聊天图片后发送图片消息
     */
    static class TokenListener implements QiNiuManager.TokenCallBack {

        /**
         * Keeps a strong reference to the activity for the whole token, upload and send chain, and
         * reads chatUser and photoType from it when the upload finishes.
         */
        private final LdpZChatActivity activity;
        private final Uri uri;

        /**
         * The URI is captured when the chain starts; its path is used both for the upload and as
         * the stored message content.
         */
        TokenListener(LdpZChatActivity activity, Uri uri) {
            this.activity = activity;
            this.uri = uri;
        }

        @Override
        public void tokenSuccess(final String token) {
            // Uploads the picture by local path under "chat". A failed upload only dismisses the
            // loading dialog and adds nothing to the chat.
            QiNiuManager.getInstance().uploadPic(token, "chat", uri
                    .getPath(), new QiNiuManager.UploadCallBack() {
                @Override
                public void uploadFail(int code, String message) {
                    ApplicationUtil.dismissLoadingDialog();
                }

                @Override
                public void uploadSuccess(String url) {
                    AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                    params.put("uid", "" + AppUser.getInstance().getUser().getId());
                    params.put("user_id", "" + activity.chatUser.mId);
                    params.put("session_id", PayConfig.getSESSION_ID());
                    params.put("content_type", "3");
                    params.put("charge_photo", "" + activity.photoType);
                    params.put("file_url", url);
                    AppAsyncHttpHelper.httpsPost("/app/mailbox/send_file_msg.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean result, JSONObject object) {
                            AppLog.e("aaa", "SEND_FILE_MESSAGE:" + object);
                            ApplicationUtil.dismissLoadingDialog();
                            if (!result) {
                                ApplicationUtil.showToast(activity, activity.getResources().getString(R.string.network_err));
                                return;
                            }
                            // A reply code other than 200 goes to the paywall handler, and no
                            // message is added.
                            if (object.optInt("code") != 200) {
                                activity.handleSendError(object);
                                return;
                            }
                            // With code 200 the picture message is added, marked sent, before the
                            // result value is checked, so the list shows it even when the result
                            // is not 1.
                            activity.addFileMessage(3, uri.getPath(), 0, false);
                            JSONObject data = object.optJSONObject("data");
                            // Balances and chat coin are updated only for result 1 with a msg
                            // object; refreshGiftBalance runs on every code-200 reply.
                            if (data.optInt("result") == 1
                                    && data.optJSONObject("msg") != null) {
                                JSONObject msg = data.optJSONObject("msg");
                                AppUser.getInstance().getUser().setGiftCount(msg.optInt("gift_count"));
                                AppUser.getInstance().getUser().setStampCount(msg.optInt("chat_key"));
                                AppUser.getInstance().saveUser();
                                int chatCoin = msg.optInt("chat_coin");
                                activity.showChatCoin(chatCoin);
                            }
                            activity.refreshGiftBalance();
                        }
                    });
                }
            });
        }

    }

}
