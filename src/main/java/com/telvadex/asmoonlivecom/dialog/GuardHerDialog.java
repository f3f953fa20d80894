/*
 * Lets the user spend gold to guard another user. On creation it loads the avatar and asks the
 * server for guard figures, then takes an amount from an edit box and plus/minus buttons and
 * submits it. Both requests go to the same endpoint and differ by the type parameter: 0 for the
 * info query and 1 for the guard action. The figures from the first reply are kept in fields that
 * later steps read: the text watcher compares input against minGold, and the buttons adjust
 * guardGold. Only the three-argument constructor sets context, userId and headUrl, which the
 * requests need.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONObject;

/**
 * 守护好友窗口
 */
public class GuardHerDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String userId;
    private String headUrl;

    private int defaultGold;  // 默认gold
    private int minGold;  // 最小可输入的gold
    private int myGold; // 自己当前的gold数
    /**
     * Kept in step with the edit box by the text watcher. The plus and minus buttons change it
     * directly and then rewrite the text, which runs the watcher again.
     */
    private int guardGold; // 输入的守护值
    // 控件
    private ImageView headImage; // 主播的头像
    private TextView mineGuardText;  // 我的当前守护值

    private TextView contentText; // 提示字符串

    private EditText guardNumEdit;  // 输入守护值
    private TextView guardHerButton; // 立即守护消耗

    public GuardHerDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Success needs both the transport flag and a code of 200. The desc message is then shown
     * whatever the result, and the dialog closes only when data.result is 1. Any other case shows
     * the network error string.
     */
    private void handleGuardResult(boolean isSuccess, JSONObject json) {
        ApplicationUtil.dismissLoadingDialog();
        JSONObject jo = json.optJSONObject("data");
        if (isSuccess && json.optInt("code") == 200) {
            int result = jo.optInt("result");
            ApplicationUtil.showToast(getContext(), json.optString("desc"));
            if (result == 1) {
                dismiss();
            }
        } else {
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
        }
    }

    /**
     * Sends the current guardGold as text for userId with type 1, and the reply goes to
     * handleGuardResult.
     */
    private void sendGuardRequest() {
        ApplicationUtil.createLoadingDialog(context).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", "1");
        params.put("user_id", userId);
        params.put("gold", guardGold + "");
        AppAsyncHttpHelper.httpsGet("/app/user/user_guard.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject json) {
                ApplicationUtil.dismissLoadingDialog();
                handleGuardResult(isSuccess, json);
            }
        });
    }

    /**
     * On success, my_gold goes into the current-guard line and default_gold and gold go into the
     * tips line. gold also becomes the starting amount, so gold 2000 puts "2000" in the box, and
     * through the watcher guardGold becomes 2000 too.
     */
    private void handleGuardInfo(boolean isSuccess, JSONObject json) {
        ApplicationUtil.dismissLoadingDialog();
        JSONObject jo = json.optJSONObject("data");
        if (isSuccess && json.optInt("code") == 200) {
            defaultGold = jo.optInt("default_gold");
            minGold = jo.optInt("gold");
            myGold = jo.optInt("my_gold");
            mineGuardText.setText(Html.fromHtml(context.getResources().getString(R.string.mine_current_guard_num,
                    myGold)));
            contentText.setText(Html.fromHtml(context.getResources().getString(R.string.pay_for_guard_tips,
                    defaultGold, minGold)));
            guardNumEdit.setText(minGold + "");
            guardNumEdit.setSelection(guardNumEdit.getText().length());
        } else {
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
        }
    }

    /**
     * Called from onCreate after initViews, since both steps use the view fields it sets.
     */
    private void loadHeadAndInfo() {
        ImageHelper.loadImage(headUrl, headImage, R.drawable.sy_ic_head_female);
        requestGuardInfo();
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_head);
        mineGuardText = (TextView) findViewById(R.id.tv_mine_guard);
        contentText = (TextView) findViewById(R.id.tv_content);
        guardNumEdit = (EditText) findViewById(R.id.et_edit_guard_num);
        guardHerButton = (TextView) findViewById(R.id.tv_guard_her);
        findViewById(R.id.iv_guard_plus).setOnClickListener(this);
        findViewById(R.id.iv_guard_minus).setOnClickListener(this);
        findViewById(R.id.tv_leave).setOnClickListener(this);
        guardHerButton.setOnClickListener(this);
        guardNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves guardGold and the button state unchanged. Otherwise the button
                // is enabled only at or above minGold: with minGold 2000, 1500 disables it and
                // 2000 enables it.
                String str = guardNumEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    guardGold = Integer.parseInt(str);
                    if (guardGold < minGold) {
                        guardHerButton.setEnabled(false);
                    } else {
                        guardHerButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Asks for userId's guard figures with type 0, showing a loading dialog until the callback,
     * and the reply goes to handleGuardInfo.
     */
    private void requestGuardInfo() {
        ApplicationUtil.createLoadingDialog(context).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", "0");
        params.put("user_id", userId);
        AppAsyncHttpHelper.httpsGet("/app/user/user_guard.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject json) {
                ApplicationUtil.dismissLoadingDialog();
                handleGuardInfo(isSuccess, json);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_leave:
                dismiss();
                break;
            case R.id.iv_guard_plus:
                // Each tap moves the amount by 2000. Setting the text runs the watcher, so with
                // minGold 2000, one minus tap from 2000 gives 0 and disables the guard button.
                guardGold += 2000;
                guardNumEdit.setText(guardGold + "");
                guardNumEdit.setSelection(guardNumEdit.getText().length());
                break;
            case R.id.iv_guard_minus:
                guardGold -= 2000;
                guardNumEdit.setText(guardGold + "");
                guardNumEdit.setSelection(guardNumEdit.getText().length());
                break;
            case R.id.tv_guard_her:
                sendGuardRequest();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guard_her);
        initViews();
        loadHeadAndInfo();
    }

    /**
     * Puts goldNum into the tips line as the minimum and into the edit box, so goldNum must be
     * numeric text for parseInt. onCreate must have run, since it writes to views set by
     * initViews.
     */
    public void updateGuardNum(String goldNum) {
        AppLog.e("aaa", "44444444444444");
        contentText.setText(Html.fromHtml(context.getResources().getString(R.string.pay_for_guard_tips,
                defaultGold, Integer.parseInt(goldNum))));
        guardNumEdit.setText(goldNum);
        guardNumEdit.setSelection(guardNumEdit.getText().length());
        AppLog.e("aaa", "55555555555555");
    }

    public GuardHerDialog(Context context, String userId, String headUrl) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.headUrl = headUrl;
    }
}
