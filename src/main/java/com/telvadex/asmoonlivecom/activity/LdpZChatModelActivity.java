/*
 * Lets the user edit three short chat templates, loaded from the user's shared preferences and
 * saved back on confirm. Slot 1 shows a built-in default text until the user has saved once, which
 * the isDefault flag tracks. The activity itself is the one TextWatcher on all three fields and
 * warns when any field passes 20 characters, while the save handler enforces that limit on trimmed
 * text. The layout must be inflated and the views bound before the status bar setup, because the
 * custom path resizes a view found in initViews.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

public class LdpZChatModelActivity extends LdpZBaseActivity implements View.OnClickListener, TextWatcher {

    private EditText model1Edit;
    private EditText model2Edit;
    private EditText model3Edit;
    private TextView titleView;
    private TextView confirmView;
    private ImageView backButton;

    private View statusBarView;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This only warns and does not truncate. The toast repeats on every further edit while the
        // field stays over 20 characters, and the firm check runs on save.
        int count = s.length();
        if (count > 20) {
            ApplicationUtil.showToast(this, "请输入20字以内的文字");
        }
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = findViewById(R.id.header_img_btn_back);
        titleView = findViewById(R.id.header_tv_title);
        confirmView = findViewById(R.id.header_tv_confirm);
        model1Edit = findViewById(R.id.et_model_1);
        model2Edit = findViewById(R.id.et_model_2);
        model3Edit = findViewById(R.id.et_model_3);

        titleView.setText("聊天模板");
        confirmView.setText("保存");
        confirmView.setVisibility(View.VISIBLE);

        SharedPreferences settings = AppUser.getInstance().getSettings();
        // isDefault defaults to true, so before the first save slot 1 shows the default_char_model
        // string instead of any stored value. Slots 2 and 3 start empty.
        boolean isDefault = settings.getBoolean("isDefault", true);
        String model1;
        if (isDefault) {
            model1 = getResources().getString(R.string.default_char_model);
        } else {
            model1 = settings.getString("char_model_1", "");
        }
        String model2 = settings.getString("char_model_2", "");
        String model3 = settings.getString("char_model_3", "");

        model1Edit.setText(model1);
        model2Edit.setText(model2);
        model3Edit.setText(model3);

        // Places the cursor after the loaded text so that editing continues at the end.
        model1Edit.setSelection(model1Edit.getText().length());
        model2Edit.setSelection(model2Edit.getText().length());
        model3Edit.setSelection(model3Edit.getText().length());

        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // The watchers are added after setText, so loading the stored text does not trigger the
        // length warning.
        model1Edit.addTextChangedListener(this);
        model2Edit.addTextChangedListener(this);
        model3Edit.addTextChangedListener(this);
    }

    /**
     * 状态栏颜色
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.header_tv_confirm:
                SharedPreferences settings = AppUser.getInstance().getSettings();
                SharedPreferences.Editor editor = settings.edit();
                String model1 = model1Edit.getText().toString().trim();
                String model2 = model2Edit.getText().toString().trim();
                String model3 = model3Edit.getText().toString().trim();

                // The limit is checked after trim, so leading and trailing spaces do not count.
                // For example, 21 letters fail, while 20 letters plus spaces pass and are saved
                // without the spaces.
                if (model1.length() > 20 || model2.length() > 20 || model3.length() > 20) {
                    ApplicationUtil.showToast(this, "请输入20字以内的文字");
                    return;
                }
                editor.putString("char_model_1", model1);
                editor.putString("char_model_2", model2);
                editor.putString("char_model_3", model3);
                // Clearing isDefault makes later openings of this screen load char_model_1 even if
                // it was saved empty, in place of the default text.
                editor.putBoolean("isDefault", false);
                // commit writes synchronously before the screen is removed, so the next opening
                // reads the new values.
                editor.commit();
                ApplicationUtil.showToast(this, "保存成功");
                AppSys.getInstance().removeActivity(this);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_model);
        initViews();
        // initStatusBarColor is compared with 0. A non-zero color tints the bar; otherwise a
        // spacer view is sized to the status bar.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    public void setCustomStatusBar() {
        // This runs only above KITKAT (API 19). The cast requires status_bar_view to sit in a
        // LinearLayout, and its height is set to the real status bar height so that content starts
        // below the bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
