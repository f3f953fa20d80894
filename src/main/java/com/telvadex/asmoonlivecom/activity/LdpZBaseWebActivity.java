/*
 * Hosts a web page in a ProgressWebView built at runtime and links it to native features: gifting,
 * a game chat overlay and membership purchase. onCreate binds the views, configures the WebView
 * and its client, and registers JsBridge under the name "android". It then calls initData, which
 * appends the user's uid, sex, version code, session id and channel to the LINK extra, loads the
 * page, registers with EventBus and attaches keyboard handling; onDestroy undoes these
 * registrations and, for game links, leaves the game over WebSocketUtil. Non-http links clicked in
 * the page are read as JSON commands by handleJumpLink, which can open a profile, close the page
 * or open the gift panel for a target user. The page sends messages to the app through
 * JsBridge.JsCallSDK, and the app answers through sendDataToJs, fed by the GoldEvent and
 * WebViewEvent subscribers.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.GameChatAdapter;
import com.telvadex.asmoonlivecom.adatper.UserChatAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.GameChat;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.events.GoldEvent;
import com.telvadex.asmoonlivecom.bean.events.WebViewEvent;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.dialog.GameHelpDialog;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.receiver.PresentReceiver;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.Properties;
import com.telvadex.asmoonlivecom.util.SVGAUtils;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.telvadex.asmoonlivecom.widget.NoticeView;
import com.telvadex.asmoonlivecom.widget.ProgressWebView;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGAImageView;
import com.qiniu.android.utils.StringUtils;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gift panel's action callbacks and the keyboard listener, so this one activity
 * reacts to panel show and hide, gift picks, charge requests and keyboard visibility changes.
 */
public class LdpZBaseWebActivity extends LdpZBaseActivity implements View.OnClickListener,PresentPanel.onActionListener, KeyboardUtil.OnKeyboardShowingListener {

    /**
     * The fromType value passed to start(); startNoticeAnim runs only when fromType equals this.
     */
    public static final int FROM_GAME = 1;

    //web
    protected ProgressWebView mWebView;
    /**
     * Starts as the LINK extra; after initData it holds the full URL with the appended query
     * parameters, and the later "game" substring checks run against this expanded value.
     */
    private String linkUrl;
    /**
     * Set from the isHide extra; when true the back button is hidden and onBackPressed does
     * nothing, so the page can only be left by its own commands or the game close button.
     */
    private boolean isHidden;
    private View statusBarView;
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private ImageView gameCloseButton;
    private LinearLayout gameChatLayout;
    private LinearLayout replyLayout;
    private ListView gameChatList;
    private LinearLayout replyContentLayout;
    private EditText replyInput;
    private View bottomGapView;
    private FrameLayout webViewContainer;
    //礼物
    private PresentPanel presentPanel;
    private KPSwitchPanelLinearLayout panelLayout;
    private PresentAdapter presentAdapter;
    /**
     * Tracks the present panel's visibility: onShowStart sets it and onHideEnd clears it.
     * togglePresentPanel relies on it to choose between show and hide.
     */
    private boolean isPanelShowing;
    private SVGAImageView superGiftView;
    private PresentReceiver presentReceiver;
    /**
     * Target user's id as a decimal string, set by a type 3 jump link and passed to
     * Integer.parseInt wherever it is used; while it is empty the present receiver ignores
     * broadcasts.
     */
    private String senderUid;
    private String senderNickname;
    private String senderHeadImage;
    /**
     * Set before the send_gift request and cleared in its callback, so a second tap while the
     * request is in flight is dropped.
     */
    private boolean isSendingGift = false;
    private NoticeView noticeView;
    /**
     * Read from the fromType extra in onCreate; 0 when absent.
     */
    private int fromType;
    //游戏聊天
    private String gameId;
    /**
     * Pixel height derived from the page's gameInfo message; written in JsCallSDK and read in the
     * runnable it posts to the UI thread.
     */
    private int gameChatHeight;
    /**
     * Backing list for the game chat view. updateWebView appends entries even before the adapter
     * exists, so they appear once gameInfo creates the adapter.
     */
    private List<GameChat> gameChats = new ArrayList<>();
    private GameChatAdapter gameChatAdapter;


