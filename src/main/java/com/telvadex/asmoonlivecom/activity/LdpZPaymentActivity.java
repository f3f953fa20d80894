/*
 * Shows the post-call settlement screen. It reads the call details from the launching Intent,
 * fills the summary views, and lets the user follow the other party and submit impression labels.
 * Amounts are shown as currency converted through the config ratio when the current user's sex
 * field is 2, and as raw coins otherwise. The back key does nothing, so the screen is removed
 * through AppSys.removeActivity: either after an accepted evaluation, or on submit when no labels
 * exist.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.LabelAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.fragment.BeComeNobleFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.library.flowlayout.FlowLayout;
import com.dravifen.lib.app.util.AppLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 通话结算
 */
public class LdpZPaymentActivity extends LdpZBaseActivity implements View.OnClickListener {

    private ImageView followButton;
    private ImageView avatarView;
    private TextView nameView;
    private TextView callIdView;
    private TextView timeView;
    private TextView moneyView;
    private TextView presentView;
    private TextView balanceView;
    private List<ImpressLabel> impressLabels;
    private LabelAdapter labelAdapter;
    private FlowLayout paymentFlow;
    private LinearLayout impressLayout;

    /**
     * Seeded from the "isConcern" extra and then changed only through updateFollowState; onClick
     * sends a follow request only while this is 0.
     */
    private int concernState; //0: 未关注   1：已关注

    private String anchorId;
    /**
     * Defaults to 0 when the extra is missing, and is sent as call_id with the evaluation.
     */
    private int callId;
    private View statusBarView;


    /**
     * Runs after findViews, because both steps write into the bound views and would throw
     * NullPointerException on unbound ones.
     */
    private void initData() {
        bindIntentData();
        initLabels();
    }

