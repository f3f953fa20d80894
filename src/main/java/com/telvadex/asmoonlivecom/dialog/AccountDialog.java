/*
 * Non-cancelable dialog offering two ways forward for the current account: logging out, or logging
 * in again with the stored credentials. Both buttons dismiss the dialog, show a shared loading
 * dialog, fill the requestParams field and post to a server endpoint. The callback closes the
 * loading dialog. On code 200 it either moves to the navigation screen (logout) or parses and
 * saves the returned user and returns to the main screen (re-login).
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNavActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.dravifen.lib.app.util.AppUtil;

import org.json.JSONObject;

public class AccountDialog extends Dialog {
    private TextView tvExit;
    private TextView tvLoginAgain;
    private Context context;
    /**
     * Shared by both actions, so values put by one click remain in it if the dialog is clicked
     * again later.
     */
    private AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();

    public AccountDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AccountDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void initViews() {
        // The user cannot back out and must press one of the two buttons.
        setCancelable(false);
        // An empty BitmapDrawable draws nothing, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        tvExit = findViewById(R.id.tv_exit);
        tvLoginAgain = findViewById(R.id.tv_login_again);

        tvExit.setOnClickListener(clickListener);
        tvLoginAgain.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            switch (view.getId()) {
                case R.id.tv_exit:
                    requestParams.put("uid", AppUser.getInstance().getUser().getId() + "");
                    ApplicationUtil.createLoadingDialog(context).show();
                    AppAsyncHttpHelper.httpsPost("/app/user/logout.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean isSuccess, JSONObject result) {
                            ApplicationUtil.dismissLoadingDialog();
                            int code = result.optInt("code");
                            if (code == 200) {
                                // When the dialog sits on the main activity, the activity stack is
                                // left alone. From any other screen, all activities are finished
                                // before the navigation screen opens with isLogout set.
                                if (!(context instanceof LdpZMainActivity)) {
                                    AppSys.getInstance().finishAllActivity();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isLogout", true);
                                ApplicationUtil.jumpToActivity(context, LdpZNavActivity.class, bundle);
                            }
                        }
                    });
                    // Notifications are cleared right after the request is posted, without waiting
                    // for its result.
                    AppSys.getInstance().cancelAllNotification();
                    break;
                case R.id.tv_login_again:
                    // Re-login reuses the id and password kept in the current user object; the
                    // network type and device model are sent alongside.
                    final int uid = AppUser.getInstance().getUser().getId();
                    final String password = AppUser.getInstance().getUser().getPassword();
                    requestParams.put("uid", uid + "");
                    requestParams.put("password", password);
                    requestParams.put("network_state", "" + AppUtil.getNetWorkType(context));
                    requestParams.put("phone_brand", "" + Build.MODEL);
                    ApplicationUtil.createLoadingDialog(context).show();
                    AppAsyncHttpHelper.httpsPost("/app/user/login.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean isSuccess, JSONObject result) {
                            // A transport failure shows the generic network error. A non-200 code
                            // shows the server's desc, falling back to the same message.
                            if (!isSuccess) {
                                ApplicationUtil.dismissLoadingDialog();
                                ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
                                return;
                            }
                            int code = result.optInt("code");
                            if (code != 200) {
                                ApplicationUtil.dismissLoadingDialog();
                                ApplicationUtil.showToast(context, result.optString("desc", context.getResources().getString(R.string.network_err)));
                                return;
                            }
                            try {
                                ApplicationUtil.dismissLoadingDialog();
                                // A missing data or msg object throws before parseUser runs and is
                                // only printed, so the stored user is left as it was.
                                JSONObject object = result.getJSONObject("data");
                                // Only result 1 updates the user; any other result just closes the
                                // loading dialog, with no message.
                                int res = object.optInt("result");
                                if (res == 1) {
                                    JSONObject userJsonObj = object.getJSONObject("msg");
                                    // The submitted password is written into msg before parseUser
                                    // reads the object and saveUser stores the user.
                                    userJsonObj.put("password", password);
                                    object.put("msg", userJsonObj);
                                    AppUser.getInstance().parseUser(object);
                                    AppUser.getInstance().saveUser();
                                    AppUser.getInstance().setLogin(true);

                                    // On the main activity the first tab is selected in place;
                                    // elsewhere the main activity is started with isReLogin set.
                                    if (context instanceof LdpZMainActivity) {
                                        LdpZMainActivity activity = (LdpZMainActivity) context;
                                        activity.setFragmentSelection(0);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isReLogin", true);
                                        ApplicationUtil.jumpToActivity(context, LdpZMainActivity.class, bundle);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; initViews then finds the
        // inflated buttons.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_account);

        initViews();
    }
}
