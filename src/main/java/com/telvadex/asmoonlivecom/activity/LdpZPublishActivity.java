/*
 * Lets a user compose a date (title, today's date, a place picked in an area screen, and content
 * that can be filled from a template screen) and publish it, while showing a page of nearby users
 * who can be marked for directed invitations. onCreate wires the views and then loads nearby users
 * from a random page. The holder's selection callback, the prev/next buttons and the select toggle
 * all work on the shared selectedIndex and selectedUsers. Publishing runs validateInput, a
 * profile-completeness check, an optional confirm dialog and a VIP gate before submitDate posts
 * the form. On a server result of 1 the activity returns a DatingUser with result code 38 and
 * removes itself.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.DatingUser;
import com.telvadex.asmoonlivecom.bean.NearbyUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.DateObjectHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZPublishActivity extends LdpZBaseActivity implements View.OnClickListener {

    /**
     * Built only after a successful publish, in finishWithDating, and returned to the caller in
     * the result intent.
     */
    private DatingUser datingUser;
    /**
     * Null until the first nearby response parses, so every method that indexes it checks for null
     * first; it is replaced wholesale on each successful load.
     */
    private List<NearbyUser> nearbyUsers;
    /**
     * Users marked for directed invitation, capped at inviteLimit by toggleSelect; created in
     * initViews and emptied by resetSelection on every reload.
     */
    private List<NearbyUser> selectedUsers;
    private EditText titleEdit,contentEdit;
    private TextView dateText, placeText, leftTipsText, bottomNickText, bottomAgeText,
            bottomHeightText, bottomCupText, selectActionText, checkActionText, refreshText;
    private LinearLayout dateObjectLayout, loadingLayout, chooseItemLayout, contentLayout;
    private ImageView prevBtn, nextBtn, bottomHeadImage;
    private DateObjectHolder dateObjectHolder;
    private HorizontalScrollView scroller;
    private Button publishBtn;
    /**
     * Index into nearbyUsers of the user shown in the bottom card; moveSelection keeps it within
     * 0..size-1, and the holder's selection callback also sets it.
     */
    private int selectedIndex = 0;
    /**
     * Maximum number of directed invitations; the remaining count shown to the user is inviteLimit
     * minus selectedUsers.size(), so with one user selected the tip shows 2.
     */
    private static int inviteLimit = 3;

    private String getTodayDate() {
        // Formatted as year/month/day in the default time zone; this is the only value ever put
        // into dateText.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    private void startDating() {
        // Only VIP users reach the network request and others get the membership dialog, so both
        // publish paths pass through this gate.
        if (AppUser.getInstance().getUser().isVip()) {
            submitDate();
        } else {
            showVipDialog();
        }
    }

    private void openUserDetails() {
        if (null == nearbyUsers) {
            // Before the first successful load there is no user to open.
            return;
        }
        final NearbyUser user = nearbyUsers.get(selectedIndex);
        Intent intent = new Intent(this, LdpZUserDetailsActivity.class);
        intent.putExtra("USER_ID", user.getId());
        startActivity(intent);
    }

    /**
     * Restores the select button to its unselected look and empties selectedUsers so the tip shows
     * the full quota of 3. It also moves focus and scroll back to the first item, so stale
     * selections don't carry over to a new page of users.
     */
    private void resetSelection() {
        selectActionText.setTextColor(ApplicationUtil.getColor(R.color.deep_gray_text, this));
        selectActionText.setText(R.string.confirm_date_obj);
        selectActionText.setSelected(false);
        selectedUsers.clear();
        leftTipsText.setText("还可以给" + (inviteLimit - selectedUsers.size()) + "个对象发起定向邀约");
        selectedIndex = 0;
        scroller.smoothScrollTo(0, 0);
    }

    private void onNearbyLoaded(boolean success, JSONObject response) {
        // The spinner is hidden on success and on failure alike; on failure the strip and choose
        // panel stay invisible, as loadNearby left them, until another refresh.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (!success) {
            return;
        }
        // optInt falls back to -1 when code is missing, so a missing code is ignored just like any
        // non-200 code.
        if (200 == response.optInt("code", -1)) {
            try {
                if (null != nearbyUsers) {
                    nearbyUsers.clear();
                }
                JSONObject data = response.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("msg");
                // The data.msg array is parsed into a new list; an empty array leaves nearbyUsers
                // as an empty, non-null list and keeps the layouts hidden.
                nearbyUsers = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<NearbyUser>>() {
                }.getType());
                if (nearbyUsers.size() > 0) {
                    dateObjectHolder.hold(nearbyUsers);
                    dateObjectLayout.setVisibility(View.VISIBLE);
                    chooseItemLayout.setVisibility(View.VISIBLE);
                    // The bottom card starts on the first user, matching the selectedIndex of 0
                    // set by resetSelection.
                    bindBottomUser(nearbyUsers.get(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only code 200 with data.result equal to 1 counts as success. Any other result or code shows
     * the server's desc text, or a generic retry message when desc is absent, and a network
     * failure shows its own toast. The loading dialog opened by submitDate is dismissed first in
     * every case.
     */
    private void onPublishResponse(boolean success, JSONObject response) {
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(LdpZPublishActivity.this, "网络不给力，发起约会失败！");
            return;
        }
        if (200 == response.optInt("code", -1)) {
            try {
                JSONObject data = response.getJSONObject("data");
                if (null != data) {
                    if (1 == data.getInt("result")) {
                        ApplicationUtil.showToast(LdpZPublishActivity.this, "发起约会成功！");
                        finishWithDating();
                    } else {
                        ApplicationUtil.showToast(LdpZPublishActivity.this,
                                response.optString("desc", "操作异常，请重新发起！"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ApplicationUtil.showToast(LdpZPublishActivity.this, "操作异常，请重新发起！");
            }
        } else {
            ApplicationUtil.showToast(LdpZPublishActivity.this,
                    response.optString("desc", "操作异常，请重新发起！"));
        }
    }


    /**
     * Must run before loadNearby, since it creates selectedUsers and dateObjectHolder, which
     * resetSelection and onNearbyLoaded use.
     */
    private void initViews() {
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        TextView title = findViewById(R.id.header_tv_title);
        title.setText("发起约会");
        titleEdit = findViewById(R.id.et_title);
        dateText = findViewById(R.id.et_date);
        placeText = findViewById(R.id.et_place);
        contentEdit = findViewById(R.id.et_content);
        dateObjectLayout = findViewById(R.id.ll_date_object);
        loadingLayout = findViewById(R.id.pb_loading);
        leftTipsText = findViewById(R.id.tv_left_tips);
        prevBtn = findViewById(R.id.btn_pre);
        nextBtn = findViewById(R.id.btn_next);
        bottomHeadImage = findViewById(R.id.img_bottom_head);
        bottomNickText = findViewById(R.id.tv_bottom_nick);
        bottomAgeText = findViewById(R.id.tv_bottom_age);
        bottomHeightText = findViewById(R.id.tv_bottom_height);
        bottomCupText = findViewById(R.id.tv_bottom_cup_or_income);
        scroller = findViewById(R.id.hz_scroller);
        selectActionText = findViewById(R.id.tv_action_select);
        checkActionText = findViewById(R.id.tv_action_check);
        publishBtn = findViewById(R.id.btn_publish);
        refreshText = findViewById(R.id.tv_refresh);
        contentLayout = findViewById(R.id.ll_content);
        chooseItemLayout =findViewById(R.id.layout_choose_item);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        selectActionText.setOnClickListener(this);
        checkActionText.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        placeText.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        dateText.setText(getTodayDate());
        dateObjectHolder = new DateObjectHolder(this, dateObjectLayout);
        selectedUsers = new ArrayList<>();
        // Only selection events move the focus: the index becomes selectedIndex, and the button
        // and bottom card follow it. Deselection events from the holder are ignored.
        dateObjectHolder.addOnSelectChangeListener(new DateObjectHolder.OnSelectChangeListener() {
            @Override
            public void onSelectedChange(boolean isSelected, int index) {
                if (isSelected) {
                    selectedIndex = index;
                    updateActionButton(index);
                }
            }
        });
    }

    private void openTemplateSelect(){
        Intent intent = new Intent(this, LdpZTemplateActivity.class);
        // Request code 40 is matched in onActivityResult, which copies the returned template text
        // into the content field.
        startActivityForResult(intent,40);
    }

    private void openAreaSelect(){
        Intent intent = new Intent(this, LdpZAreaSelectActivity.class);
        // Request code 39 is matched in onActivityResult, which takes the district name from the
        // returned address map.
        startActivityForResult(intent,39);
    }

    private void tryPublish(){
        if (!validateInput()) {
            return;
        }
        User user = AppUser.getInstance().getUser();
        // All three profile checks must pass; otherwise the user is offered the profile screen and
        // nothing is sent.
        if (!(user.isCompleteContact() && user.isCompleteLivingPlace() && user.isCompleteDetails())) {
            showCompleteProfileDialog();
            return;
        }
        // With the quota used up there is nothing left to remind about, so the confirm dialog is
        // skipped. Otherwise the dialog shows how many invitations remain and publishes only if
        // its second button is chosen.
        if (selectedUsers.size() >= inviteLimit) {
            startDating();
            return;
        }
        showConfirmPublishDialog();
    }


    private void submitDate() {
        String title = titleEdit.getText().toString();
        String date = dateText.getText().toString();
        String place = placeText.getText().toString();
        String content = contentEdit.getText().toString();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The form is sent as uid plus title, date, place and content, read from the views at the
        // moment of sending.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("title", title);
        params.put("date", date);
        params.put("place", place);
        params.put("content", content);
        ApplicationUtil.createLoadingDialog(LdpZPublishActivity.this).show();
        AppAsyncHttpHelper.httpsPost("/app/date/start.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                onPublishResponse(success, obj);
            }
        });
    }

    /**
     * Checks title, place and content in that order and stops at the first empty one with its own
     * toast; the date is not checked because initViews always fills it.
     */
    private boolean validateInput() {
        String title = titleEdit.getText().toString();
        String place = placeText.getText().toString();
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ApplicationUtil.showToast(this, "标题需要填写");
            return false;
        }
        if (TextUtils.isEmpty(place)) {
            ApplicationUtil.showToast(this, "地点需要填写");
            return false;
        }

        if (TextUtils.isEmpty(content)) {
            ApplicationUtil.showToast(this, "内容需要填写");
            return false;
        }
        return true;
    }

    private String randomPageNumber() {
        Random r = new Random();
        // nextInt(256) yields 0 to 255 inclusive, so each refresh asks for a random page in that
        // range.
        return String.valueOf(r.nextInt(256));
    }

    private void loadNearby() {
        // Clears the previous selection and hides the strip before the request is sent;
        // onNearbyLoaded shows the strip again only when users arrive.
        resetSelection();
        loadingLayout.setVisibility(View.VISIBLE);
        dateObjectLayout.setVisibility(View.INVISIBLE);
        chooseItemLayout.setVisibility(View.INVISIBLE);
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        requestParams.put("page", randomPageNumber());
        AppAsyncHttpHelper.httpsGet("/app/index/nearby.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                onNearbyLoaded(success, obj);
            }
        });
    }

    private void bindBottomUser(NearbyUser user) {
        bottomNickText.setText(user.getNickname());
        bottomAgeText.setText("年龄：" + user.getAge());
        bottomHeightText.setText("身高：" + user.getHeight());
        // Female users get the female placeholder and a bust line, except that the line is hidden
        // when a user config manager exists and reports onMarket(). All other users get the male
        // placeholder and no bust line.
        if (User.FEMALE == user.getSex()) {
            ImageHelper.loadCircleImage(user.getHead_image(), bottomHeadImage, R.drawable.sy_ic_head_female);
            if (AppSys.getInstance().getUserConfigManager() != null && AppSys.getInstance().getUserConfigManager().onMarket()) {
                bottomCupText.setVisibility(View.GONE);
            } else {
                bottomCupText.setVisibility(View.VISIBLE);
                bottomCupText.setText("胸围：" + user.getBust() + "罩");
            }
        } else {
            ImageHelper.loadCircleImage(user.getHead_image(), bottomHeadImage, R.drawable.sy_ic_head_male);
            bottomCupText.setVisibility(View.GONE);
        }
    }

    private void toggleSelect() {
        if (null == nearbyUsers) {
            return;
        }
        // The holder's flag for the focused item decides the direction. A selected item is
        // unmarked and removed from selectedUsers. An unselected item is added unless the quota is
        // full, in which case a toast is shown and nothing changes.
        if (dateObjectHolder.isSelected(selectedIndex)) { // 选中
            dateObjectHolder.select(false, selectedIndex);
            selectActionText.setTextColor(ApplicationUtil.getColor(R.color.deep_gray_text, this));
            selectActionText.setText(R.string.confirm_date_obj);
            selectActionText.setSelected(false);
            // remove(Object) drops the same nearbyUsers entry that the add branch inserted.
            selectedUsers.remove(nearbyUsers.get(selectedIndex));
        } else {
            if (selectedUsers.size() >= inviteLimit) {
                ApplicationUtil.showToast(this, "定向邀约名额已满");
                return;
            }
            dateObjectHolder.select(true, selectedIndex);
            selectActionText.setTextColor(ApplicationUtil.getColor(R.color.white, this));
            selectActionText.setText(R.string.cancel_date_obj);
            selectActionText.setSelected(true);
            selectedUsers.add(nearbyUsers.get(selectedIndex));
        }
        // Example: after a third user is added the tip reads 0, and the next add attempt hits the
        // quota check.
        leftTipsText.setText("还可以给" + (inviteLimit - selectedUsers.size()) + "个对象发起定向邀约");
    }

    private void finishWithDating() {
        Intent intent = new Intent(this, LdpZDatingActivity.class);
        // The returned record describes the current user as host, carries the form values, sets
        // show_invite to 0 and has an empty invitee list.
        datingUser = new DatingUser();
        datingUser.setId(String.valueOf(AppUser.getInstance().getUser().getId()));
        datingUser.setNickname(AppUser.getInstance().getUser().getNickName());
        datingUser.setHead_image(AppUser.getInstance().getUser().getAvatarUrl());
        datingUser.setTitle(titleEdit.getText().toString());
        datingUser.setDate(dateText.getText().toString());
        datingUser.setPlace(placeText.getText().toString());
        datingUser.setContent(contentEdit.getText().toString());
        datingUser.setSex(String.valueOf(AppUser.getInstance().getUser().getSex()));
        datingUser.setAge(AppUser.getInstance().getUser().getAge());
        datingUser.setShow_invite(0);
        datingUser.setInvitee(new ArrayList<>());
        intent.putExtra("DATE_STATUS", false);
        intent.putExtra("DATE_DATA", datingUser);
        // The calling screen receives result code 38 and the DATE_DATA extra; the activity is then
        // removed through AppSys rather than finished directly here.
        setResult(38, intent);
        AppSys.getInstance().removeActivity(LdpZPublishActivity.this);
    }

    private void showCompleteProfileDialog() {
        ThemeDialog dialog = new ThemeDialog(LdpZPublishActivity.this);
        dialog.setMessageTips("需要完整填写资料才可以发布哦。")
                .setItems(new String[]{"先逛逛", "完善资料"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int tag) {
                        // Tag 1 is the second item, which opens the profile screen; the first item
                        // does nothing here.
                        if (1 == tag) {
                            ApplicationUtil.jumpToActivity(LdpZPublishActivity.this, LdpZPersonalActivity.class, null);
                        }
                    }
                }).show();
    }

    /**
     * The parameter shadows the field, but both callers pass the current selectedIndex. The
     * holder's state for that item sets the button's text, color and selected flag, and the bottom
     * card is rebound to that user.
     */
    private void updateActionButton(int selectedIndex) {
        if (null == nearbyUsers) {
            return;
        }
        if (dateObjectHolder.isSelected(selectedIndex)) {
            selectActionText.setTextColor(ContextCompat.getColor(LdpZPublishActivity.this, R.color.white));
            selectActionText.setText(R.string.cancel_date_obj);
            selectActionText.setSelected(true);
        } else {
            selectActionText.setTextColor(ContextCompat.getColor(LdpZPublishActivity.this, R.color.deep_gray_text));
            selectActionText.setText(R.string.confirm_date_obj);
            selectActionText.setSelected(false);
        }
        bindBottomUser(nearbyUsers.get(selectedIndex));
    }

    private void showConfirmPublishDialog() {
        ThemeDialog dialog = new ThemeDialog(LdpZPublishActivity.this);
        // The message counts the unused quota, for example 3 when no user is selected.
        dialog.setMessageTips("您还有" + (inviteLimit - selectedUsers.size()) + "个定向邀约名额未使用，确定发起约会吗？")
                .setItems(new String[]{"继续邀约", "发起约会"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int tag) {
                        if (1 == tag) {
                            startDating();
                        }
                    }
                }).show();
    }

    /**
     * Steps one item left or right and returns without changes at either end; for example, with 6
     * users, pressing next at index 5 does nothing.
     */
    private void moveSelection(boolean isPrev) {
        if (null == nearbyUsers) {
            return;
        }
        if (isPrev && selectedIndex > 0) {
            --selectedIndex;
        } else if (!isPrev && selectedIndex < nearbyUsers.size() - 1) {
            ++selectedIndex;
        } else {
            return;
        }
        updateActionButton(selectedIndex);
        // From index 5 onward the strip scrolls one screen width to the right, and for indexes 0
        // to 4 it scrolls back to the start. For example, moving from 4 to 5 scrolls right, and
        // moving from 5 to 4 scrolls back.
        if (selectedIndex > 4) {
            scroller.smoothScrollTo(ApplicationUtil.getScreenWidth(this), 0);
        } else {
            scroller.smoothScrollTo(0, 0);
        }
    }

    private void showVipDialog(){
        String[] sexName = {"美眉", "帅哥"};
        int selfSex = AppUser.getInstance().getUser().getSex();
        // The user's sex value indexes the two-name array directly, so it must be 0 or 1, or the
        // lookup throws.
        String messageTips = "只有会员才可以发起约会哦，赶紧开通会员，和周围的"+ sexName[selfSex]+ "开启浪漫的约会吧！";
        ThemeDialog dialog = new ThemeDialog(this);
        dialog.setMessageTips(messageTips)
                .setItems(new String[]{"考虑一下", "马上开通"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int tag) {
                        // Only the second button opens the membership screen.
                        if (1 == tag) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderFromType",10);
                            ApplicationUtil.jumpToActivity(LdpZPublishActivity.this, LdpZMembershipActivity.class, bundle);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned intent with data is applied. For request 39
        // only the districtName entry of the address map is used, and a missing entry leaves the
        // place text unchanged.
        if (requestCode == 39) {
            if (data !=null){
                Map<String,String> addressInfo = new HashMap<>();
                addressInfo = (Map) data.getSerializableExtra("addressInfo");
                Object obj = addressInfo.get("districtName");
                if (obj!= null) {
                     placeText.setText(obj.toString());
                }
            }
        } else if(requestCode == 40){
            if (data != null){
                // The chosen template replaces whatever content was typed before.
                contentEdit.setText(data.getStringExtra("template"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initViews lands here, and each view id maps to one
        // action.
        switch (v.getId()){
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(LdpZPublishActivity.this);
                break;
            case R.id.btn_publish:
                tryPublish();
                break;
            case R.id.tv_refresh:
                loadNearby();
                break;
            case R.id.et_place:
                openAreaSelect();
                break;
            case R.id.ll_content:
                openTemplateSelect();
                break;
            case R.id.btn_pre:
               moveSelection(true);
                break;
            case R.id.btn_next:
                moveSelection(false);
                break;
            case R.id.tv_action_select:
              toggleSelect();
                break;
            case R.id.tv_action_check:
               openUserDetails();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishing);
        // initViews must come first, because loadNearby touches the views and the selectedUsers
        // list that it creates.
        initViews();
        loadNearby();
    }
}
