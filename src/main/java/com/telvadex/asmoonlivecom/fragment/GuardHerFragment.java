/*
 * Shows a dialog where the user pays coins to guard an anchor. After the views are bound, initView
 * calls initData, which loads the anchor's avatar and queries the guard endpoint with type 0. The
 * reply fills the balance and tip texts and puts the minimum amount in the edit box. A text
 * watcher keeps goldAmount and the button's enabled state in step with the box, and the plus and
 * minus buttons change the box through that same watcher. The guard button sends goldAmount to the
 * same endpoint with type 1, and on a result of 1 it calls the optional listener and closes the
 * dialog.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.dravifen.lib.app.util.AppLog;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * 守护主播
 */
public class GuardHerFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Both are read from the arguments Bundle in initView; anchorId is sent as user_id in both the
     * query request and the purchase request.
     */
    private String anchorId;
    private String anchorHeadUrl;
    /**
     * 主播头像
     */
    private ImageView headImage;
    /**
     * 我当前的星播币
     */
    private TextView mineGuardText;
    /**
     * 提示
     */
    private TextView contentText;
    /**
     * 我要守护的星播币
     */
    private EditText guardNumEdit;
    /**
     * 守护TA
     */
    private TextView guardButton;

    /**
     * Set only by the three-argument newInstance and held in this field rather than in the
     * arguments Bundle; when it is null, a successful purchase just dismisses the dialog.
     */
    private OnGuardListener guardListener;

    /**
     * 当前贡献值
     */
    private int currentGold;
    /**
     * 最少充值贡献值
     */
    private int minGold;
    /**
     * 守护使用的贡献值
     */
    private int goldAmount;

    /**
     * 我的星播币
     */
    private int myGold;

    /**
     * 购买守护
     */
    private void buyGuard() {
        //显示对话框
        ApplicationUtil.createLoadingDialog(getActivity()).show();

        // goldAmount is whatever the text watcher or the plus and minus buttons last left it; type
        // "1" on this endpoint makes a purchase, while requestGuardInfo sends type "0" to the same
        // path.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", "1");
        params.put("user_id", anchorId);
        params.put("gold", String.valueOf(goldAmount));

        AppAsyncHttpHelper.httpsGet("/app/user/user_guard.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                //对话框取消
                ApplicationUtil.dismissLoadingDialog();
                handleBuyResult(isSuccess, data);
            }
        });
    }

    /**
     * 购买守护 结果
     */
    private void handleBuyResult(boolean isSuccess, JSONObject data) {
        AppLog.e("aaa", "USER_GUARD-buy:" + data);
        //对话框取消
        ApplicationUtil.dismissLoadingDialog();
        //data
        final JSONObject dataObject = data.optJSONObject("data");
        //成功
        if (isSuccess && data.optInt("code") == 200) {
            // With code 200 the server's desc is always toasted. Result 1 calls the listener
            // before dismiss, result 6 opens the membership screen with arguments 34 and 0 and
            // adds a balance tip, and any other result leaves only the toast.
            ApplicationUtil.showToast(getContext(), data.optString("desc"));
            if (dataObject.optInt("result") == 1) {
                //成功，退出
                if (guardListener != null) {
                    guardListener.onGuardSuccess();
                }
                dismiss();
            } else if (dataObject.optInt("result") == 6) {
                //余额不足
                LdpZMembershipActivity.start(getActivity(), 34, 0);
                ApplicationUtil.showToast(getActivity(), getResources().getString(R.string.no_money_tip));
            }
        } else {
            //获取数据失败
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        }
    }

    /**
     * 查询
     */
    private void requestGuardInfo() {
        //显示对话框
        ApplicationUtil.createLoadingDialog(getActivity()).show();

        // Sends type "0", which queries the anchor's figures on the same endpoint that buyGuard
        // uses for paying.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", "0");
        params.put("user_id", anchorId);

        AppAsyncHttpHelper.httpsGet("/app/user/user_guard.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                //对话框取消
                ApplicationUtil.dismissLoadingDialog();
                handleCheckResult(isSuccess, data);
            }
        });
    }

    /**
     * 查询数据 结果
     */
    private void handleCheckResult(boolean isSuccess, JSONObject data) {
        AppLog.e("aaa", "USER_GUARD-check:"+data);
        //对话框取消
        ApplicationUtil.dismissLoadingDialog();
        //data
        final JSONObject dataObject = data.optJSONObject("data");
        //成功
        if (isSuccess && data.optInt("code") == 200) {

            // current_gold, gold and my_gold fill currentGold, minGold and myGold; minGold becomes
            // the floor that the text watcher compares against.
            currentGold = dataObject.optInt("current_gold");
            minGold = dataObject.optInt("gold");
            myGold = dataObject.optInt("my_gold");
            //当前星播币
            mineGuardText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.mine_current_guard_num,myGold)));
            //守护
            contentText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.pay_for_guard_tips, currentGold, minGold)));
            // Setting the text fires the watcher, so goldAmount becomes minGold and the button is
            // enabled because the check is strictly less-than; for example, gold 100 gives
            // goldAmount 100 and an enabled button. setSelection puts the cursor after the last
            // digit.
            guardNumEdit.setText(String.valueOf(minGold));
            guardNumEdit.setSelection(guardNumEdit.getText().length());

        } else {
            //获取数据失败
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        }
    }

    /**
     * Runs once, at the end of initView, so the image view and text views already exist when the
     * query reply arrives.
     */
    private void initData() {
        ImageHelper.loadImage(anchorHeadUrl, headImage, R.drawable.sy_ic_head_female);

        //查询主播守护贡献值
        requestGuardInfo();

    }

    /**
     * The two strings are stored under the keys that initView reads back.
     */
    public static GuardHerFragment newInstance(String anchorId, String AnchorHeadUrl) {
        final Bundle args = new Bundle();
        args.putString("anchorId", anchorId);
        args.putString("anchorHeadUrl", AnchorHeadUrl);
        final GuardHerFragment fragment = new GuardHerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GuardHerFragment newInstance(String anchorId, String AnchorHeadUrl, @Nullable  OnGuardListener listener) {
        GuardHerFragment fragment = newInstance(anchorId, AnchorHeadUrl);
        fragment.guardListener = listener;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guard_her;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // If no arguments were set, anchorId and anchorHeadUrl stay null and are passed on as they
        // are.
        if (getArguments() != null) {
            anchorId = args.getString("anchorId");
            anchorHeadUrl = args.getString("anchorHeadUrl");
        }
        headImage = (ImageView) $(R.id.iv_head);
        mineGuardText = (TextView) $(R.id.tv_mine_guard);
        contentText = (TextView) $(R.id.tv_content);
        guardNumEdit = (EditText) $(R.id.et_edit_guard_num);
        guardButton = (TextView) $(R.id.tv_guard_her);

        // The plus, minus, leave and guard buttons all route to onClick in this fragment.
        $(R.id.iv_guard_plus).setOnClickListener(this);
        $(R.id.iv_guard_minus).setOnClickListener(this);
        $(R.id.tv_leave).setOnClickListener(this);
        guardButton.setOnClickListener(this);

        //输入框数字监听
        guardNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or blank text is skipped, so goldAmount and the button's enabled state
                // keep their last values.
                String tem = guardNumEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(tem)) {
                    try {
                        // Text that is not an int, such as "99999999999", throws here and is
                        // caught, so the previous goldAmount stays and the button is disabled.
                        goldAmount = Integer.parseInt(tem);
                        // Example: with minGold 100, typing 99 disables the button, and 100 or
                        // more enables it.
                        if (goldAmount<minGold){
                            guardButton.setEnabled(false);
                        }else {
                            guardButton.setEnabled(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        guardButton.setEnabled(false);
                    }

                }
            }
        });
        initData();
    }

    public void updateGuardNum(String s) {
        // s must parse as an int because it replaces minGold as the tip's second number; setting
        // the edit text then runs the watcher, which still compares the new amount with minGold,
        // not with s.
        contentText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.pay_for_guard_tips, currentGold, Integer.parseInt(s))));
        guardNumEdit.setText(String.valueOf(s));
        guardNumEdit.setSelection(guardNumEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guard_plus:
                // Each tap adds the step from getEachGold, and setting the text reruns the
                // watcher; for example, 100 with a step of 10 becomes 110, and the button stays
                // enabled.
                goldAmount += PreferenceHelper.getInstance().getEachGold();
                guardNumEdit.setText(String.valueOf(goldAmount));
                guardNumEdit.setSelection(guardNumEdit.getText().length());

                break;
            case R.id.iv_guard_minus:
                // Minus works only while goldAmount is above zero; for example, 100 with a step of
                // 10 becomes 90, which is below a minGold of 100, so the watcher disables the
                // button.
                if (goldAmount > 0) {
                    goldAmount -= PreferenceHelper.getInstance().getEachGold();
                    guardNumEdit.setText(String.valueOf(goldAmount));
                    guardNumEdit.setSelection(guardNumEdit.getText().length());
                }
                break;
            case R.id.tv_guard_her:
                buyGuard();
                break;
            case R.id.tv_leave:
                dismiss();
                break;
        }
    }
    /**
     * onGuardSuccess is called only when a purchase reply has code 200 and result 1, just before
     * the dialog dismisses.
     */
    public interface OnGuardListener {
        void onGuardSuccess();
    }
}
