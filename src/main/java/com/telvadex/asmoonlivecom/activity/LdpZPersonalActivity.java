/*
 * Shows the logged-in user's profile as tappable rows, fills them from the current AppUser record,
 * and sends edits back to the server. Pickers and dialogs are handed a row's TextView, and
 * saveProfile and hasUnsavedChanges read the values back from those TextViews, so the displayed
 * text is the edit state. onCreate must run initViews before bindUserInfo, because binding writes
 * into the fields that initViews looks up. saveProfile turns display labels back into config
 * values and posts them; onSaveResult stores the returned user and finishes with result 0x22.
 * Leaving by the back button or system back compares the rows with the stored user and asks before
 * discarding edits.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bigkoo.pickerview.TimePickerView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.AreaPickerDialog;
import com.telvadex.asmoonlivecom.dialog.ContactDialog;
import com.telvadex.asmoonlivecom.dialog.NickDialog;
import com.telvadex.asmoonlivecom.dialog.PickerDialog;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: initViews registers this for every tappable row, and
 * onClick dispatches on the view id.
 */
public class LdpZPersonalActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView confirmButton;
    private NestedScrollView scrollView;
    private LinearLayout signatureLayout;

    private ImageView avatarImage;
    private TextView uidText;
    private TextView sexText;
    private TextView ageText;
    private TextView heightBaseText;
    private TextView signatureText;

    private RelativeLayout nickLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout livingPlaceLayout;
    private RelativeLayout professionLayout;
    private RelativeLayout marriedLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout bustLayout;
    private RelativeLayout educationLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout constellationLayout;

    private TextView nickText;
    private TextView sexInfoText;
    private TextView bustText;
    private TextView livingPlaceText;
    private TextView heightText;
    private TextView incomeText;
    private TextView marriedText;

    private RelativeLayout qqLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout phoneLayout;
    private TextView qqShowText;
    private TextView qqText;
    private TextView weixinShowText;
    private TextView weixinText;
    private TextView phoneShowText;
    private TextView phoneText;

    private TextView educationText;
    private TextView professionText;
    private TextView birthdayText;
    private TextView weightText;

    private TextView infoNeededText;
    private TextView contactNeededText;
    private TextView detailsNeededText;
    private TextView rankLevelView;
    private RelativeLayout headerLayout;
    private RelativeLayout headerContent;
    private RelativeLayout topLayout;
    private View headerBgView;
    private View statusBarView;

    /**
     * These are literal-initialised final Strings, so they are compile-time constants and can
     * serve as case labels in the String switch of loadAvatar.
     */
    private final String avatarStatusEmpty = "0";
    private final String avatarStatusVisible = "1";
    private final String avatarStatusLocked = "2";
    /**
     * Indexed by a contact's show value: 0 gives "公开", and 1 or 2 give "保密". Any value outside
     * 0..2 throws ArrayIndexOutOfBoundsException in bindContactInfo.
     */
    private final String[] privacyLabels = new String[]{"公开", "保密", "保密"};
    /**
     * bindUserInfo replaces this according to the user's fake sex before loadAvatar reads it as
     * the placeholder.
     */
    private int defaultAvatarRes = R.drawable.sy_ic_head_female;
    /**
     * Shared by the birthday picker for both formatting and parsing, so the birthday row always
     * holds yyyy-MM-dd text, which saveProfile sends as it is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView constellationText;

    /**
     * Loaded once in the constructor. bindUserInfo and hasUnsavedChanges index these with the
     * stored 1-based codes minus one.
     */
    String[] incomeOptions;
    String[] marriedOptions;
    String[] educationOptions;
    String[] jobOptions;

    /**
     * Runs before onCreate, so the AppSys config manager must already hold these four arrays when
     * the activity is instantiated.
     */
    public LdpZPersonalActivity() {
        incomeOptions = AppSys.getInstance().getUserConfigManager().getConfigArray("income");
        marriedOptions = AppSys.getInstance().getUserConfigManager().getConfigArray("marry");
        educationOptions = AppSys.getInstance().getUserConfigManager().getConfigArray("education");
        jobOptions = AppSys.getInstance().getUserConfigManager().getConfigArray("job");
    }

    /**
     * The rank badge background is chosen from both the level and the real sex, and the level
     * number is shown as its text.
     */
    private void refreshRank() {
        int level = AppUser.getInstance().getUser().getLevel();
        int sex = AppUser.getInstance().getUser().getSex();
        rankLevelView.setBackgroundResource(RankHelper.getHelper().getRankIconBy(level, sex));
        rankLevelView.setText(level + "");
    }

    /**
     * Each hint is tied to one completeness flag of the stored user, not to unsaved edits, because
     * this runs only from onCreate. INVISIBLE is used instead of GONE, so hidden hints keep their
     * layout space.
     */
    private void updateCompleteHints() {
        User user = AppUser.getInstance().getUser();
        if (user.isCompleteContact()) {
            contactNeededText.setVisibility(View.INVISIBLE);
        } else {
            contactNeededText.setVisibility(View.VISIBLE);
        }

        if (user.isCompleteDetails()) {
            detailsNeededText.setVisibility(View.INVISIBLE);
        } else {
            detailsNeededText.setVisibility(View.VISIBLE);
        }

        if (user.isCompleteLivingPlace()) {
            infoNeededText.setVisibility(View.INVISIBLE);
        } else {
            infoNeededText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds today's date with the year forced to 2000. For example, if today is 15 March, the
     * picker opens at 2000-03-15.
     */
    private Calendar getDefaultBirthdayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2000);
        return calendar;
    }

    /**
     * The loading dialog shown here is dismissed by onSaveResult on every path. Every value is
     * read from the row TextViews, not from the User object.
     */
    private void saveProfile() {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        requestParams.put("nickname", nickText.getText().toString());
        // The living-place row holds "province|city" or just "province", the format written by
        // bindUserInfo and showAreaPicker. The pipe is escaped because split takes a regex. For
        // example, "广东|深圳" gives province "广东" and city "深圳", "北京" gives an empty city, and an
        // empty row sends both fields empty.
        if (!TextUtils.isEmpty(livingPlaceText.getText().toString())) {
            String loc = livingPlaceText.getText().toString();
            String[] locs = loc.split("\\|");
            requestParams.put("origin_province", locs[0]);
            if (locs.length > 1) {
                requestParams.put("origin_city", locs[1]);
            } else {
                requestParams.put("origin_city", "");
            }
        } else {
            requestParams.put("origin_province", "");
            requestParams.put("origin_city", "");
        }
        // The height label, such as "170cm", is converted back through the same "height" arrange
        // config that supplies the height picker's options.
        requestParams.put(
                "height",
                AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("height", heightText.getText().toString())
        );
        // Income, marriage, education and job rows hold display labels, and the config manager
        // converts each label back to the stored value before sending.
        requestParams.put(
                "income",
                AppSys.getInstance().getUserConfigManager().getConfigValue("income", incomeText.getText().toString())
        );
        requestParams.put(
                "marry",
                AppSys.getInstance().getUserConfigManager().getConfigValue("marry", marriedText.getText().toString())
        );
        // Each contact value is always sent, even when empty. Its show flag is sent only when a
        // value exists, taken from the tag set by bindContactInfo or the contact dialog.
        requestParams.put("qq", qqText.getText().toString().trim());
        if (!TextUtils.isEmpty(qqText.getText().toString().trim())) {
            requestParams.put("qq_show", String.valueOf(qqShowText.getTag()));
        }
        requestParams.put("weixin", weixinText.getText().toString().trim());
        if (!TextUtils.isEmpty(weixinText.getText().toString().trim())) {
            requestParams.put("weixin_show", String.valueOf(weixinShowText.getTag()));
        }
        requestParams.put("phone", phoneText.getText().toString().trim());
        if (!TextUtils.isEmpty(phoneText.getText().toString())) {
            requestParams.put("phone_show", String.valueOf(phoneShowText.getTag()));
        }
        requestParams.put(
                "education",
                AppSys.getInstance().getUserConfigManager().getConfigValue("education", educationText.getText().toString())
        );
        requestParams.put(
                "job",
                AppSys.getInstance().getUserConfigManager().getConfigValue("job", professionText.getText().toString())
        );
        // The birthday is sent as displayed in yyyy-MM-dd form. Weight and bust are omitted when
        // their rows are empty; weight is sent as displayed, with its "kg" unit.
        requestParams.put("birthday", birthdayText.getText().toString());
        if (!TextUtils.isEmpty(weightText.getText().toString())) {
            requestParams.put("weight", weightText.getText().toString());
        }
        if (!TextUtils.isEmpty(bustText.getText().toString())) {
            requestParams.put("bust", bustText.getText().toString());
        }
        AppLog.e("aaa", "params:" + requestParams);
        // The reply arrives through the listener, and onSaveResult handles every outcome.
        AppAsyncHttpHelper.httpsPost("/app/user/edit_info.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                onSaveResult(success, response);
            }
        });
    }

    /**
     * Builds cup letters from char arithmetic: 'A' + 0 through 'A' + 5 gives "A" to "F".
     */
    private String[] buildBustOptions() {
        String[] options = new String[6];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf((char) ('A' + i));
        }
        return options;
    }

    /**
     * Matches by exact string equality. An empty value or no match returns 0, so the picker then
     * opens on its first entry.
     */
    private int findOptionIndex(String[] options, String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds 61 entries from 40 to 100, with a space before the unit: i = 0 gives "40 kg" and i =
     * 60 gives "100 kg".
     */
    private String[] buildWeightOptions() {
        String[] options = new String[61];
        for (int i = 0; i < options.length; i++) {
            options[i] = (40 + i) + " kg";
        }
        return options;
    }

    /**
     * Shown instead of a contact editor when the VIP requirement is on and the user has no noble
     * status; the click handler returns right after calling it.
     */
    private void showVipDialog() {
        RechargeDialogFragment fragment = RechargeDialogFragment.newInstance(
                R.drawable.vnmk_gz_hg,
                getString(R.string.input_need_vip),
                getString(R.string.buy_vip),
                2,
                24
        );
        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), fragment);
    }

    /**
     * The loading dialog is dismissed first, so every branch below leaves it closed. A transport
     * failure shows network_err. A code other than 200 shows the server's "desc", falling back to
     * network_err. On a JSONException the stack trace is printed and the page stays open.
     */
    private void onSaveResult(boolean success, JSONObject response) {
        AppLog.e("aaa", "EDIT_INFO:" + response);
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (response.optInt("code") != 200) {
            ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // The parsed user is stored before the toast and finishWithResult below, which
            // reads it.
            AppUser.getInstance().parseUser(data);
            AppUser.getInstance().saveUser();
            ApplicationUtil.showToast(this, "保存成功");
            finishWithResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every row from the stored user, formatting each value the way hasUnsavedChanges and
     * saveProfile expect to read it back. Income and marriage codes must parse as integers of 1 or
     * more: for example, "1" selects index 0. A non-numeric code throws NumberFormatException, and
     * "0" gives index -1 and an out-of-bounds exception.
     */
    private void bindUserInfo() {
        String sexLabel = "";
        User user = AppUser.getInstance().getUser();
        // The fake sex, not the real one, picks the default avatar and the "男"/"女" label. This
        // must come before loadAvatar, which uses defaultAvatarRes as its placeholder.
        if (user.getFakeSex() == User.MALE) {
            defaultAvatarRes = R.drawable.sy_ic_head_male;
            sexLabel = "男";
        } else {
            defaultAvatarRes = R.drawable.sy_ic_head_female;
            sexLabel = "女";
        }

        ((TextView) findViewById(R.id.tv_personal_nick)).setText(user.getNickName());

        uidText.setText("ID:" + user.getId());
        loadAvatar(user.getAvatarStatus(), user.getAvatarUrl());
        this.sexText.setText(sexLabel);
        ageText.setText(user.getAge() + "岁");
        // Rebuilds "province|city" for the split in saveProfile. Province "广东" with city "深圳"
        // shows "广东|深圳"; a city without a province appends "|深圳" to whatever text the row already
        // holds.
        if (!TextUtils.isEmpty(user.getOriginProvince())) {
            livingPlaceText.setText(user.getOriginProvince());
        }
        if (!TextUtils.isEmpty(user.getOriginCity())) {
            livingPlaceText.append("|" + user.getOriginCity());
        }
        signatureText.setText(user.getSignature());
        nickText.setText(user.getNickName());
        sexInfoText.setText(sexLabel);
        // Only users whose real sex is FEMALE see the bust row, and "C" is shown when no bust is
        // stored. For everyone else the row is GONE.
        if (user.getSex() == User.FEMALE) {
            if (!TextUtils.isEmpty(user.getBust())) {
                bustText.setText(user.getBust());
            } else {
                bustText.setText("C");
            }
            bustText.setOnClickListener(this);
            bustLayout.setVisibility(View.VISIBLE);
        } else {
            bustLayout.setVisibility(View.GONE);
        }
        showHeight(user.getHeight());
        incomeText.setText(incomeOptions[Integer.parseInt(user.getIncome()) - 1]);
        incomeText.setTag(user.getIncome());
        marriedText.setText(marriedOptions[Integer.parseInt(user.getMarried()) - 1]);
        marriedText.setTag(user.getMarried());
        // An empty education shows the third option (index 2). An empty job shows the fourth
        // (index 3). Education keeps its raw code as the tag even when empty; the job row gets no
        // tag.
        if (!TextUtils.isEmpty(user.getEducation())) {
            educationText.setText(educationOptions[Integer.parseInt(user.getEducation()) - 1]);
        } else {
            educationText.setText(educationOptions[2]);
        }
        educationText.setTag(user.getEducation());
        if (!TextUtils.isEmpty(user.getJob())) {
            professionText.setText(jobOptions[Integer.parseInt(user.getJob()) - 1]);
        } else {
            professionText.setText(jobOptions[3]);
        }
        showWeight(user.getWeight());
        // An empty birthday is shown as "1991-01-01", which hasUnsavedChanges then reports as a
        // change from the empty stored value.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            birthdayText.setText(user.getBirthday());
        } else {
            birthdayText.setText("1991-01-01");
        }

        String constellation = user.getConstellation();
        if (!TextUtils.isEmpty(constellation)) {
            // The regex accepts an optional sign followed by digits, for example "3" or "-1". A
            // numeric constellation is shown as "摩羯座", the same label used for an empty one; any
            // other text is shown as it is.
            if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(constellation).matches()) {//检测是否是数字
                constellationText.setText("摩羯座");
            } else {
                constellationText.setText("" + constellation);
            }
        } else {
            constellationText.setText("摩羯座");
        }
        // The three show strings must parse as integers, and bindContactInfo uses them as indexes
        // into privacyLabels.
        bindContactInfo(
                user,
                Integer.parseInt(user.getQQShow()),
                Integer.parseInt(user.getWeiXinShow()),
                Integer.parseInt(user.getPhoneShow())
        );
    }

    /**
     * A contact is filled in only when its value is non-empty. Empty contacts keep their layout
     * text and get no show tag, so saveProfile sends no show flag for them unless the contact
     * dialog sets one.
     */
    private void bindContactInfo(User user, int qqShowValue, int weixinShowValue, int phoneShowValue) {
        if (!TextUtils.isEmpty(user.getQQ())) {
            qqShowText.setText(privacyLabels[qqShowValue]);
            qqShowText.setTag(Integer.valueOf(qqShowValue));
            qqText.setText(user.getQQ());
            qqText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(user.getWeixin())) {
            weixinShowText.setText(privacyLabels[weixinShowValue]);
            weixinShowText.setTag(Integer.valueOf(weixinShowValue));
            weixinText.setText(user.getWeixin());
            weixinText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(user.getPhone())) {
            phoneShowText.setText(privacyLabels[phoneShowValue]);
            phoneShowText.setTag(Integer.valueOf(phoneShowValue));
            phoneText.setText(user.getPhone());
            phoneText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view, registers this activity as the click listener, sizes the header for the
     * status bar, and installs the scroll-driven header fade. It must run before bindUserInfo and
     * refreshRank, which write into these fields.
     */
    private void initViews() {
        headerBgView = findViewById(R.id.view_header_bg);
        statusBarView = findViewById(R.id.status_bar_view);  //状态栏View
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);  //个人中心 标题整个View
        headerContent = (RelativeLayout) findViewById(R.id.rl_header_content);  //headerView内容View
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);  //图标底部的View
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        confirmButton = (TextView) findViewById(R.id.header_tv_confirm);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view_per);  //个人资料View
        signatureLayout = (LinearLayout) findViewById(R.id.ll_signature);

        avatarImage = (ImageView) findViewById(R.id.img_my_photo);
        uidText = (TextView) findViewById(R.id.tv_my_uid);
        sexText = (TextView) findViewById(R.id.tv_base_sex);
        heightBaseText = (TextView) findViewById(R.id.tv_base_height);
        ageText = (TextView) findViewById(R.id.tv_base_age);
        signatureText = (TextView) findViewById(R.id.tv_signature);

        nickLayout = (RelativeLayout) findViewById(R.id.rl_info_nick);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_info_sex);
        heightLayout = (RelativeLayout) findViewById(R.id.rl_info_height);
        livingPlaceLayout = (RelativeLayout) findViewById(R.id.rl_living_place);
        incomeLayout = (RelativeLayout) findViewById(R.id.rl_info_income);
        marriedLayout = (RelativeLayout) findViewById(R.id.rl_info_married);
        bustLayout = (RelativeLayout) findViewById(R.id.rl_details_bust);
        educationLayout = (RelativeLayout) findViewById(R.id.rl_details_education);
        professionLayout = (RelativeLayout) findViewById(R.id.rl_details_profession);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_details_birthday);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_details_weight);
        constellationLayout = (RelativeLayout) findViewById(R.id.rl_details_constellation);

        nickText = (TextView) findViewById(R.id.tv_info_nick);
        sexInfoText = (TextView) findViewById(R.id.tv_info_sex);
        bustText = (TextView) findViewById(R.id.tv_details_bust);
        livingPlaceText = (TextView) findViewById(R.id.tv_info_living_place);
        heightText = (TextView) findViewById(R.id.tv_info_height);
        incomeText = (TextView) findViewById(R.id.tv_info_income);
        marriedText = (TextView) findViewById(R.id.tv_info_married);

        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        qqShowText = (TextView) findViewById(R.id.tv_contact_qq);
        qqText = (TextView) findViewById(R.id.tv_contact_qq_txt);
        weixinShowText = (TextView) findViewById(R.id.tv_contact_weixin);
        weixinText = (TextView) findViewById(R.id.tv_contact_weixin_txt);
        phoneShowText = (TextView) findViewById(R.id.tv_contact_phone);
        phoneText = (TextView) findViewById(R.id.tv_contact_phone_txt);

        educationText = (TextView) findViewById(R.id.tv_details_education);
        professionText = (TextView) findViewById(R.id.tv_details_profession);
        birthdayText = (TextView) findViewById(R.id.tv_details_birthday);
        weightText = (TextView) findViewById(R.id.tv_details_weight);

        infoNeededText = (TextView) findViewById(R.id.tv_info_needed);
        contactNeededText = (TextView) findViewById(R.id.tv_contact_needed);
        detailsNeededText = (TextView) findViewById(R.id.tv_details_needed);
        rankLevelView = (TextView) findViewById(R.id.iv_rank_level);
        constellationText = (TextView) findViewById(R.id.tv_details_constellation);

        // The confirm button starts the save through onClick.
        confirmButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        signatureText.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        livingPlaceLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        marriedLayout.setOnClickListener(this);
        bustLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        constellationLayout.setOnClickListener(this);

        // A non-zero colour from initStatusBarColor tints the bar directly. A zero colour takes
        // the setCustomStatusBar path, which relies on statusBarView having been looked up above.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor()); // 修改状态栏颜色为透明色
        } else {
            setCustomStatusBar();
        }
        /**得到 状态栏 的高度*/
        int statusBarHeigh = ApplicationUtil.dip2px(20);
        // getIdentifier returns 0 when the system dimen is not found, and the 20 dp fallback is
        // then kept.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeigh = getResources().getDimensionPixelSize(resourceId);
        }
        // 设置header的高度为状态栏加上toolbar的高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // For example, a 72 px status bar plus 46 dp converting to 138 px gives a 210 px header.
        params.height = ApplicationUtil.dip2px(46) + statusBarHeigh;
        headerLayout.setLayoutParams(params);
        // 让header的内容向下移动状态栏的高度
        headerContent.setPadding(headerContent.getPaddingLeft(), statusBarHeigh, headerContent.getPaddingRight(), headerContent.getPaddingBottom());

        // While topLayout is still below the top of the screen, the header background stays fully
        // transparent. After that, its alpha grows with the scroll offset.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                topLayout.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                if (y > 0) {
                    // 消失
                    headerBgView.setAlpha(0);
                } else {
                    /**
                     * 设置header的alpha从0到1的逐渐渐变
                     */
                    float topY = 500.0f * 2;
                    // topY is 1000, so alpha works out to scrollY / 500. A scrollY of 250 gives
                    // 0.5, and any scrollY of 500 or more is clamped to 1.
                    float alpha = scrollY * 2 / topY;
                    if (alpha > 1) {
                        alpha = 1f;
                    }
                    // 透明度渐进效果
                    headerBgView.setAlpha(alpha);
                }
            }
        });

    }

    /**
     * A String switch throws NullPointerException on a null status. Only status "0" ignores the
     * URL and passes an empty string; every other status, known or not, loads the given URL with
     * the sex-specific placeholder.
     */
    private void loadAvatar(String status, String url) {
        switch (status) {
            case avatarStatusVisible:
                ImageHelper.loadCircleImage(url, avatarImage, defaultAvatarRes);
                break;
            case avatarStatusLocked:
                ImageHelper.loadCircleImage(url, avatarImage, defaultAvatarRes);
                break;
            case avatarStatusEmpty:
                ImageHelper.loadCircleImage("", avatarImage, defaultAvatarRes);
                break;
            default:
                ImageHelper.loadCircleImage(url, avatarImage, defaultAvatarRes);
                break;
        }
    }

    /**
     * Compares each row's text with the stored user, using the same formatting as bindUserInfo. It
     * reports true as soon as any comparison differs, and also on any exception. The fields
     * compared are those listed below; bust and the contact rows are not among them.
     */
    private boolean hasUnsavedChanges() {
        User user = AppUser.getInstance().getUser();
        String signature = signatureText.getText().toString();
        String nick = nickText.getText().toString();
        String sex = sexText.getText().toString();
        String birthday = birthdayText.getText().toString();
        String livingPlace = livingPlaceText.getText().toString();
        String height = heightText.getText().toString();
        String weight = weightText.getText().toString();
        String cons = constellationText.getText().toString();
        String edu = educationText.getText().toString();
        String job = AppSys.getInstance().getUserConfigManager().getConfigValue("job", professionText.getText().toString());
        String income = incomeText.getText().toString();
        String married = marriedText.getText().toString();
        boolean hasChanged = false;
        // The sex label maps "男" to 1 and anything else to 2. A fake sex of 1 maps to 1 and
        // anything else to 2. For example, fake sex 2 shown as "女" compares equal.
        int gender = 1;
        if (sex.trim().equals("男")) {
            gender = 1;
        } else {
            gender = 2;
        }
        try {
            if ((user.getFakeSex() == 1 ? 1 : 2) != gender) {
                hasChanged = true;
            }
            if (!signature.equals(user.getSignature())) {
                hasChanged = true;
            }
            if (!nick.equals(user.getNickName())) {
                hasChanged = true;
            }
            if (!birthday.equals(user.getBirthday())) {
                hasChanged = true;
            }
            // Rebuilds the "province|city" text from the stored fields, so an unchanged row
            // compares equal.
            if (!livingPlace.equals((TextUtils.isEmpty(user.getOriginProvince()) ? "" : user.getOriginProvince())
                    + (TextUtils.isEmpty(user.getOriginCity()) ? "" : "|" + user.getOriginCity()))) {
                hasChanged = true;
            }
            // Height rows always end in "cm" after showHeight, so the stored value gets the same
            // suffix before comparing.
            if (!height.equals(user.getHeight() + "cm")) {
                hasChanged = true;
            }
            if (!weight.equals(user.getWeight())) {
                hasChanged = true;
            }
            if (!cons.equals(user.getConstellation())) {
                hasChanged = true;
            }
            // Education, income and marriage are compared as labels by indexing the option arrays
            // with the stored code minus one. An empty or non-numeric code throws here and is
            // counted as a change.
            if (!edu.equals(educationOptions[Integer.parseInt(user.getEducation()) - 1])) {
                hasChanged = true;
            }
            // Job is compared the other way round: the displayed label is converted to its config
            // value first, and then compared with the raw stored job.
            if (!job.equals(user.getJob())) {
                hasChanged = true;
            }
            if (!income.equals(incomeOptions[Integer.parseInt(user.getIncome()) - 1])) {
                hasChanged = true;
            }
            if (!married.equals(marriedOptions[Integer.parseInt(user.getMarried()) - 1])) {
                hasChanged = true;
            }
        } catch (Exception e) {
            // values that cannot be compared count as changed
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Shared by the header back button and the system back key.
     */
    private void handleBack() {
        if (hasUnsavedChanges()) {
            showLeaveConfirm();
        } else {
            finishWithResult();
        }
    }

    /**
     * The current signature text is passed under "signature" with request code 0, and the edited
     * text comes back through onActivityResult.
     */
    private void openSignatureEditor() {
        Intent intent = new Intent(this, LdpZSignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", signatureText.getText().toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Bound to the leave-confirmation dialog built in showLeaveConfirm.
     */
    private void onLeaveDialogAction(int action) {
        // Action 1 is the second item, "立即保存": it sends the save request and the page closes
        // once the reply reports success. Any other action leaves without saving.
        if (action == 1) {
            saveProfile();
        } else {
            // No setResult call is made on this path, unlike finishWithResult.
            AppSys.getInstance().removeActivity(this);
        }
    }

    /**
     * A null height leaves both labels untouched. "170" becomes "170cm", and a value that already
     * contains "cm" is shown as it is. The row and the header badge always get the same text.
     */
    private void showHeight(String height) {
        if (height != null) {
            if (height.contains("cm")) {
                heightText.setText(height);
                heightBaseText.setText(height);
            } else {
                heightText.setText(height + "cm");
                heightBaseText.setText(height + "cm");
            }
        }
    }

    /**
     * Used both after a successful save and when leaving without edits. The nickname comes from
     * the stored user, so after a save it is the value the server returned.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("nick_name", AppUser.getInstance().getUser().getNickName());
        setResult(0x22, intent);
        AppSys.getInstance().removeActivity(this);
    }

    /**
     * The stored weight goes through the "weight" arrange config and must come out as an integer,
     * or parseInt throws. Results below 40, and empty weights, show "60kg". For example, 55 shows
     * "55kg".
     */
    private void showWeight(String weight) {
        if (!TextUtils.isEmpty(weight)) {
            int number = Integer.parseInt(AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("weight", weight));
            if (number < 40) {
                weightText.setText("60kg");
            } else {
                weightText.setText(number + "kg");
            }
        } else {
            weightText.setText("60kg");
        }
    }

    /**
     * The selection callback writes the chosen date into the birthday row in yyyy-MM-dd form.
     */
    private void showBirthdayPicker() {
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthdayText.setText(dateFormat.format(date));
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY).setCancelText("取消").setSubmitText("确定").setTitleText("生日")
                .setContentSize(18).setTitleSize(18).setOutSideCancelable(true).isCyclic(true).setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK).setSubmitColor(Color.BLUE).setCancelColor(getResources().getColor(R.color.text_ca)).isCenterLabel(false).build();
        // The picker opens on the date currently shown. An empty row, or text that dateFormat
        // cannot parse, falls back to the default calendar with year 2000.
        try {
            String curDate = birthdayText.getText().toString().trim();
            if (!TextUtils.isEmpty(curDate)) {
                Date date = dateFormat.parse(curDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                pvTime.setDate(calendar);
            } else {
                pvTime.setDate(getDefaultBirthdayCalendar());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            pvTime.setDate(getDefaultBirthdayCalendar());
        }
        pvTime.show();
    }

    /**
     * The chosen place is written in the "province|city" form that saveProfile splits. A "不限"
     * province clears the row, and a "不限" city keeps only the province. A cancelled pick, where
     * success is false, leaves the row unchanged.
     */
    private void showAreaPicker() {
        AreaPickerDialog provincePickerDialog = new AreaPickerDialog(LdpZPersonalActivity.this, true);
        provincePickerDialog.attachTargetLabel(livingPlaceText);
        provincePickerDialog.setOnActionClickListener(new AreaPickerDialog.OnActionClickListener() {
            @Override
            public void onActionClick(boolean success, String province, String city) {
                if (success) {
                    if ("不限".equals(province)) {
                        livingPlaceText.setText("");
                    } else {
                        livingPlaceText.setText(province);
                        if (!"不限".equals(city)) {
                            livingPlaceText.append("|" + city);
                        }
                    }
                }
            }
        });
        provincePickerDialog.show();
    }

    /**
     * The dialog is bound to both the value TextView and the show-flag TextView, and saveProfile
     * later reads the flag from the latter's tag. The int passed as inputLength is 13 for QQ, 20
     * for WeChat and 11 for phone.
     */
    private void showContactDialog(TextView valueText, TextView showText, String title, String value, int inputLength) {
        ContactDialog contactDialog = new ContactDialog(this, inputLength);
        contactDialog.attachTargetLabelMsg(valueText);
        contactDialog.attachTargetLabelStatus(showText);
        contactDialog.setTitle(title);
        contactDialog.setMsg(value);
        contactDialog.show();
    }

    /**
     * Any open option picker is dismissed first, so it does not stay on top of the confirmation.
     * Item 0 is "确认离开" and item 1 is "立即保存"; the index reaches onLeaveDialogAction.
     */
    private void showLeaveConfirm() {
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
        themeDialog = new ThemeDialog(this).setMessageTips("您编辑的资料还没有保存，确认要离开编辑资料吗？").setItems(new String[]{"确认离开", "立即保存"})
                .setOnActionClickListener(action -> onLeaveDialogAction(action));
        themeDialog.show();
    }

    /**
     * Holds the most recent option picker so that showLeaveConfirm can dismiss it.
     */
    private PickerDialog pickerDialog;
    ThemeDialog themeDialog;

    /**
     * Height options come from the arrange config, weight and bust options are built locally, and
     * the other types (income, marry, education, job) use the plain config array. The picker opens
     * at the current row text's position, or at 0 when there is no exact match, and it is handed
     * the row's TextView.
     */
    private void showOptionPicker(TextView tv, String type, String title) {
        String[] data;
        if (type.equals("height")) {
            data = AppSys.getInstance().getUserConfigManager().getArrangeConfigArray(type);
        } else if (type.equals("weight")) {
            data = buildWeightOptions();
        } else if (type.equals("bust")) {
            data = buildBustOptions();
        } else {
            data = AppSys.getInstance().getUserConfigManager().getConfigArray(type);
        }
        int index = findOptionIndex(data, tv.getText().toString());
        pickerDialog = null;
        pickerDialog = new PickerDialog(this);
        pickerDialog.attachTargetLabel(tv);
        pickerDialog.setTitle(title);
        pickerDialog.initData(data);
        pickerDialog.setValue(index);
        pickerDialog.show();
    }

    /**
     * The nickname dialog is handed the nickname row and starts from its current text.
     */
    private void showNickDialog(TextView tv, String title, String value) {
        NickDialog nickDialog = new NickDialog(this);
        nickDialog.attachTargetLabel(tv);
        nickDialog.setTitle(title);
        nickDialog.setNickName(value);
        nickDialog.show();
    }

    /**
     * Read by initViews: a zero value sends it to setCustomStatusBar, and any other value is used
     * as the status bar tint.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent); // 状态栏的颜色
    }

    /**
     * Result code 0x20 and a missing Intent are both ignored. Any other result replaces the
     * signature from the "signature" extra, whatever the request code, and only this path calls
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0x20) {
            return;
        }
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        signatureText.setText(bundle.getString("signature"));
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so the system back key follows the same unsaved-changes check as the
     * header button.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                handleBack();
                break;
            case R.id.header_tv_confirm:
                saveProfile();
                break;
            case R.id.tv_signature:
                openSignatureEditor();
                break;
            case R.id.rl_info_nick:
                showNickDialog(nickText, "昵称", nickText.getText().toString());
                break;
            // Sex and constellation rows are display-only and answer a tap with a toast.
            case R.id.rl_info_sex:
                ApplicationUtil.showToast(this, "性别无法修改");
                break;
            case R.id.rl_info_height:
                showOptionPicker(heightText, "height", getResources().getString(R.string.height_picker_dialog_title));
                break;
            case R.id.rl_living_place:
                showAreaPicker();
                break;
            case R.id.rl_info_income:
                showOptionPicker(incomeText, "income", getResources().getString(R.string.earning_picker_dialog_title));
                break;
            case R.id.rl_info_married:
                showOptionPicker(marriedText, "marry", getResources().getString(R.string.married_picker_dialog_title));
                break;
            case R.id.rl_details_bust:
                showOptionPicker(bustText, "bust", getResources().getString(R.string.bust_picker_dialog_title));
                break;
            // When the forced-VIP preference equals 1 and the user's noble value is 0, the VIP
            // offer replaces the contact editor. The same check guards all three contact types.
            case R.id.rl_qq:
            case R.id.tv_contact_qq:
                if (PreferenceHelper.getInstance().getCallForceVip() == 1) {
                    User user = AppUser.getInstance().getUser();
                    if (user.getNoble() == 0) {
                        showVipDialog();
                        return;
                    }
                }
                showContactDialog(qqText, qqShowText, "QQ", qqText.getText().toString(), 13);
                break;
            case R.id.rl_weixin:
            case R.id.tv_contact_weixin:
                if (PreferenceHelper.getInstance().getCallForceVip() == 1) {
                    User user = AppUser.getInstance().getUser();
                    if (user.getNoble() == 0) {
                        showVipDialog();
                        return;
                    }
                }
                showContactDialog(weixinText, weixinShowText, "微信", weixinText.getText().toString(), 20);
                break;
            case R.id.rl_phone:
            case R.id.tv_contact_phone:
                if (PreferenceHelper.getInstance().getCallForceVip() == 1) {
                    User user = AppUser.getInstance().getUser();
                    if (user.getNoble() == 0) {
                        showVipDialog();
                        return;
                    }
                }
                showContactDialog(phoneText, phoneShowText, "手机", phoneText.getText().toString(), 11);
                break;
            case R.id.rl_details_education:
                showOptionPicker(educationText, "education", getResources().getString(R.string.degree_picker_dialog_title));
                break;
            case R.id.rl_details_profession:
                showOptionPicker(professionText, "job", getResources().getString(R.string.career_picker_dialog_title));
                break;
            case R.id.rl_details_birthday:
                showBirthdayPicker();
                break;
            case R.id.rl_details_weight:
                showOptionPicker(weightText, "weight", getResources().getString(R.string.weight_picker_dialog_title));
                break;
            case R.id.rl_details_constellation:
                ApplicationUtil.showToast(this, "星座无法修改");
                break;
        }
    }

    /**
     * The order matters: the layout must be inflated before initViews looks up the views, and
     * binding, hints and rank all write into views that initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        pageName = "个人资料页";
        initViews();
        bindUserInfo();
        updateCompleteHints();
        refreshRank();
    }

    /**
     * Runs only above KITKAT. The placeholder view is resized to the status bar height, and
     * because its layout params are cast to LinearLayout.LayoutParams, its parent must be a
     * LinearLayout.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);

            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(LdpZPersonalActivity.this, 0f);
        }

    }
}
