/*
 * Lets the user edit a signature: the text arrives in the "signature" extra, a label shows 50
 * minus the current length, and the top-right action posts the text to the server. A 200 response
 * is parsed into the stored user on a background thread, after which the activity returns result
 * code 33 with the submitted text. The header arrow and system back return 32 with an empty
 * string. The header is stretched under the status bar by the same sizing steps as the settings
 * screen.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZSignatureActivity extends LdpZBaseActivity implements View.OnClickListener {
    /**
     * Feeds only the remaining-count label, e.g. 12 characters show 38.
     */
    private final int maxLength = 50;
    private View statusBarView;
    private TextView topRightText, countText;
    private EditText signatureInput;
    private ImageView clearButton;

    private RelativeLayout headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        pageName ="签名页";
        initViews();

        // The 20dp default is replaced by the system status_bar_height when that resource exists;
        // the header grows by that amount and pads its top by the same, keeping a 46dp title row.
        int statusHeight = 0;
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        statusHeight = ApplicationUtil.dip2px(20.0F);

        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        headerParams.height = ApplicationUtil.dip2px(46.0F) + statusHeight;
        headerLayout.setPadding(0, statusHeight, 0, 0);
        headerLayout.setLayoutParams(headerParams);
    }

    /**
     * A nonzero value here makes onCreate tint the status bar with it instead of calling
     * setCustomStatusBar.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Runs only above KITKAT; the cast requires status_bar_view to sit inside a LinearLayout.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusbarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParams.height = statusbarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }

    private void initViews() {
        // Starts empty so the counter reads 50 when the intent carries no extras.
        String signatureContent = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            signatureContent = bundle.getString("signature");
        }
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        topRightText = (TextView) findViewById(R.id.tv_top_right);
        signatureInput = (EditText) findViewById(R.id.editTxt_sign_content);
        countText = (TextView) findViewById(R.id.tv_sign_content_num);
        clearButton = (ImageView) findViewById(R.id.img_sign_content_del);

        signatureInput.setText(signatureContent);
        signatureInput.requestFocus();
        countText.setText(String.valueOf(maxLength - signatureContent.length()));

        clearButton.setOnClickListener(this);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        topRightText.setOnClickListener(this);
        signatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, including the clear button's setText(""), which
                // brings the label back to 50.
                countText.setText(String.valueOf(maxLength - s.length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_right:
                submitSignature();
                break;
            case R.id.img_sign_content_del:
                signatureInput.setText("");
                break;
            case R.id.header_img_btn_back:
                finishWithResult("", 32);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the uid and the text exactly as typed; the loading dialog stays up until
     * onEditInfoResult dismisses it.
     */
    private void submitSignature() {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("signature", signatureInput.getText().toString());
        AppAsyncHttpHelper.httpsPost("/app/user/signature_edit.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isOk, JSONObject json) {
                        onEditInfoResult(isOk, json);
                    }
                });
    }

    /**
     * A network failure or a code other than 200 shows a toast and keeps the screen open for
     * another try; a missing "data" object throws JSONException, which is only printed, and the
     * screen also stays open.
     */
    private void onEditInfoResult(boolean isOk, JSONObject json) {
        AppLog.e("aaa", "EDIT_INFO:" + json);
        ApplicationUtil.dismissLoadingDialog();
        if (!isOk) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = json.optInt("code");
        if (code != 200) {
            ApplicationUtil.showToast(this, json.optString("desc",
                    getResources().getString(R.string.network_err)));
            return;
        }
        try {
            final JSONObject data = json.getJSONObject("data");
            // Parsing and saving finish before finishWithResult runs, so a caller receiving 33
            // sees the saved user.
            ApplicationUtil.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    AppUser.getInstance().parseUser(data);
                    AppUser.getInstance().saveUser();
                    finishWithResult(signatureInput.getText().toString(), 33);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result 32 with "" marks leaving without saving and 33 with the text marks success; either
     * way the activity is removed through AppSys.
     */
    private void finishWithResult(String signature, int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        AppSys.getInstance().removeActivity(LdpZSignatureActivity.this);
    }

    /**
     * Overridden without calling super so system back returns the same 32 result as the header
     * arrow.
     */
    @Override
    public void onBackPressed() {
        finishWithResult("", 32);
    }

}
