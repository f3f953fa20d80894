/*
 * Shows a notice that the user can only leave through its login-again view. Tapping that view
 * closes the dialog and posts a logout request for the current user id. When the server replies
 * with code 200, it opens LdpZNavActivity. The context passed to a constructor is kept so that the
 * loading dialog and the navigation can still use it after this dialog is gone.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZNavActivity;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import org.json.JSONObject;

/**
 * @Desc: 您的账号已经在别的手机上登录 dialog
 */
public class LoginInvalidDialog extends Dialog {

    private TextView loginAgainView;

    private Context context;

    /**
     * Created once per dialog but filled only in the click handler, so the uid is read when the
     * user taps rather than when the dialog is built.
     */
    private AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();

    public LoginInvalidDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoginInvalidDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void initViews(){
        // With cancelable off, the back key and taps outside the window do not close the dialog.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        loginAgainView = (TextView)findViewById(R.id.tv_login_again);
        loginAgainView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = v -> onLoginAgainClick(v);

    /**
     * Dismisses first, then checks the id. The loading dialog is shown before the async post and
     * closed in the callback, which navigates only on code 200; any other reply leaves the user
     * where they are.
     */
    private void onLoginAgainClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_login_again){
            requestParams.put("uid", "" + AppUser.getInstance().getUser().getId());
            ApplicationUtil.createLoadingDialog(context).show();
            AppAsyncHttpHelper.httpsPost("/app/user/logout.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isSuccess, JSONObject obj) {
                    ApplicationUtil.dismissLoadingDialog();
                    if (obj.optInt("code") == 200) {
                        ApplicationUtil.jumpToActivity(context, LdpZNavActivity.class,null);
                    }
                }
            });
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or Android throws, and initViews
        // needs the inflated layout for its findViewById calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_invalid);
        initViews();
    }
}