    /**
     * Hides the soft keyboard for the given view's window and also collapses the reply bar; used
     * after sending and by the hide overlay.
     */
    private void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
        }
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * Routes keyboard visibility changes to onKeyboardShowing and hands panelLayout and replyInput
     * to the KPSwitch conflict helper. Both views must already be bound, which is why this runs
     * from initData after onCreate finds them.
     */
    public void attachKeyboard() {
        KeyboardUtil.attach(this, panelLayout, this);
        KPSwitchConflictUtil.attach(panelLayout, null, replyInput);
    }

    /**
     * Handles the gift broadcasts registered in onCreate. The animation plays only when the
     * present's sender id equals the current target: with senderUid "42" and
     * present.getSenderUid() 42 it plays. A null present or an empty target skips it.
     */
    private PresentReceiver.OnReceiveListener presentReceiveListener = new PresentReceiver.OnReceiveListener() {
        @Override
        public void onReceive(int id, Present present) {
            if (present == null || TextUtils.isEmpty(senderUid))
                return;
            if (present.getSenderUid() == Integer.parseInt(senderUid)) {
                SVGAUtils.getInstance().addGiftData(present, superGiftView, LdpZBaseWebActivity.this);
            }
        }
    };


    private boolean isLocalLink(String url) {
        return !url.startsWith("http://") && !url.startsWith("https://");
    }


    /**
     * Records a sent gift as the latest chat message with the target user, marked as the user's
     * own and timestamped now, with content type 6 as used here for gifts. It then asks the main
     * activity, when one exists, to reload its chat data so the entry shows.
     */
    private void saveGiftChatMessage(String content, String uid, String image, String nickname) {
        ChatMessage message = new ChatMessage(Integer.parseInt(senderUid));
        message.mContent = content;
        message.mContentType = 6;
        message.mVoiceTime = 0;
        message.mPhotoType = 0;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = true;

        ChatUser chatUser = new ChatUser();
        chatUser.mId = Integer.parseInt(uid);
        chatUser.mHeadImageUrl = image;
        chatUser.mNickname = nickname;
        chatUser.mMsgList.add(message);

        // Stored under the logged-in user's id, against the target ChatUser built above.
        DaoUtils.getChatTargetManager().saveTargetLastMessage2(AppUser.getInstance().getUser().getId(), chatUser, message);
        if (AppSys.getInstance().getMainActivity() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().loadChatData(false);
        }
    }

    private void handleJumpLink(String url) {
        AppLog.e("aaa", "link:" + url);
        String linkJson = url.replace("jumpother://", "");
        String nickname = "";
        String head_image = "";
        if (TextUtils.isEmpty(linkJson))
            return;
        try {
            JSONObject jsonObject = new JSONObject(linkJson);
            int type = jsonObject.getInt("type");
            JSONObject jsonData = jsonObject.optJSONObject("data");
            switch (type) {
                case 1:
                    if (AppUser.getInstance().getUser().getSex() == User.FEMALE)
                        return;
                    int uid = jsonData.getInt("uid");
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", "" + uid);
                    ApplicationUtil.jumpToActivity(this, LdpZUserDetailsActivity.class, bundle);
                    break;
                case 2:
                    if (jsonData.optInt("isClose") == 1)
                        finish();
                    break;
                case 3:
                    String userId = jsonData.optString("uid");
                    nickname = jsonData.optString("nickname");
                    // The nickname arrives URL-encoded, so it is decoded before it is used in gift
                    // chat messages.
                    nickname = Uri.decode(nickname);
                    head_image = jsonData.optString("head_image");
                    this.senderUid = userId;
                    this.senderNickname = nickname;
                    this.senderHeadImage = head_image;
                    // A null adapter means the gift list has not been loaded yet; in that case
                    // loadPresentList opens the panel itself once the list arrives.
                    if (presentAdapter == null) {
                        loadPresentList();
                    } else {
                        togglePresentPanel();
                    }
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the gift list behind a non-cancelable loading dialog, builds presentAdapter and
     * opens the panel. Success needs code 200, data.result 1 and a non-empty msg array. Users
     * whose sex value is 1 get initData; all others get female mode with the user config ratio.
     * Any other response ends in a toast of the server's desc field, and a network failure shows
     * the network error toast.
     */
    private void loadPresentList() {
        final CircleLoadingDialog dialog = new CircleLoadingDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        AppAsyncHttpHelper.httpsGet("/app/paycall/gift_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject response) {
                dialog.dismiss();
                if (!isSuccess) {
                    ApplicationUtil.showToast(LdpZBaseWebActivity.this, R.string.network_err);
                } else {
                    if (response.optInt("code") == 200) {
                        JSONObject dataResult = response.optJSONObject("data");
                        if (dataResult != null && dataResult.optInt("result") == 1) {
                            JSONArray array = dataResult.optJSONArray("msg");
                            if (array != null) {
                                List<Present> presents = parsePresents(array);
                                if (presents != null && presents.size() > 0) {
                                    presentAdapter = new PresentAdapter(LdpZBaseWebActivity.this, presents);
                                    if (AppUser.getInstance().getUser().getSex() == 1) {
                                        presentPanel.initData(presentAdapter);
                                    } else {
                                        presentPanel.setAdapter(presentAdapter, PresentPanel.UserMode.FEMALE, AppSys.getInstance().getUserConfigManager().getRatio(), "索要");
                                    }
                                    presentPanel.setOnItemClickListener(LdpZBaseWebActivity.this);
                                    togglePresentPanel();
                                    // Returning here skips the desc toast below, which every
                                    // unsuccessful server response reaches.
                                    return;
                                }
                            }
                        }
                    }
                    ApplicationUtil.showToast(LdpZBaseWebActivity.this, response.optString("desc"));
                }
            }
        });
    }

    /**
     * Builds one Present from each JSON object in the array, with id, name, price, image and
     * effect URL. Non-object entries are skipped, and missing fields take the optInt or optString
     * defaults of 0 or empty. Returns null only for a null array.
     */
    private List<Present> parsePresents(JSONArray array) {
        if (array != null) {
            int count = array.length();
            List<Present> presents = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject presentDetail = array.optJSONObject(i);
                if (presentDetail != null) {
                    Present data = new Present();
                    data.setId(presentDetail.optInt("id"));
                    data.setName(presentDetail.optString("name"));
                    data.setPrice(presentDetail.optInt("price"));
                    data.setImg(presentDetail.optString("img"));
                    data.setEffect_url(presentDetail.optString("effect_url"));
                    presents.add(data);
                }
            }
            return presents;
        }
        return null;
    }


    /**
     * Depends on isPanelShowing, which the panel's onShowStart and onHideEnd callbacks keep in
     * sync.
     */
    private void togglePresentPanel() {
        if (presentPanel != null) {
            if (isPanelShowing) {
                presentPanel.hidePanel();
            } else {
                presentPanel.showPanel();
            }
        }
    }

    /**
     * Puts fromType into the caller's bundle before attaching it, so the bundle passed in is
     * modified; initData reads LINK, TITLE and isHide from the same bundle.
     */
    public static void start(Context context, int fromType, Bundle bundle) {
        Intent intent = new Intent(context, LdpZBaseWebActivity.class);
        bundle.putInt("fromType", fromType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Steps back through WebView history first and closes the activity only when there is nothing
     * to go back to.
     */
    protected void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else
            finish();
    }

    /**
     * Runs at the end of onCreate and needs the WebView and the views already bound. Without
     * extras it returns before loading anything, registering with EventBus or attaching the
     * keyboard.
     */
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        linkUrl = bundle.getString("LINK");
        StringBuffer stringBuffer = new StringBuffer(linkUrl);
        // Any URL containing "game" is treated as a game page: the header is replaced by the close
        // button and the game id is extracted.
        if (linkUrl.contains("game")) {
            headerLayout.setVisibility(View.GONE);
            gameCloseButton.setVisibility(View.VISIBLE);
            StatusBarUtil.setStatusBarDarkMode(this);
            int gameIdIndex = linkUrl.indexOf("gameId=");
            if (gameIdIndex >= 0) {
                int gameIdEnd = linkUrl.indexOf('&', gameIdIndex + 7);
                gameId = linkUrl.substring(gameIdIndex + 7, gameIdEnd < 0 ? linkUrl.length() : gameIdEnd);
            }
            AppLog.e("aaa", "gameId:" + gameId);
        }
        // The separator depends on whether the original URL already has a query string: a?b=1
        // becomes a?b=1&uid=… and a becomes a?uid=…. All later parameters use &.
        if (linkUrl.contains("?")) {
            stringBuffer.append("&uid=").append(AppUser.getInstance().getUser().getId());
        } else {
            stringBuffer.append("?uid=").append(AppUser.getInstance().getUser().getId());
        }
        linkUrl = stringBuffer.append("&sex=").append(AppUser.getInstance().getUser().getSex())
                .append("&version_code=").append(AppUtil.getVersionCode(this))
                .append("&sessionId=").append(AppUser.getInstance().getUser().getSessionId())
                .append("&channel=").append(ChannelUtil.getInstance().getChannel())
                .toString();
        String title = bundle.getString("TITLE");
        isHidden = bundle.getBoolean("isHide", false);
        if (isHidden)
            backButton.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.header_tv_title)).setText(title);
        mWebView.loadUrl(linkUrl);
        // Registered here rather than in onCreate, so it happens only when extras exist; onDestroy
        // checks isRegistered before unregistering.
        EventBus.getDefault().register(this);
        attachKeyboard();
    }

    /**
     * onCreate tints the status bar with this value when it is nonzero and otherwise uses
     * setCustomStatusBar; because the method is public, subclasses can override it.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        if (isHidden)
            return;
        goBack();
    }

    /**
     * Charge action from the gift panel. Opens the membership page with argument 1 and the target
     * uid, or 0 when there is none, then hides an open panel and shows the main activity's bottom
     * tab.
     */
    @Override
    public void onCharge() {
        if (!TextUtils.isEmpty(senderUid)) {
            LdpZMembershipActivity.start(this, 1, Integer.parseInt(senderUid));
        } else {
            LdpZMembershipActivity.start(this, 1, 0);
        }
        if (presentPanel != null && isPanelShowing) {
            presentPanel.hidePanel();
            AppSys.getInstance().getMainActivity().showBottomTab();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_view_back:
                goBack();
                break;
            case R.id.iv_game_close:
                finish();
                break;
            case R.id.tv_input_chat:
                // Shows the keyboard through the conflict helper and reveals the reply bar that
                // holds the input.
                KPSwitchConflictUtil.showKeyboard(panelLayout, replyInput);
                replyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_send:
                String msgContent = replyInput.getText().toString().trim();
                // Sending needs both a game id and non-blank text; otherwise the tap is ignored
                // and the reply bar stays open.
                if ((TextUtils.isEmpty(gameId) || TextUtils.isEmpty(msgContent)))
                    return;
                WebSocketUtil.getInstance().sendMsgInGame(gameId, msgContent);
                replyInput.setText("");
                hideInput(v);
                break;
            case R.id.v_hide:
                hideInput(v);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        headerLayout = findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.web_view_back);
        gameCloseButton = (ImageView) findViewById(R.id.iv_game_close);
        gameChatLayout = (LinearLayout) findViewById(R.id.ll_game_chat);
        replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        gameChatList = (ListView) findViewById(R.id.lv_game_chat);
        replyContentLayout = (LinearLayout) findViewById(R.id.ll_reply_content);
        replyInput = (EditText) findViewById(R.id.et_reply_content);
        bottomGapView = findViewById(R.id.v_bottom_gap);
        panelLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_layout);
        webViewContainer = (FrameLayout) findViewById(R.id.fl_webview_container);
        presentPanel = (PresentPanel) findViewById(R.id.panel);
        superGiftView = (SVGAImageView) findViewById(R.id.svga_super_gift);
        noticeView = (NoticeView) findViewById(R.id.notice_view);
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        fromType = getIntent().getIntExtra("fromType", 0);
        // Falls back to 20dp when the system status_bar_height dimension is not found. The header
        // is then made tall enough for the status bar plus 46dp, with top padding so its content
        // sits below the status bar.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.height = statusBarHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(params);
        // The WebView is created in code and added to the container, so onDestroy has to detach it
        // from its parent before destroying it.
        mWebView = new ProgressWebView(this);
        webViewContainer.addView(mWebView);
        backButton.setOnClickListener(this);
        gameCloseButton.setOnClickListener(this);
        findViewById(R.id.tv_input_chat).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.v_hide).setOnClickListener(this);

        // 配置WebSettings
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);/* 将图片调整到适合WebView的大小 */
        mWebView.getSettings().setLoadWithOverviewMode(true);/* 缩放至屏幕的大小 */
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Replaces the whole default user agent with a fixed prefix plus the app version code.
        mWebView.getSettings().setUserAgentString("aym_" + Properties.VERSION_CODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources; the setting
            // exists only from Lollipop onward.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                url = url.trim();
                if (isLocalLink(url)) {
                    handleJumpLink(url);
                } else {
                    WebBackForwardList historyList = mWebView.copyBackForwardList();
                    WebHistoryItem historyItem = historyList.getCurrentItem();
                    if (null == historyItem || !url.equals(historyItem.getUrl())) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        // Page scripts reach JsBridge through window.android; the bridge is added here, before
        // initData makes the first loadUrl call.
        mWebView.addJavascriptInterface(new JsBridge(), "android");
        initData();
        // Listens for the gift broadcast action so that gifts sent to the current target are
        // animated here; unregistered in onDestroy.
        if (presentReceiver == null) {
            presentReceiver = new PresentReceiver();
            presentReceiver.setOnReceiveListener(presentReceiveListener);
            IntentFilter intentFilter = new IntentFilter("com.sercet.chat.present");
            registerReceiver(presentReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Blanks the page, clears history and cache, detaches and destroys the WebView, then nulls
        // the field so sendDataToJs does nothing for late events.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (presentReceiver != null) {
            unregisterReceiver(presentReceiver);
            presentReceiver = null;
        }
        // Leaves the game over the socket only for game pages from which an id was extracted.
        if (linkUrl.contains("game") && !TextUtils.isEmpty(gameId)) {
            WebSocketUtil.getInstance().exitGame(gameId);
        }

    }


    @Override
    public void onHideEnd() {
        isPanelShowing = false;
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        // Hiding the keyboard also hides the panel and collapses the reply bar, so the input never
        // stays visible without a keyboard.
        if (!isShowing) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
            replyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPresent(Present present) {
        if (present == null)
            return;
        // Only users whose sex value is 1 send gifts directly from the panel; for others the pick
        // does nothing here. No callback and no parent id are passed.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            sendPresent(present, null, 0);
        }
    }

    @Override
    public void onShowStart() {
        isPanelShowing = true;
    }

    /**
     * Calls the page's cc.send with the value as a single-quoted string literal. Backslashes are
     * doubled before quotes are escaped, so it's becomes it\'s; in the reverse order the backslash
     * added for the quote would be doubled too. A null value is inserted as the text null.
     */
    public void sendDataToJs(String value) {
        if (mWebView != null) {
            // 转义反斜杠和单引号，避免破坏 JS 字符串字面量
            String escaped = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
            mWebView.loadUrl("javascript:cc.send('" + escaped + "')");
        }
    }


    /**
     * Sends a gift to senderUid. The local check needs price times count coins, for example 10 × 3
     * = 30; with fewer coins it opens the membership page and returns before any request. Type 1
     * gifts are sent with num 1, and is_backpack carries the type value. A nonzero cid is sent as
     * pid.
     */
    public void sendPresent(Present present, final UserChatAdapter.ISendResentSuccess callback, int cid) {
        final int giftCount = AppUser.getInstance().getUser().getGiftCount();
        final int needGiftCount = present.getPrice() * present.getCount();
        if (giftCount < needGiftCount) {
            if (!TextUtils.isEmpty(senderUid)) {
                LdpZMembershipActivity.start(this, 1, Integer.parseInt(senderUid));
            } else {
                LdpZMembershipActivity.start(this, 1, 0);
            }
            ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
            return;
        }
        // Checked after the balance check, so a request in flight blocks repeats while a short
        // balance still leads to the top-up screen.
        if (isSendingGift)
            return;
        isSendingGift = true;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", senderUid + "");
        params.put("gid", present.getId() + "");
        if (present.getType() == 1) {
            params.put("num", "1");
        } else {
            params.put("num", present.getCount() + "");
        }
        params.put("is_backpack", present.getType() + "");
        if (cid != 0)
            params.put("pid", cid + "");
        AppAsyncHttpHelper.httpsGet("/app/paycall/send_gift.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isSuccess, JSONObject response) {
                // Cleared first, so every outcome, failure included, allows the next send.
                isSendingGift = false;
                if (!isSuccess) {
                    ApplicationUtil.showToast(LdpZBaseWebActivity.this, R.string.network_err);
                } else {
                    if (response.optInt("code") == 200) {
                        JSONObject object = response.optJSONObject("data");
                        if (object != null) {
                            int result = object.optInt("result");
                            // On result 1 the animation plays, the cached balance and the panel
                            // are updated from the count read before the request, the gift is
                            // saved as a chat message and the backpack entry is refreshed. Result
                            // 3 is handled like a short balance; other results show nothing.
                            if (result == 1) {
                                SVGAUtils.getInstance().addGiftData(present, superGiftView, LdpZBaseWebActivity.this);
                                // Backpack gifts (type 1) cost no coins.
                                AppUser.getInstance().getUser().setGiftCount(present.getType() == 1 ? giftCount : giftCount - needGiftCount);
                                presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
                                // Chat content is the name, x, the count, then <nu> and the image
                                // URL; name Rose, count 2 and image a.png give Rosex2<nu>a.png.
                                saveGiftChatMessage(present.getName() + "x" + present.getCount() + "<nu>" + present.getImg(), senderUid + "", senderHeadImage, senderNickname);
                                presentPanel.refreshBackpackGift(present);
                                if (callback != null)
                                    callback.onSuccess();
                                ApplicationUtil.showToast(LdpZBaseWebActivity.this, "送礼成功");
                            } else if (result == 3) {
                                if (!TextUtils.isEmpty(senderUid)) {
                                    LdpZMembershipActivity.start(LdpZBaseWebActivity.this, 1, Integer.parseInt(senderUid));
                                } else {
                                    LdpZMembershipActivity.start(LdpZBaseWebActivity.this, 1, 0);
                                }
                                ApplicationUtil.showToast(LdpZBaseWebActivity.this, getResources().getString(R.string.no_money_tip));
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * On versions above KitKat this makes the status bar immersive and sizes the placeholder view
     * to the status bar height so content starts below it; on older versions nothing changes.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    public void startNoticeAnim() {
        // Runs only for pages started with FROM_GAME. The animation is posted to the UI thread, so
        // the method can be called from any thread.
        if (fromType != FROM_GAME)
            return;
        if (noticeView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeView.startAnim();
                }
            });
        }
    }

    /**
     * Forwards a new coin balance to the page as {"key":"refresh","data":{"goldCount":N}}. An
     * empty count is skipped; a non-numeric one throws during parsing and the exception is caught.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGold(GoldEvent event) {
        AppLog.d("aaa", "web-updateGold");
        if (!StringUtils.isNullOrEmpty(event.getGiftCount())) {
            try {
                int goldCount = Integer.parseInt(event.getGiftCount());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "refresh");

                JSONObject jsonData = new JSONObject();
                jsonData.put("goldCount", goldCount);
                jsonObject.put("data", jsonData);
                AppLog.e("aaa", "jsonObject:" + jsonObject);
                sendDataToJs(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes socket messages to this page. html_notice type 1 is passed to the page unchanged;
     * html_notice type 2 and chat_msg become GameChat entries appended to the overlay list, which
     * is then scrolled. Malformed JSON is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWebView(WebViewEvent event) {
        try {
            JSONObject jsonObject = new JSONObject(event.getJsonStr());
            String key = jsonObject.optString("key");
            int type = jsonObject.optInt("type");
            JSONObject jsonMsg = jsonObject.optJSONObject("msg");
            if ("html_notice".equals(key)) {
                if (type == 1) {
                    sendDataToJs(event.getJsonStr());
                } else if (type == 2) {
                    GameChat gameChat = new GameChat();
                    gameChat.setNickname(jsonMsg.optString("nickname"));
                    gameChat.setGold(jsonMsg.optInt("gold"));
                    gameChat.setType(jsonMsg.optInt("type"));
                    gameChats.add(gameChat);
                    if (gameChatAdapter != null)
                        gameChatAdapter.notifyDataSetChanged();
                    gameChatList.setSelection(gameChatList.getBottom());
                }
            } else if ("chat_msg".equals(key)) {
                Gson gson = new Gson();
                // For chat_msg, Gson maps the whole msg object onto GameChat's fields, while type
                // 2 notices copy only nickname, gold and type.
                GameChat gameChat = gson.fromJson(jsonMsg.toString(), GameChat.class);
                gameChats.add(gameChat);
                if (gameChatAdapter != null)
                    gameChatAdapter.notifyDataSetChanged();
                gameChatList.setSelection(gameChatList.getBottom());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class JsBridge {

        @JavascriptInterface
        public void JsCallSDK(final String jsContent) {
            try {
                JSONObject jsonObject = new JSONObject(jsContent);
                final String key = jsonObject.optString("key");
                final JSONObject jsonData = jsonObject.optJSONObject("data");
                if ("recharge".equals(key) && jsonData.optInt("isHint") == 0) {
                    if (linkUrl.contains("game")) {
                        LdpZMembershipActivity.start(LdpZBaseWebActivity.this, 33, 0);
                    } else {
                        LdpZMembershipActivity.start(LdpZBaseWebActivity.this, 32, 0);
                    }
                }
                if ("toast".equals(key)) {
                    final String desc = jsonData.optString("desc");
                    if (!TextUtils.isEmpty(desc))
                        ApplicationUtil.showToast(LdpZBaseWebActivity.this, desc);
                }
                if ("help".equals(key)) {
                    String url = jsonData.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new GameHelpDialog(LdpZBaseWebActivity.this, url).show();
                            }
                        });
                    }
                }
                if ("gameInfo".equals(key)) {
                    float screenWidth = Properties.phoneWidth;
                    int bottomGapHeight = jsonData.optInt("height");
                    // Scales the page's height by screen width over 1080: a 720px width and a
                    // height of 300 give 720 / 1080 × 300 = 200px. The gap view below then gets
                    // 25dp on top of that.
                    gameChatHeight = (int) (screenWidth / 1080 * bottomGapHeight);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomGapView.getLayoutParams();
                            params.height = gameChatHeight + ApplicationUtil.dip2px(25);
                            bottomGapView.setLayoutParams(params);
                            // The chat overlay is shown only when the user's level exceeds the
                            // stored chat level switch, only on game pages, and after a 500 ms
                            // delay. The adapter is created at that point, so chats that arrive
                            // earlier wait in gameChats.
                            if (PreferenceHelper.getInstance().getChatLevelSwitch() < AppUser.getInstance().getUser().getLevel()) {
                                gameChatLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (linkUrl.contains("game")) {
                                            gameChatAdapter = new GameChatAdapter(LdpZBaseWebActivity.this, gameChats);
                                            gameChatList.setAdapter(gameChatAdapter);
                                            gameChatLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 500);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