    /**
     * Does not call super, so the back key never finishes this screen; leaving depends on the
     * submit paths.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds impressLabels from the config's full label list and marks up to two randomly chosen
     * good labels as checked. It then hands the list to the adapter with a choice maximum of
     * three.
     */
    private void initLabels() {
        impressLabels = new ArrayList<>();
        List<ImpressLabel>    normalLabels   = AppSys.getInstance().getUserConfigManager().getAllLabelList();
        impressLabels.addAll(normalLabels);
        List<ImpressLabel> goodLabels = AppSys.getInstance().getUserConfigManager().getGoodLabelList(0);
        // If there are no labels, the impression area is hidden and the adapter stays null.
        // If there are no good labels, the labels are shown with none preselected.
        if (impressLabels.size() <= 0) {
            // INVISIBLE keeps the area's layout space, unlike GONE; submitEvaluate later treats
            // the empty list as "close without asking".
            impressLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if (goodLabels.size() > 0) {
            Random random = new Random();
            // Both indexes pick good labels, and the matching entries in impressLabels are marked.
            int    firstIndex   = random.nextInt(goodLabels.size());
            int    secondIndex;
            // pick a second, different label when there is more than one to choose from
            do {
                secondIndex = random.nextInt(goodLabels.size());
            } while (firstIndex == secondIndex && goodLabels.size() > 1);
            checkGoodLabel(goodLabels.get(firstIndex));
            checkGoodLabel(goodLabels.get(secondIndex));
        }

        labelAdapter = new LabelAdapter(this, impressLabels, 2,true);
        labelAdapter.setChoiceMax(3);
        paymentFlow.setAdapter(labelAdapter);
    }

    /**
     * Compares the ids through their string forms. Every label with a matching id is checked, so
     * duplicate ids are all marked.
     */
    private void checkGoodLabel(ImpressLabel good) {
        for (ImpressLabel label : impressLabels) {
            if (String.valueOf(label.getId()).equals(String.valueOf(good.getId()))) {
                label.setCheck(true);
            }
        }
    }

    /**
     * Reads the call extras into the views. Missing int extras default to 0, which shows "00:00"
     * and zero amounts.
     */
    private void bindIntentData() {
        Intent intent = getIntent();

        String nickName = intent.getStringExtra("nickName");
        anchorId = intent.getStringExtra("anchorId");
        callId = intent.getIntExtra("callId", 0);
        String avatar = intent.getStringExtra("avatar");
        int totalTime = intent.getIntExtra("totalTime", 0); //（通话时长 单位：秒）
        intent.getIntExtra("priceS", 0);
        int amount = intent.getIntExtra("amountS", 0);
        int account = intent.getIntExtra("accountS", 0);
        int present = intent.getIntExtra("presentS", 0);
        String desc = intent.getStringExtra("desc");

        concernState = intent.getIntExtra("isConcern", 0);

        // Shown before the views are filled; showTipDialog ignores a null or empty desc.
        showTipDialog(desc);

        nameView.setText(nickName);
        callIdView.setText("通话ID:" + callId);
        // For example, a totalTime of 125 seconds gives "02:05".
        timeView.setText("通话：" + formatDuration(totalTime));

        // Here the amounts go through toCurrency. For example, with a ratio of 100, an amount of
        // 1234 is shown as 12.34元.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            ImageHelper.loadCircleImage(avatar, avatarView, R.drawable.sy_ic_head_male);
            moneyView.setText("收入：" + toCurrency(amount) + "元");
            presentView.setText("收入：" + toCurrency(present) + "元");
            balanceView.setText(toCurrency(account) + "元");
        } else {
            ImageHelper.loadCircleImage(avatar, avatarView, R.drawable.sy_ic_head_female);
            moneyView.setText("消费：" + amount + "金币");
            presentView.setText("送出：" + present + "金币");
            balanceView.setText(account + "金币");
        }

        updateFollowState(concernState);

        // This block runs only for a free call. When both force-VIP flags equal 1, a user whose
        // noble value is 0 gets the become-noble dialog and everyone else gets nothing. Otherwise
        // the recharge tip is shown, and since that text lacks the balance-shortage phrase, it
        // appears as a toast.
        if (intent.getBooleanExtra("is_free", false)) {
            if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 && PreferenceHelper.getInstance().getCallForceVip() == 1) {
            if (AppUser.getInstance().getUser().getNoble() == 0) {
                BeComeNobleFragment fragment = BeComeNobleFragment.newInstance(
                        "现在领取VIP可以解锁更多权限哦~\n只有VIP用户才能解锁通话权限呢~", 2);
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(),fragment);
            }
        }else{
            showTipDialog("充值金币可以去撩小姐姐哦~\n现在充值还有超值优惠呢~");
        }
        }

    }

    /**
     * Minutes are never folded into hours, so 3725 seconds gives "62:05"; each part is zero-padded
     * to at least two digits.
     */
    private String formatDuration(int duration) {
        int minute = duration / 60;
        int second = duration % 60;
        String minuteStr = minute + "";
        String secondStr = second + "";
        if (minute < 10) {
            minuteStr = "0" + minute;
        }
        if (second < 10) {
            secondStr = "0" + second;
        }
        return minuteStr + ":" + secondStr;
    }

    /**
     * Divides in double arithmetic, then rounds HALF_UP to two decimals. For example, 1235 with a
     * ratio of 1000 gives 1.235 and then 1.24. A zero ratio yields Infinity or NaN, which
     * BigDecimal.valueOf rejects with NumberFormatException.
     */
    private double toCurrency(int num) {
        BigDecimal bg = BigDecimal.valueOf((double) num / AppSys.getInstance().getUserConfigManager().getRatio());
        return bg.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Sends a GET with the current user's id as uid and anchorId as user_id. The loading dialog
     * appears before the request and is closed in the callback, whether the request succeeds or
     * fails.
     */
    private void requestConcern() {
        String            url    = "/app/user/follow.php";
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("user_id", anchorId);
        params.put("action", "concern");
        ApplicationUtil.createLoadingDialog(this).show();
        // The loading dialog is closed through ApplicationUtil.dismissLoadingDialog.
        AppAsyncHttpHelper.httpsGet(url, params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                ApplicationUtil.dismissLoadingDialog();
                onConcernResult(isSuccess, jsonObject);
            }
        });
    }

    /**
     * The toast uses the server's desc, falling back to the network error text. The icon switches
     * to followed only when data.result is 1. A missing data object or result throws, is printed,
     * and leaves the state unchanged.
     */
    private void onConcernResult(boolean isSuccess, JSONObject resultObject) {
        if (isSuccess) {
            try {
                ApplicationUtil.showToast(this, resultObject.optString("desc", getResources().getString(R.string.network_err)));
                JSONObject data = resultObject.getJSONObject("data");
                if (data.getInt("result") == 1) {   //关注成功
                    updateFollowState(1);
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Joins the ids of the checked labels with commas and strips the trailing comma: ids 3 and 7
     * give "3,7," and then "3,7". If labels exist but none is checked, a prompt is shown and the
     * screen stays. With no labels at all, the screen is removed without a request.
     */
    private void submitEvaluate() {
        StringBuffer       stringBuffer = new StringBuffer();
        for (ImpressLabel label : impressLabels) {
            if (label.isCheck()) {
                stringBuffer.append(label.getId() + ",");
            }
        }
        String evaluateIds = stringBuffer.toString();
        if (impressLabels.size() > 0) {
            if (!TextUtils.isEmpty(evaluateIds)) {
                evaluateIds = evaluateIds.substring(0, evaluateIds.length() - 1);
                String                      url    = "/app/paycall/call_evaluate.php";
                AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                params.put("call_id", callId + "");
                params.put("anchor_id", anchorId);
                params.put("eId", evaluateIds);
                ApplicationUtil.createLoadingDialog(this).show();
                // The loading dialog shown above is closed inside onEvaluateResult.
                AppAsyncHttpHelper.httpsPost(url, params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                        onEvaluateResult(isSuccess, jsonObject);
                    }
                });
            } else {
                ApplicationUtil.showToast(this, "留下您对小姐姐的印象吧");
            }
        } else {
            AppSys.getInstance().removeActivity(this);
        }

    }

    /**
     * Closes the loading dialog first on every path. A code other than 200 shows the server's desc
     * and keeps the screen open. The screen is removed only when data.result is 1; otherwise the
     * user can submit again.
     */
    private void onEvaluateResult(boolean isSuccess, JSONObject resultObject) {
        AppLog.e("aaa", "CALL_EVALUATE:" + resultObject);
        ApplicationUtil.dismissLoadingDialog();
        if (isSuccess) {
            int code = resultObject.optInt("code");
            if (code != 200) {
                ApplicationUtil.showToast(this, resultObject.optString("desc", getResources().getString(R.string.network_err)));
                return ;
            }
            try {
                JSONObject data = resultObject.optJSONObject("data");
                if (data != null) {
                    ApplicationUtil.showToast(this, resultObject.optString("desc"));
                    int evaluateResult = data.optInt("result");
                    if (evaluateResult == 1) {
                        AppSys.getInstance().removeActivity(this);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Any nonzero value shows the followed icon.
     */
    private void updateFollowState(int concern) {
        concernState = concern;
        if (concernState == 0) {
            followButton.setImageResource(R.drawable.vnmk_btn_add_follow);
        } else {
            followButton.setImageResource(R.drawable.vnmk_btn_followed);
        }
    }

    /**
     * A desc containing the balance-shortage phrase, for a user whose sex is 1, opens a recharge
     * dialog. Any other non-empty desc becomes a toast.
     */
    private void showTipDialog(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            if (desc.contains("余额不足") && AppUser.getInstance().getUser().getSex() == 1) {
                final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                dialog.setContentView(R.layout.dialog_call_end_no_money);
                // Neither the back key nor an outside touch closes the dialog, so only its two
                // buttons can.
                dialog.setCancelable(false);
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.findViewById(R.id.tv_charge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("INDEX", 1);
                        bundle.putInt("order_from_type", 6);
                        // Opens the membership screen with INDEX 1 and order_from_type 6.
                        ApplicationUtil.jumpToActivity(LdpZPaymentActivity.this, LdpZMembershipActivity.class, bundle);
                    }
                });
                dialog.show();
            } else {
                ApplicationUtil.showToast(this, desc);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_payment);
        // Must precede initData, since bindIntentData and initLabels write into the views bound
        // here.
        findViews();

        initData();
    }

    private void findViews() {

        statusBarView = findViewById(R.id.status_bar_view);
        avatarView = findViewById(R.id.iv_small);
        nameView = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_pay_time);
        moneyView = findViewById(R.id.tv_pay_money);
        presentView = findViewById(R.id.tv_pay_present);
        balanceView = findViewById(R.id.tv_balance);
        callIdView = findViewById(R.id.tv_call_id);
        impressLayout = findViewById(R.id.ll_impress);
        paymentFlow = findViewById(R.id.flow_payment);

        followButton = findViewById(R.id.iv_follow);
        // Both the follow button and the commit button route through this activity's onClick.
        followButton.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        // initStatusBarColor returns 0 here, so the custom status bar path runs unless a subclass
        // returns a color.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:             //提交
                submitEvaluate();
                break;
            case R.id.iv_follow:             //关注
                // Taps are ignored once concernState is nonzero, so a followed user cannot be sent
                // a second request.
                if (concernState == 0) {
                    requestConcern();
                }
                break;
        }
    }



    /**
     * Applies only above KITKAT, sizing the placeholder view to the status bar height before
     * making the bar immersive. The cast requires statusBarView's parent to be a LinearLayout, or
     * it throws ClassCastException.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    /**
     * A subclass returning a nonzero color gets a tinted status bar instead of the immersive
     * placeholder.
     */
    public int initStatusBarColor() {
        return 0;
    }
}
