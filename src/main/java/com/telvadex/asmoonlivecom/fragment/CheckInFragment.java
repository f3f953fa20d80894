/*
 * Shows a seven-day sign-in dialog that leads to a phone-credit reward. initView takes a FareModel
 * from the arguments, fills in the texts, sets the button state and the progress circles. After a
 * 300 ms delay it builds one CheckInItemView per day_fare entry: the first four go in the top row
 * and the rest in the bottom row. On a click, the dialog either hands the model to
 * ReceiveFareFragment once enough days are signed, or posts a sign-in request. The response
 * callback changes the sign_in_total on the same fareModel, marks the next day's view and
 * refreshes the texts. It reads checkInItemViews, which the delayed task fills.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.FareModel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.widget.CheckInItemView;
import com.dravifen.lib.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */

public class CheckInFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView hasCheckinDayText;
    private Button checkinButton;
    private LinearLayout topSignLayout;
    private LinearLayout bottomSignLayout;
    private View checkinLayout;
    private TextView signHintText;

    /**
     * One label per day position, picked by the same index the day loop uses for day_fare.
     */
    private String dayNames[] = new String[] {"第一天", "第二天", "第三天", "第四天", "第五天", "第六天", "第七天"};
    private List<CheckInItemView> checkInItemViews;
    private FareModel fareModel;

    /**
     * The five progress circles are kept in a list so a single loop can colour them against
     * current_fare.
     */
    private List<View> circleViews;
    private View circleView0, circleView1, circleView2, circleView3, circleView4;

    /**
     * The model travels under the "tag_model" key, so FareModel must be Serializable.
     */
    public static CheckInFragment newInstance(FareModel fareModel) {

        Bundle args = new Bundle();
        args.putSerializable("tag_model", fareModel);
        CheckInFragment fragment = new CheckInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_checkin;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //获取数据
        if (getArguments() != null) {
            fareModel = (FareModel) getArguments().getSerializable("tag_model");
        }
        // Without a model, initView returns before any view lookup, so the dialog keeps its layout
        // defaults; onClick guards fareModel for the same case.
        if (fareModel == null) {
            return;
        }
        topSignLayout = $(R.id.ll_top_sign);
        bottomSignLayout = $(R.id.ll_buttom_sign);
        checkinLayout = $(R.id.ll_checkin);
        hasCheckinDayText = $(R.id.tv_has_checkin_day);
        signHintText = $(R.id.tv_sign_hint);
        checkinButton = $(R.id.btn_checkin);

        //圆圈 分离开了
        circleViews = new ArrayList<>(5);
        circleView0 = $(R.id.circle0);
        circleView1 = $(R.id.circle1);
        circleView2 = $(R.id.circle2);
        circleView3 = $(R.id.circle3);
        circleView4 = $(R.id.circle4);
        circleViews.add(circleView0);
        circleViews.add(circleView1);
        circleViews.add(circleView2);
        circleViews.add(circleView3);
        circleViews.add(circleView4);

        ((TextView)$(R.id.tv_fare1)).setText(fareModel.getFare() + "元");
        ((TextView)$(R.id.tv_fare2)).setText(fareModel.getFare() + "元");
        ((TextView)$(R.id.tv_fare3)).setText(fareModel.getFare() + "元");
        ((TextView)$(R.id.tv_fare4)).setText(fareModel.getFare() + "元");
        ((TextView)$(R.id.tv_fare5)).setText(fareModel.getFare() + "元");

        checkinButton.setOnClickListener(this);
        // A negative count shows a message that the sign-in count was reset instead of a count;
        // signIn later treats -1 as day zero.
        if (fareModel.getSign_in_total() < 0) {
            hasCheckinDayText.setText("由于您签到中断导致签到重新计算");
        } else {
            hasCheckinDayText.setText(String.format(getString(R.string.has_checkin), fareModel.getSign_in_total()));
        }
        // The hint is formatted with sign_in, the required number of days, and the fare.
        signHintText.setText(String.format(getString(R.string.sign_hint), fareModel.getSign_in(), fareModel.getFare()));

        // The status check comes first, so status "3" keeps the button disabled even when the
        // count matches. When neither branch applies, the button keeps its layout defaults.
        if ("3".equals(fareModel.getStatus())) {
            checkinButton.setText("话费已领取");
            checkinButton.setBackgroundResource(R.drawable.sy_shape_corner5_e9);
            checkinButton.setEnabled(false);
        } else if (fareModel.getSign_in_total() == Integer.parseInt(fareModel.getSign_in())) {
            checkinButton.setText("领" + fareModel.getFare() + "元话费");
            checkinButton.setBackgroundResource(R.drawable.sy_shape_corner5_ff7d);
            checkinButton.setEnabled(true);
        }

        checkInItemViews = new ArrayList<>();
        // The task is delayed so that the row has been measured and getWidth returns its real
        // size; it does nothing if the fragment has lost its context by then.
        topSignLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                // The row width minus 42dp is split into four columns. For example, at a density
                // of 2, a 1000 px row gives (1000-84)/4 = 229 px wide, and 229*1.06 truncates to
                // 242 px high.
                int itemWidth = (topSignLayout.getWidth() - AppUtil.dip2px(getContext(), 42)) / 4;
                int itemHeight = (int) (itemWidth * 1.06);
                if (fareModel != null) {
                    for (int i = 0; i < fareModel.getDay_fare().length; i++) {
                        int fare = fareModel.getDay_fare()[i];
                        CheckInItemView checkInItemView = new CheckInItemView(getContext(), dayNames[i], fare);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                        // Days whose index is below sign_in_total show as signed. For example, a
                        // total of 3 marks indices 0 to 2, and a total of 0 or -1 marks none.
                        checkInItemView.setViewByCheckinStatus(i < fareModel.getSign_in_total());
                        // Indices 0 and 4 start their rows, so only the other items get the 6dp
                        // left gap.
                        if (i != 0 && i != 4) {
                            params.setMargins(AppUtil.dip2px(getContext(), 6), 0, 0, 0);
                        }
                        checkInItemView.setLayoutParams(params);
                        if (i < 4) {
                            topSignLayout.addView(checkInItemView);
                        } else {
                            bottomSignLayout.addView(checkInItemView);
                        }
                        checkInItemViews.add(checkInItemView);
                    }
                }
                // The container is revealed only after every item is added, so partial rows are
                // never shown.
                checkinLayout.setVisibility(View.VISIBLE);
            }
        }, 300);

        // Circles up to and including current_fare are selected; for example, current_fare 2
        // selects circles 0, 1 and 2.
        for (int i = 0; i < circleViews.size(); i++) {
            circleViews.get(i).setBackgroundResource(i <= fareModel.getCurrent_fare() ? R.drawable.sy_shape_circle_select : R.drawable.sy_shape_circle_normal);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_checkin) {
            if (fareModel == null) return;
            // Once the signed count reaches or passes sign_in, the button claims the reward
            // through ReceiveFareFragment instead of signing in again.
            if (fareModel.getSign_in_total() >= Integer.parseInt(fareModel.getSign_in())) {
                dismiss();
                DialogFragmentHelper.showDialogFragment(getFragmentManager(), ReceiveFareFragment.newInstance(fareModel));
            } else {
                signIn();
            }
        }
    }

    /**
     * Shows a loading dialog and posts the model id to the sign-in endpoint. The callback
     * dismisses the dialog first, whatever the outcome.
     */
    private void signIn() {
        ApplicationUtil.createLoadingDialog(getContext()).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("id", fareModel.getId());
        AppAsyncHttpHelper.httpsPost("/app/index/sign_in.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject result) {
                ApplicationUtil.dismissLoadingDialog();
                if (isSuccess) {
                    try {
                        int code = result.getInt("code");
                        // Only code 200 with data.result 1 counts as a sign-in. Any other result
                        // shows the server's desc text, and failed requests or other codes change
                        // nothing.
                        if (code == 200) {
                            JSONObject dataObj = result.getJSONObject("data");
                            if (dataObj != null) {
                                int signResult = dataObj.getInt("result");
                                if (signResult == 1) {
                                    // -1 is turned into 0 so that it can index the first day's
                                    // view.
                                    if (fareModel.getSign_in_total() == -1) {
                                        fareModel.setSign_in_total(0);
                                    }
                                    // The view at the current count is the next unsigned day, so
                                    // it is marked before the count goes up. For example, a total
                                    // of 2 marks item 2, and the total becomes 3.
                                    checkInItemViews.get(fareModel.getSign_in_total()).setViewByCheckinStatus(true);
                                    fareModel.setSign_in_total(fareModel.getSign_in_total() + 1);

                                    // When the new count hits the required days, the button
                                    // switches to the claim text, and the next click takes the
                                    // reward branch in onClick.
                                    if (fareModel.getSign_in_total() == Integer.parseInt(fareModel.getSign_in())) {
                                        checkinButton.setText("领" + fareModel.getFare() + "元话费");
                                    }
                                    hasCheckinDayText.setText(String.format(getString(R.string.has_checkin), fareModel.getSign_in_total()));
                                    ApplicationUtil.showToast(getContext(), "签到成功");
                                } else {
                                    ApplicationUtil.showToast(getContext(), result.getString("desc"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.animate_dialog;
    }
}
