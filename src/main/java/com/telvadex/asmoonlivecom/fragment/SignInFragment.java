/*
 * Shows the daily sign-in dialog: once the view is built it waits 300 ms, sizes the reward cells
 * from the top row's width, fetches /app/user/sign_list.php and fills two rows of SignInItemView
 * cells, four on top and the rest below. The sign-in button calls /app/user/sign.php; on success
 * it opens SignInSuccessFragment and closes itself. Any close refreshes LdpZEverTaskActivity when
 * that activity is current. The context field holds the current activity as read from AppSys; it
 * is re-read before signing in, and both network callbacks use it for toasts and resources.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBaseActivity;
import com.telvadex.asmoonlivecom.activity.LdpZEverTaskActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.EverSign;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.widget.SignInItemView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到的弹框
 */

public class SignInFragment extends BaseDialogFragment implements View.OnClickListener {

    private Context context;

    private LinearLayout topSignLayout, bottomSignLayout, dayLayout;
    /**
     * Rewards parsed from the list response; the entry at index i becomes the cell numbered i + 1.
     */
    private List<EverSign> signList;

    private TextView signDayText;

    private Button signButton;

    /**
     * Because dismiss is overridden, every close refreshes the status of LdpZEverTaskActivity when
     * it is on top, including the close after a successful sign-in.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        Activity activity = AppSys.getInstance().currentActivity();
        if (activity instanceof LdpZEverTaskActivity) {
            ((LdpZEverTaskActivity)activity).freshStatus();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_in;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        signDayText = (TextView) $(R.id.tv_sign_in_day);
        dayLayout = (LinearLayout) $(R.id.ll_day);
        topSignLayout = (LinearLayout) $(R.id.ll_top_sign);
        bottomSignLayout = (LinearLayout) $(R.id.ll_buttom_sign);
        signButton = (Button) $(R.id.btn_sign_in);
        signButton.setOnClickListener(this);

        // The context comes from the current activity rather than the fragment; when there is
        // none, the delayed load is never scheduled and the dialog stays without data.
        context = AppSys.getInstance().currentActivity();
        if (context == null) {
            return;
        }

        // This try only covers posting the Runnable; the Runnable and the HTTP callback run later,
        // outside it.
        try {
            // getWidth() returns 0 before layout, so the width is read 300 ms later, once the row
            // has normally been measured.
            topSignLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int topWidth = topSignLayout.getWidth();
                    // Each cell is a quarter of the row width after 42dp is taken off, with a
                    // height of 1.06 times that width; a 1000 px row at density 3 gives (1000 -
                    // 126) / 4 = 218 px wide and (int) 231.08 = 231 px high.
                    final int w = (topWidth - AppUtil.dip2px(context, 42.0F)) / 4;
                    final int h = (int) (w * 1.06);

                    AppAsyncHttpHelper.httpsGet("/app/user/sign_list.php", null,
                            new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean status, JSONObject jsonObject) {
                            AppLog.e("aaa", "SIGN_LIST:" + jsonObject);
                            // A failed request, or one with a code other than 200, only shows a
                            // toast (the server's desc text is preferred), and no cells are added.
                            if (!status) {
                                ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
                                return;
                            }
                            int code = jsonObject.optInt("code");
                            if (code != 200) {
                                ApplicationUtil.showToast(context, jsonObject.optString("desc", context.getResources().getString(R.string.network_err)));
                            } else {
                                // 开始展示签到
                                JSONObject jsonData = jsonObject.optJSONObject("data").optJSONObject("msg");
                                int signTotal = jsonData.optInt("sign_total");
                                int isSignToday = jsonData.optInt("is_sign_today");// 1:今天已签到
                                JSONArray rewards = jsonData.optJSONArray("reward");
                                try {
                                    // The cp.ttf asset font is optional: if it fails to load, the
                                    // count is shown in the default typeface.
                                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "cp.ttf");
                                    signDayText.setTypeface(tf);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                signDayText.setText("" + signTotal);
                                // The day count and the button are made visible only in the 200
                                // branch, after the data is known.
                                dayLayout.setVisibility(View.VISIBLE);
                                // The button stays clickable in both states; only its background
                                // and label change.
                                if (isSignToday == 1) {
                                    signButton.setBackgroundResource(R.drawable.sy_shape_corner5_4d);
                                    signButton.setText("今日已签到");
                                } else {
                                    signButton.setBackgroundResource(R.drawable.sy_shape_corner5_ff7d);
                                    signButton.setText("签到领奖");
                                }
                                signButton.setVisibility(View.VISIBLE);

                                Gson gson = new Gson();
                                // Gson reads the reward array into EverSign beans; an empty list
                                // leaves both rows empty.
                                signList = gson.fromJson(rewards.toString(), new TypeToken<List<EverSign>>(){}.getType());

                                if (signList == null || signList.size() <= 0) {
                                    return;
                                }
                                for (int i = 0; i < signList.size(); i++) {
                                    EverSign everSign = signList.get(i);
                                    SignInItemView signInItemView =
                                            new SignInItemView(context, i + 1, everSign);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(w, h);
                                    if (signTotal > 0) {
                                        // Cells are marked only when sign_total is above 0: with
                                        // 3, cells 1 to 3 get true and the rest false, and with 0
                                        // no cell is set, so each keeps its default look.
                                        signInItemView.setSignInStatus(i + 1 <= signTotal);
                                    }

                                    // 除每行第一个外，其余条目左边距为6dp
                                    if (i != 0 && i != 4) {
                                        params.setMargins(AppUtil.dip2px(context, 6.0F), 0, 0, 0);
                                    }
                                    signInItemView.setLayoutParams(params);
                                    // Indices 0 to 3 fill the top row and every later index fills
                                    // the bottom row, so index 4 starts the bottom row and gets no
                                    // left margin.
                                    if (i < 4) {
                                        topSignLayout.addView(signInItemView);
                                    } else {
                                        bottomSignLayout.addView(signInItemView);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 300);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_in) {
            // 点击立即签到按钮
            signIn();
        }
    }

    /**
     * 签到
     */
    private void signIn() {
        // The current activity is read again because it must be an LdpZBaseActivity, whose
        // fragment manager shows the success dialog; otherwise this dialog simply closes.
        context = AppSys.getInstance().currentActivity();
        if (context == null || !(context instanceof LdpZBaseActivity)) {
            dismiss();
            return;
        }

        AppAsyncHttpHelper.httpsGet("/app/user/sign.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject jsonObject) {
                AppLog.e("aaa", "SIGN:" + jsonObject);
                if (!status) {
                    ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
                    return;
                }
                int code = jsonObject.optInt("code");
                if (code != 200) {
                    ApplicationUtil.showToast(context, jsonObject.optString("desc", context.getResources().getString(R.string.network_err)));
                } else {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    int result = dataObject.optInt("result");
                    // Only results 1, 2 and 3 are handled; any other value leaves the dialog open
                    // with no message.
                    switch (result) {
                        case 1:
                            // 1:签到成功
                            JSONObject jsonData = dataObject.optJSONObject("msg");
                            JSONObject reward = jsonData.optJSONObject("reward");
                            // 签到成功，弹出新的弹框，同时关闭此弹框
                            String giftName = reward.optString("name");
                            String photoUrl = reward.optString("photo_url");
                            // The success dialog is shown before this one is dismissed, and that
                            // dismiss then triggers the task-activity refresh.
                            DialogFragmentHelper.showDialogFragment(((LdpZBaseActivity)context).getSupportFragmentManager(),
                                    SignInSuccessFragment.newInstance(photoUrl, giftName));
                            dismiss();
                            break;
                        case 2:
                            // Result 2 hands over to the account dialog in AppSys and leaves this
                            // dialog open.
                            AppSys.getInstance().showAccountDialog();
                            break;
                        case 3:
                            // 3:已经签到
                            ApplicationUtil.showToast(context, "您今天已经签到过了");
                            break;
                    }
                }
            }
        });
    }
}
