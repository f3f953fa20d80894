/*
 * Loads the current user's partner requirements (age, place, height, education, income) from
 * about_friend.php with action "index" and shows them as text. The user edits each value in a
 * picker dialog, and the values are posted back with action "edit". The server stores ranges as
 * "low|high" with an empty side meaning no bound, and stores education and income as config codes
 * with "0" meaning no limit. handleAboutFriendResponse turns these into display text, the pickers
 * write the same text formats, and submitAboutFriend parses that text back. The five labels are
 * the only state shared between loading, picking and saving.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.AreaPickerDialog;
import com.telvadex.asmoonlivecom.dialog.LinkagePickerDialog;
import com.telvadex.asmoonlivecom.dialog.PickerDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZAboutFriendActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View statusBarView;
    private RelativeLayout headerLayout;

    private ImageView headerBackImg;
    private TextView headerTitle;
    private RelativeLayout requireAgeLayout;
    private RelativeLayout requirePlaceLayout;
    private RelativeLayout requireHeightLayout;
    private RelativeLayout requireEducationLayout;
    private RelativeLayout requireIncomeLayout;
    /**
     * These labels hold the only copy of the requirements being edited; submitAboutFriend parses
     * their text, so any change to a display format must be mirrored in both the load and the
     * submit conversions.
     */
    private TextView ageText;
    private TextView placeText;
    private TextView heightText;
    private TextView educationText;
    private TextView incomeText;
    private TextView confirmButton;
    private Button reloadButton;
    /**
     * Made visible only after a successful load has filled all five labels.
     */
    private LinearLayout friendContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_friend);
        pageName = "征友条件";

        // initViews must run before loadAboutFriend, because the response handler writes into the
        // views that initViews looks up.
        initViews();
        loadAboutFriend();

        // initStatusBarColor returns 0 in this class, so the custom status bar path runs unless a
        // subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // 状态栏高度，取不到系统值时默认 20dp
        int statusBarHeight = ApplicationUtil.dip2px(20);
        // getIdentifier returns 0 when the framework has no such dimen, hence the > 0 check before
        // reading it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header keeps 46dp of content and grows by the status bar height, and the top padding
        // pushes its content below the status bar; for example, 138px plus a 72px status bar gives
        // a 210px header with 72px of padding.
        headerParam.height = ApplicationUtil.dip2px(46) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(headerParam);
    }

    public void setCustomStatusBar() {
        // Only runs above KitKat; on older releases the status bar spacer is left as the layout
        // defines it.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarParam = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParam.height = statusBarHeight;
            // The params object was changed in place, so requestLayout is what makes the new
            // height take effect.
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Every clickable row routes to onClick, which dispatches on the view id.
     */
    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        headerBackImg = (ImageView) findViewById(R.id.header_img_btn_back);
        headerTitle = (TextView) findViewById(R.id.header_tv_title);

        requireAgeLayout = (RelativeLayout) findViewById(R.id.rl_require_age);
        requirePlaceLayout = (RelativeLayout) findViewById(R.id.rl_require_place);
        requireHeightLayout = (RelativeLayout) findViewById(R.id.rl_require_height);
        requireEducationLayout = (RelativeLayout) findViewById(R.id.rl_require_education);
        requireIncomeLayout = (RelativeLayout) findViewById(R.id.rl_require_income);

        ageText = (TextView) findViewById(R.id.tv_require_age);
        placeText = (TextView) findViewById(R.id.tv_require_place);
        heightText = (TextView) findViewById(R.id.tv_require_height);
        educationText = (TextView) findViewById(R.id.tv_require_education);
        incomeText = (TextView) findViewById(R.id.tv_require_income);
        confirmButton = (TextView) findViewById(R.id.footer_btn_confirm);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        friendContainer = (LinearLayout) findViewById(R.id.ll_friend_container);

        headerTitle.setText("征友条件");

        headerBackImg.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        requireAgeLayout.setOnClickListener(this);
        requireEducationLayout.setOnClickListener(this);
        requireHeightLayout.setOnClickListener(this);
        requireIncomeLayout.setOnClickListener(this);
        requirePlaceLayout.setOnClickListener(this);
    }

    private void handleAboutFriendResponse(boolean isSuccess, JSONObject responseJsonObj) {
        // When isSuccess is false the short-circuit stops responseJsonObj from being read; both
        // failure cases only close the loading dialog and leave the container hidden.
        if (!isSuccess || responseJsonObj.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            return;
        }

        try {
            // A missing "data" object throws JSONException and lands in the catch below, which
            // shows the network error toast.
            if (responseJsonObj.getJSONObject("data").getInt("result") != 1) {
                ApplicationUtil.dismissLoadingDialog();
                new StringBuilder().append("handleAboutFriendResponse: ").append(responseJsonObj.toString());
                return;
            }

            // 取征友数据
            ApplicationUtil.dismissLoadingDialog();
            JSONObject msgJSONObj = responseJsonObj.getJSONObject("data").getJSONObject("msg");

            // 设置年龄
            String existsAge = msgJSONObj.getString("want_age");
            String age = "";
            // Age cases: "|" gives 不限; "|30" gives "30 岁以下"; "20|30" gives "20 岁~30 岁"; "20|"
            // splits to just ["20"] because split drops trailing empty strings, giving "20 岁以上".
            if (existsAge.equals("|")) {
                age = "不限";
            } else if (existsAge.indexOf("|") == 0) {
                age = existsAge.split("\\|")[1] + " 岁以下";
            } else {
                String[] ageArr = existsAge.split("\\|");
                age += ageArr[0] + " 岁";
                if (ageArr.length > 1) {
                    age += "~" + ageArr[1] + " 岁";
                } else {
                    age += "以上";
                }
            }
            ageText.setText(age);

            // 设置地区
            String existsPlace = msgJSONObj.getString("want_place");
            String place="";
            // "|" gives 不限, "P|C" keeps the pipe as "P|C", and "P|" splits to ["P"] and shows just
            // "P".
            if(existsPlace.equals("|")){
                place="不限";
            }else{
                String[] placeArr=existsPlace.split("\\|");
                place=placeArr[0];
                if(placeArr.length > 1){
                    place+="|"+placeArr[1];
                }
            }
            placeText.setText(place);

            // 设置身高
            String existsHeight = msgJSONObj.getString("want_height");
            String height = "";
            // Height follows the same four cases as age, with a cm suffix.
            if (existsHeight.equals("|")) {
                height = "不限";
            } else if (existsHeight.indexOf("|") == 0) {
                height = existsHeight.split("\\|")[1] + " cm以下";
            } else {
                String[] heightArr = existsHeight.split("\\|");
                height += heightArr[0] + " cm";
                if (heightArr.length > 1) {
                    height += "~" + heightArr[1] + " cm";
                } else {
                    height += "以上";
                }
            }
            heightText.setText(height);

            // 设置学历
            String existsEducation = msgJSONObj.getString("want_education");
            // A non-zero code is 1-based, so "3" selects element [2] of the education config
            // array.
            String education = "0".equals(existsEducation) ? "不限" : AppSys.getInstance().getUserConfigManager().getConfigArray("education")[Integer.parseInt(existsEducation) - 1];
            educationText.setText(education);

            // 设置收入
            String existsIncome = msgJSONObj.getString("want_income");
            // Same rule as education: a code of 3 shows element [2] of the income array.
            String income = "0".equals(existsIncome) ? "不限" : AppSys.getInstance().getUserConfigManager().getConfigArray("income")[Integer.parseInt(existsIncome) - 1];
            incomeText.setText(income);

            friendContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * 年龄、身高选项框，包含"不限"
     *
     * @param displayTextView
     * @param data
     * @param title
     * @param type
     */
    private void showLinkagePicker(final TextView displayTextView, String[] data, String title, String type) {
        // 不限 is prepended at index 0, so n config entries give the picker n+1 choices.
        LinkagePickerDialog linkagePickerDialog = new LinkagePickerDialog(this);
        String[] array = new String[data.length + 1];

        array[0] = "不限";
        for (int i = 0; i < data.length; i++) {
            array[i + 1] = data[i];
        }

        linkagePickerDialog.attachTargetLabel(displayTextView);
        linkagePickerDialog.setTitle(title);
        linkagePickerDialog.setType(type);
        linkagePickerDialog.setArray(array);
        linkagePickerDialog.setOnActionClickListener(new LinkagePickerDialog.OnActionClickListener() {
            @Override
            public void onActionClick(boolean isFinish, String start, String end) {
                // The text written here ("20以上", "30以下", "20~30" or 不限) is exactly what
                // submitAboutFriend recognises by its 以上, 以下 and ~ checks.
                if (isFinish) {
                    if ("不限".equals(start) && "不限".equals(end)) {
                        displayTextView.setText("不限");
                    } else if ("不限".equals(start)) {
                        displayTextView.setText(end + "以下");
                    } else if ("不限".equals(end)) {
                        displayTextView.setText(start + "以上");
                    } else {
                        displayTextView.setText(start + "~" + end);
                    }
                }
            }
        });

        linkagePickerDialog.show();
    }

    /**
     * 地域选项框，包含"不限"
     */
    private void showAreaPicker() {
        AreaPickerDialog areaPickerDialog = new AreaPickerDialog(this);
        areaPickerDialog.attachTargetLabel(placeText);
        areaPickerDialog.setOnActionClickListener(new AreaPickerDialog.OnActionClickListener() {
            @Override
            public void onActionClick(boolean isFinish, String province, String city) {
                if(isFinish){
                    // The province is written first and "|city" is appended only for a real city,
                    // giving the "P" or "P|C" forms that submitAboutFriend splits on the pipe.
                    placeText.setText(province);
                    if (!"不限".equals(city)) {
                        placeText.append("|" + city);
                    }
                }
            }
        });
        areaPickerDialog.show();
    }


    /**
     * 学历、收入选项框，包含"不限"
     *
     * @param displayTextView
     */
    private void showPickerDialog(TextView displayTextView, String[] data, String title, String type) {
        // With 不限 at index 0, a config item whose code is k (read back on load at array index k-1)
        // sits at index k here, so the code from getConfigValue can be used directly as the
        // selected index.
        String[] array = new String[data.length + 1];
        int selectIndex = 0;
        array[0] = "不限";
        for (int i = 0; i < data.length; i++) {
            array[i + 1] = data[i];
        }

        // A label showing 不限 keeps selectIndex at 0, which preselects 不限.
        if (!"不限".equals(displayTextView.getText().toString())) {
            selectIndex = Integer.parseInt(AppSys.getInstance().getUserConfigManager().getConfigValue(type, displayTextView.getText().toString()));
        }

        PickerDialog pickerDialog = new PickerDialog(this);
        pickerDialog.attachTargetLabel(displayTextView);
        pickerDialog.initData(array);
        pickerDialog.setTitle(title);
        pickerDialog.setValue(selectIndex);
        pickerDialog.show();
    }

    /**
     * 获取征友条件
     */
    private void loadAboutFriend() {
        // The loading dialog shown here is dismissed on every path of handleAboutFriendResponse.
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("action", "index");
        AppAsyncHttpHelper.httpsGet("/app/user/about_friend.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject responseJsonObj) {
                handleAboutFriendResponse(isSuccess, responseJsonObj);
            }
        });
    }

    private void submitAboutFriend() {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("action", "edit");

        // 年龄
        String age = ageText.getText().toString();
        if (age.equals("不限")) {
            age = "|";
        } else if (age.contains("以上")) {
            String value = AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("age", age.substring(0, age.indexOf("以上")));
            age = value + "|";
        } else if (age.contains("以下")) {
            String value = AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("age", age.substring(0, age.indexOf("以下")));
            age = "|" + value;
        } else {
            String[] ageArr = age.split("~");
            age = AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("age", ageArr[0]) + "|" + AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("age", ageArr[1]);
        }
        params.put("want_age", age);

        // 地区
        String place=placeText.getText().toString();
        // "P|C" is sent as "P|C", a bare "P" as "P|", and 不限 as "|", matching the forms the load
        // step reads.
        if(place.equals("不限")){
            place = "|";
        }else{
            String[] placeArr=place.split("\\|");
            place=placeArr[0]+"|";
            if(placeArr.length > 1){
                place+=placeArr[1];
            }
        }
        params.put("want_place", place);

        // 身高
        String height = heightText.getText().toString();
        if (height.equals("不限")) {
            height = "|";
        } else if (height.contains("以上")) {
            String value = AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("height", height.substring(0, height.indexOf("以上")));
            height = value + "|";
        } else if (height.contains("以下")) {
            String value = AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("height", height.substring(0, height.indexOf("以下")));
            height = "|" + value;
        } else {
            String[] heightArr = height.split("~");
            height = AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("height", heightArr[0]) + "|" + AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("height", heightArr[1]);
        }
        params.put("want_height", height);

        // 学历
        String education = educationText.getText().toString();
        // 不限 maps to "0"; any other label is sent as its config code, the inverse of the lookup
        // done on load.
        params.put("want_education", education.equals("不限") ? "0" : AppSys.getInstance().getUserConfigManager().getConfigValue("education", education));

        // 收入
        String income = incomeText.getText().toString();
        params.put("want_income", income.equals("不限") ? "0" : AppSys.getInstance().getUserConfigManager().getConfigValue("income", income));

        AppAsyncHttpHelper.httpsPost("/app/user/about_friend.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject responseJsonObj) {
                handleSaveResponse(isSuccess, responseJsonObj);
            }
        });
    }

    private void handleSaveResponse(boolean isSuccess, JSONObject responseJsonObj) {
        // Dismissing first means every outcome below closes the loading dialog.
        ApplicationUtil.dismissLoadingDialog();
        if (!isSuccess) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (responseJsonObj.optInt("code") != 200) {
            // Uses the server's "desc" when present and falls back to the network error string.
            ApplicationUtil.showToast(this, responseJsonObj.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            // optInt defaults to -1, so a "data" object without "result" shows the desc toast; a
            // missing "data" object is only logged.
            int result = responseJsonObj.getJSONObject("data").optInt("result", -1);
            if (result == 1) {
                ApplicationUtil.showToast(this, "保存成功");
            } else {
                // Without a fallback, optString gives an empty string when "desc" is absent.
                ApplicationUtil.showToast(this, responseJsonObj.optString("desc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                // Closing is handed to AppSys.removeActivity rather than calling finish directly.
                AppSys.getInstance().removeActivity(LdpZAboutFriendActivity.this);
                break;
            case R.id.btn_reload:
                ApplicationUtil.createLoadingDialog(this).show();
                loadAboutFriend();
                break;
            case R.id.footer_btn_confirm:
                submitAboutFriend();
                break;
            case R.id.rl_require_age:
                // Age and height use the arrange config arrays, under the same "age" and "height"
                // keys that submitAboutFriend uses to convert labels back to values.
                showLinkagePicker(ageText, AppSys.getInstance().getUserConfigManager().getArrangeConfigArray("age"), getResources().getString(R.string.age_picker_dialog_title), "age");
                break;
            case R.id.rl_require_place:
                showAreaPicker();
                break;
            case R.id.rl_require_height:
                showLinkagePicker(heightText, AppSys.getInstance().getUserConfigManager().getArrangeConfigArray("height"), getResources().getString(R.string.height_picker_dialog_title), "height");
                break;
            case R.id.rl_require_education:
                // Education and income use the plain config arrays, which the load step also
                // indexes by code.
                showPickerDialog(educationText, AppSys.getInstance().getUserConfigManager().getConfigArray("education"), getResources().getString(R.string.degree_picker_dialog_title), "education");
                break;
            case R.id.rl_require_income:
                showPickerDialog(incomeText, AppSys.getInstance().getUserConfigManager().getConfigArray("income"), getResources().getString(R.string.earning_picker_dialog_title), "income");
                break;
        }
    }
}
