/*
 * Lets the signed-in user look up one other user by ID or nickname, then follow, greet or open the
 * match. On creation it requests a user list and shows three randomly chosen entries as
 * recommendations. Pressing the keyboard's search key sends the trimmed keyword and fills a single
 * result card. The card's handlers share targetUserId, chatUser, followed and sayHiSent, which
 * each successful search resets, so follow, greet and profile actions apply to the latest match.
 * The profile screen can change the follow and greeting state through onActivityResult.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.SearchRecommendAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZHomeSearchActivity extends LdpZBaseActivity implements View.OnClickListener {

    private ImageView backButton, headImage;
    private TextView nicknameText, ageText, heightText, sayHiButton, followButton;
    private EditText searchEditText;
    private RelativeLayout parentContainer;
    private LinearLayout followAndHiLayout, noDataLayout, searchRecommendLayout;
    private View statusBarView;
    /**
     * Only read by clearImageViews, which skips all work while this is null.
     */
    private List<ImageView> imageViews;
    /**
     * Server id of the user in the current search result. It is set only by a successful search
     * and sent by the follow, greeting and profile actions.
     */
    private String targetUserId;

    /**
     * Action values sent to the follow endpoint; requestFollow picks one from the current followed
     * flag.
     */
    private final String concernAction = "concern";
    private final String cancelAction = "cancel";
    /**
     * followed mirrors the follow button for the shown result; sayHiSent stops a second greeting
     * to the same result and is cleared by each new successful search.
     */
    private boolean followed = false, sayHiSent = false;


    private ListView listView;
    private SearchRecommendAdapter recommendAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        pageName = "搜索页";
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.img_back);
        searchEditText = (EditText) findViewById(R.id.edit_text_id);
        parentContainer = (RelativeLayout) findViewById(R.id.rl_parent_container);
        headImage = (ImageView) findViewById(R.id.img_circle);
        nicknameText = (TextView) findViewById(R.id.tv_nick);
        ageText = (TextView) findViewById(R.id.tv_age);
        heightText = (TextView) findViewById(R.id.tv_height);
        sayHiButton = (TextView) findViewById(R.id.img_say_hi);
        followButton = (TextView) findViewById(R.id.img_follow);
        followAndHiLayout = (LinearLayout) findViewById(R.id.ll_follow_and_hi);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        searchRecommendLayout = (LinearLayout) findViewById(R.id.ll_search_recommend);
        listView = (ListView) findViewById(R.id.list_view);

        backButton.setOnClickListener(this);
        sayHiButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // The keyboard shows a search key, and the listener below starts a search only for that
        // action. Other editor actions return false so default handling goes on.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    return true;
                }
                return false;
            }
        });
        // Male users get the say-hi button hidden with INVISIBLE, so it keeps its layout space,
        // and see the recommendation list. Other users get a different hint and no
        // recommendations, though the list is still requested in initData.
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            sayHiButton.setVisibility(View.INVISIBLE);
            searchEditText.setHint("请输入要搜索的美女ID或昵称");
            searchRecommendLayout.setVisibility(View.VISIBLE);
        } else {
            searchEditText.setHint("请输入要搜索的用户ID或昵称");
            searchRecommendLayout.setVisibility(View.GONE);
        }

        // initStatusBarColor returns 0 in this class, so the custom placeholder path runs unless a
        // subclass overrides it with a colour.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * Above KitKat, sizes the placeholder view to the status bar height so content sits below a
     * transparent bar. The cast assumes the view's parent is a LinearLayout.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int height = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)statusBarView.getLayoutParams();
            params.height = height;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    private void initData() {
        requestUserList();
    }

    /**
     * Sends the user id, fixed type and page values, and the last network location when one is
     * known. If no location is found, the coordinates are left out rather than sent empty. The
     * loading dialog shown here is dismissed in the callback before the response is handled.
     */
    protected void requestUserList() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", "3");
        params.put("page", "1");
        Location location = findLastLocation();
        if (location != null) {
            params.put("longitude", "" + location.getLongitude());
            params.put("latitude", "" + location.getLatitude());
        }
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/index/user_list.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject obj) {
                        ApplicationUtil.dismissLoadingDialog();
                        handleUserListResponse(success, obj);
                    }
                });
    }

    /**
     * Does nothing on failure, on an empty msg array, or when fewer than three users arrive,
     * because getRandomList then returns null and no adapter is set. Parse errors are printed and
     * leave the list empty.
     */
    private void handleUserListResponse(boolean isSuccess, JSONObject obj) {
        AppLog.e("aaa", "USER_LIST--->" + obj );
        if (!isSuccess) {
            return;
        }

        try {
            JSONArray msgArray = obj.getJSONObject("data").getJSONArray("msg");
            if (msgArray == null || msgArray.length() == 0) {
                return;
            }

            Type listType = new TypeToken<List<UserHome>>(){}.getType();
            List<UserHome> userList = new Gson().fromJson(msgArray.toString(), listType);
            List<UserHome> showList = getRandomList(3, userList);

            if (showList != null) {
                recommendAdapter = new SearchRecommendAdapter(this, showList);
                listView.setAdapter(recommendAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks size distinct entries without repeats by drawing a random index and removing that
     * entry from the given list, so the caller's list shrinks by size. Example: with five users
     * and size 3, indexes are drawn from ranges of 5, 4 and 3 in turn. It returns null when size
     * exceeds the list length.
     */
    public List<UserHome> getRandomList(int size, List<UserHome> userHomes) {
        if (size > userHomes.size()) {
            return null;
        }
        Random rand = new Random();
        List<UserHome> newList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int index = rand.nextInt(userHomes.size());  //取得一个随机数，但不能越界
            newList.add(userHomes.get(index));
            userHomes.remove(index);
        }
        return newList;
    }


    /**
     * getProviders(true) lists only enabled providers, so a location is read only when the network
     * provider is on. getLastKnownLocation can itself return null, which the caller already
     * handles.
     */
    private Location findLastLocation() {
        LocationManager lm = (LocationManager) AppSys.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
         /*查询定位服务可用列表*/
        List<String> list = lm.getProviders(true);
        if (list != null && list.contains(LocationManager.NETWORK_PROVIDER)) {
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back delegates closing to AppSys.removeActivity rather than calling finish here.
                AppSys.getInstance().removeActivity(this);
                break;
            // The avatar gets this listener only after a successful search, so a profile can open
            // only once targetUserId is set.
            case R.id.img_circle:
                openUserDetails();
                break;
            case R.id.img_follow: // 关注或取消关注
                requestFollow();
                break;
            case R.id.img_say_hi: // 打招呼
                sayHi();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current greeting flag so the profile screen can show it. The request code 36 is
     * the one onActivityResult matches.
     */
    private void openUserDetails() {
        Intent intent = new Intent(this, LdpZUserDetailsActivity.class);
        intent.putExtra("USER_ID", targetUserId);
        intent.putExtra("HI_FLAG", sayHiSent);
        startActivityForResult(intent, 36);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code. A missing FOLLOW extra defaults to 1 and counts as followed,
        // and a missing HI_FLAG defaults to true. The greeting flag is only ever set here, never
        // cleared.
        if (requestCode == 36) {
            if (data.getIntExtra("FOLLOW", 1) == 1) { // 关注
                followed = true;
                // The button is selected when not followed and unselected when followed, matching
                // the labels set in handleSearchResult and handleFollowResponse.
                followButton.setSelected(false);
                followButton.setText("已关注");
            } else {
                followed = false;
                followButton.setSelected(true);
                followButton.setText("关注");
            }
            if (data.getBooleanExtra("HI_FLAG", true)) {
                sayHiSent = true;
                sayHiButton.setText("已招呼");
            }
        }
    }

    private void sayHi() {
        // Without a search result there is no one to greet.
        if (TextUtils.isEmpty(targetUserId)) {
            return;
        }
        // The button is marked sent and the success toast shows before the server answers. A
        // failed request resets sayHiSent while the same search result is still shown.
        if (!sayHiSent) {
            sayHello(targetUserId);
            sayHiSent = true;
            sayHiButton.setText("已招呼");
            ApplicationUtil.showToast(this, "打招呼成功");
        } else {
            ApplicationUtil.showToast(this, "已打过招呼");
        }
    }

    private void performSearch(TextView textView) {
        // The dialog is shown before the empty check, so the empty path must dismiss it itself.
        // Hiding the keyboard first keeps the result area visible.
        ApplicationUtil.createLoadingDialog(this).show();
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                textView.getWindowToken(), 0);
        String editString = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(editString)) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, "搜索内容不能为空");
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("keyword", editString);
        // Both the no-data view and the old result card are hidden while the request runs. On
        // network failure or any code other than 200 or 500, both stay hidden.
        noDataLayout.setVisibility(View.GONE);
        parentContainer.setVisibility(View.GONE);
        AppAsyncHttpHelper.httpsGet("/app/index/user_search.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject obj) {
                        ApplicationUtil.dismissLoadingDialog();
                        handleSearchResult(success, obj);
                    }
                });
    }

    private void handleSearchResult(boolean isSuccess, JSONObject obj) {
        AppLog.e("aaa", "USER_SEARCH:" + obj);
        if (!isSuccess) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        try {
            // Code 500 shows the no-data view. Code 200 fills the card, and any other code changes
            // nothing further.
            if (obj.getInt("code") == 500) {
                noDataLayout.setVisibility(View.VISIBLE);
                searchRecommendLayout.setVisibility(View.GONE);
                return;
            }
            if (obj.getInt("code") == 200) {
                JSONObject msgObj = obj.getJSONObject("data").getJSONObject("msg");
                // The placeholder is chosen by the sex string: "2" and "1" each map to their own
                // drawable, and any other value keeps the loading drawable.
                int res = R.drawable.sy_ic_head_loading;    // 默认的头像
                if ("2".equals(msgObj.getString("sex"))) {
                    res = R.drawable.sy_ic_head_female;
                } else if ("1".equals(msgObj.getString("sex"))) {
                    res = R.drawable.sy_ic_head_male;
                }
                ImageHelper.loadCircleImage(msgObj.getString("head_image"), headImage, res);
                headImage.setOnClickListener(this);
                clearImageViews();
                targetUserId = msgObj.getString("id");
                nicknameText.setText(msgObj.getString("nickname"));
                ageText.setText(msgObj.getString("age") + "岁");
                heightText.setText(msgObj.getString("height") + "cm");
                // A new ChatUser instance is made for each result. sayHello and resetSayHi compare
                // against it by identity to tell whether a greeting callback still belongs to the
                // card on screen. parseInt throws if the id is not numeric.
                chatUser = new ChatUser();
                chatUser.mId = Integer.parseInt(targetUserId);
                chatUser.mNickname = msgObj.getString("nickname");
                chatUser.mHeadImageUrl = msgObj.getString("head_image");

                // Value 2 hides the follow and greet buttons, and 1 and 0 show them as followed or
                // not. Any other value leaves the previous button state and visibility.
                int concern = msgObj.getInt("is_concern");
                if (concern == 2) {
                    followAndHiLayout.setVisibility(View.GONE);
                } else if (concern == 1) { // 已关注
                    followed = true;
                    followButton.setSelected(false);
                    followButton.setText("已关注");
                    followAndHiLayout.setVisibility(View.VISIBLE);
                } else if (concern == 0) {
                    followed = false;
                    followButton.setSelected(true);
                    followButton.setText("关注");
                    followAndHiLayout.setVisibility(View.VISIBLE);
                }
                if (concern != 2){
                    sayHiButton.setText("打招呼");
                }
                parentContainer.setVisibility(View.VISIBLE);
                searchRecommendLayout.setVisibility(View.GONE);
                // Resetting after the card is filled lets the new match be greeted even if the
                // previous one was.
                sayHiSent = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearImageViews() {
        if (imageViews == null) {
            return;
        }
        // Clears each bitmap as well as hiding the view, so stale images do not reappear if the
        // view is shown again.
        int size = imageViews.size();
        for (int i = 0; i < size; i++) {
            imageViews.get(i).setImageBitmap(null);
            imageViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * The action is chosen from the current flag: cancel when followed, concern otherwise. The
     * flag itself changes only after the server confirms, in handleFollowResponse.
     */
    private void requestFollow() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", targetUserId);
        params.put("action", followed ? cancelAction : concernAction);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject obj) {
                        ApplicationUtil.dismissLoadingDialog();
                        handleFollowResponse(obj);
                    }
                });
    }

    /**
     * Reads the code without checking the success flag. Code 400 shows the server's desc, and 500
     * shows a fixed error. The state flips only on code 200 with result 1, and any other outcome
     * leaves the button unchanged.
     */
    private void handleFollowResponse(JSONObject obj) {
        try {
            int code = obj.getInt("code");
            if (code == 400) {
                ApplicationUtil.showToast(this, obj.optString("desc"));
            } else if (code == 500) {
                ApplicationUtil.showToast(this,"服务器错误,请重新请求!");
            } else if (code == 200 && obj.getJSONObject("data").getInt("result") == 1) {
                if (followed) { // 取消关注
                    followed = false;
                    followButton.setText("关注");
                    followButton.setSelected(true);
                    FollowManager.getInstance().removeFollowUserId(targetUserId);
                } else {    // 关注
                    followed = true;
                    followButton.setText("已关注");
                    followButton.setSelected(false);
                    // Following registers the id with both managers, while unfollowing removes it
                    // only from FollowManager.
                    UserBehaviorScriptManager.getInstance().addAnchorId(Integer.parseInt(targetUserId));
                    FollowManager.getInstance().addFollowUserId(targetUserId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ChatUser chatUser = new ChatUser();

    /**
     * uidList carries the single target id and must parse as an integer on success. Capturing
     * chatUser as target lets the callback act on the user greeted even after a later search
     * replaces the field.
     */
    private void sayHello(final String uidList) {
        final ChatUser target = chatUser;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("session_id", PayConfig.getSESSION_ID());
        params.put("uid_list", uidList);
        // The content is sent empty; on success the server's returned content is what gets stored
        // as this user's message.
        params.put("content", "");
        AppAsyncHttpHelper.httpsGet("/app/mailbox/say_hello.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                AppLog.e("aaa", "SAY_HELLO:" + obj);
                if (!success) {
                    resetSayHi(target);
                    ApplicationUtil.showToast(LdpZHomeSearchActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                // Any non-200 code undoes the optimistic button change and shows the server's
                // desc, falling back to the network error string.
                if( obj.optInt("code") != 200){
                    resetSayHi(target);
                    ApplicationUtil.showToast(LdpZHomeSearchActivity.this, obj.optString("desc",getResources().getString(R.string.network_err)));
                }else {
                    JSONObject data = obj.optJSONObject("data");
                    String desc = data.optString("msg");
                    String content = data.optString("content");
                    ChatMessage chatMessage = new ChatMessage(Integer.parseInt(uidList));
                    chatMessage.mContent = content;
                    chatMessage.mTime = System.currentTimeMillis();
                    chatMessage.mIsMine = true;
                    // The message is added to the chat user that was current when the greeting
                    // was sent.
                    target.mMsgList.add(chatMessage);
                    // Stores the greeting as the latest message with this target for the current
                    // user, and the toast then shows the server's msg text.
                    saveChatUser(target);
                    ApplicationUtil.showToast(LdpZHomeSearchActivity.this, desc);
                }
            }
        });
    }

    /**
     * The identity check keeps a late failure from clearing the button state of a newer search
     * result.
     */
    private void resetSayHi(ChatUser target) {
        if (target == chatUser) {
            sayHiSent = false;
            sayHiButton.setText("打招呼");
        }
    }

    private void saveChatUser(ChatUser chatUser) {
        DaoUtils.getChatTargetManager().saveTargetLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
    }

}
