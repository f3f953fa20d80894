/*
 * Handles the server reply to a send_gift request made by GiftSendListener and applies a
 * successful send to the video chat screen. It always clears the activity's comboEnabled flag
 * first, then for result 1 deducts the gift's cost from the cached balance, adds it to the running
 * combo total shown in the income label, and passes the present on to the executor, panel, logger
 * and trumpet handler. Result 3 opens the recharge dialog, and every other failure ends in a toast
 * with the server's desc or the network error text.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Message;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.present.TrumpetHandler;
import com.telvadex.asmoonlivecom.present.bean.Trumpet;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.FirstChatGiftManager;
import com.telvadex.asmoonlivecom.util.SVGAUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Created per request with the balance and cost worked out before sending, so the reply can update
 * the balance without another fetch.
 */
class GiftResultListener implements AsyncHttpHelper.OnHttpListener<JSONObject> {

    final GiftSendListener sendListener;
    /**
     * Balance held when the request was sent.
     */
    final int in;
    /**
     * Cost of this send, price times count.
     */
    final int callExpBadge;

    GiftResultListener(GiftSendListener sendListener, int in, int callExpBadge) {
        this.sendListener = sendListener;
        this.in = in;
        this.callExpBadge = callExpBadge;
    }

    @Override
    public void onHttpListener(boolean isOk, JSONObject response) {
        LdpZVideoChatViewActivity activity = sendListener.activity;
        // Cleared on every reply, failed or not, because GiftSendListener skips new requests while
        // it is true; leaving it set would block all later sends.
        activity.comboEnabled = false;

        if (!isOk) {
            ApplicationUtil.showToast(activity, activity.getResources().getString(R.string.network_err));
            return;
        }

        int scode = response.optInt("code");

        if (scode == 200) {

            // Records the target's id with FirstChatGiftManager for any code 200 reply, before the
            // result value is checked.
            FirstChatGiftManager.getInstance().addSendGiftId(activity.call.getAVideo().getId() + "");

            JSONObject dataObject = response.optJSONObject("data");
            if (dataObject != null) {
                int result = dataObject.optInt("result");
                if (result == 1) {
                    //更新礼物SVGA
                    SVGAUtils.getInstance().addGiftData(sendListener.present, activity.superGiftView, activity);
                    // New balance is the pre-send balance minus the cost, e.g. 500 - 3 x 20 = 440.
                    AppUser.getInstance().getUser().setGiftCount(in - callExpBadge);

                    activity.comboAmount += callExpBadge;
                    TextView tvIncome = (TextView) activity.findViewById(R.id.tv_present_income);
                    // Below 10 000 the raw total is shown; above it the total is shown in
                    // ten-thousands floored to two places, e.g. 12345 becomes 1.2345 and then
                    // 1.23.
                    if (activity.comboAmount < 10_000) {
                        tvIncome.setText(activity.getString(R.string.text_present_gold, activity.comboAmount));
                    } else {
                        double dot = activity.comboAmount / 10000.0D;
                        BigDecimal bd = new BigDecimal(dot);
                        bd = bd.setScale(2, BigDecimal.ROUND_FLOOR);
                        tvIncome.setText(activity.getString(R.string.text_present_ten_thousand_gold, bd));
                    }

                    //刷新父布局的连击层数
                    if (activity.presentExecutor != null) {
                        activity.presentExecutor.execute(sendListener.present);
                    }
                    //设置礼物布局内的余额
                    if (activity.presentPanel != null) {
                        // Reads the balance set a few lines above, so it has to run after that
                        // update.
                        activity.presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
                    }
                    if (activity.giftLogger != null) {
                        activity.giftLogger.log(AppUser.getInstance().getUser().getName(), sendListener.present);
                    }

                    //刷新背包礼物数量
                    if (activity.presentPanel != null) {
                        activity.presentPanel.refreshBackpackGift(sendListener.present);
                    }

                    if (activity.trumpetHandler != null) {
                        // Queues a TRUMPET_ADD message carrying the gift count as text, the gift
                        // name, the sender's nickname and the receiver's name.
                        Message message = activity.trumpetHandler.obtainMessage();
                        Trumpet trumpet = new Trumpet();
                        trumpet.setCount(sendListener.present.getCount() + "");
                        trumpet.setPresent(sendListener.present.getName());
                        trumpet.setSender(AppUser.getInstance().getUser().getNickName());
                        trumpet.setReceiver(activity.call.getAVideo().getName());
                        message.obj = trumpet;
                        message.what = TrumpetHandler.TRUMPET_ADD;
                        activity.trumpetHandler.sendMessage(message);
                    }
                    // Returns so a success does not fall through to the error toast below.
                    return;
                } else if (result == 3) {//金币不足弹出充值弹窗
                    // Result 3 shows the recharge dialog, using the server's desc or the network
                    // error text.
                    activity.showRechargeDialog(response.optString("desc", activity.getResources().getString(R.string.network_err)));
                    return;
                }
            }
        }
        // Reached when the code is not 200, data is missing, or result is neither 1 nor 3.
        ApplicationUtil.showToast(activity, response.optString("desc", activity.getResources().getString(R.string.network_err)));
    }
}
