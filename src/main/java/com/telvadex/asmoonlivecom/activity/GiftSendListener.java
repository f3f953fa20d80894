/*
 * Takes the reply to an earlier request and, if its result is 1, stores msg.gift_count as the
 * user's balance. It then checks that the balance covers the present's price times its count, and
 * if no combo request is pending, sets comboEnabled and calls send_gift.php with the target, gift
 * id, count and call id. The reply goes to GiftResultListener with the balance and cost.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import org.json.JSONObject;

/**
 * 赠送礼物
 */
class GiftSendListener implements AsyncHttpHelper.OnHttpListener<JSONObject> {

    final LdpZVideoChatViewActivity activity;
    final Present present;

    GiftSendListener(LdpZVideoChatViewActivity activity, Present present) {
        this.activity = activity;
        this.present = present;
    }

    @Override
    public void onHttpListener(boolean isOk, JSONObject response) {
        if (!isOk || response.optInt("code") != 200) {
            return;
        }
        JSONObject dataObject = response.optJSONObject("data");
        int result = dataObject.optInt("result");
        if (result != 1) {
            return;
        }

        // 更新余额
        String giftCount = dataObject.optJSONObject("msg").optString("gift_count");
        // A gift_count that cannot be parsed is caught and printed, and the previously cached
        // balance is kept.
        try {
            int in = Integer.parseInt(giftCount);
            AppUser.getInstance().getUser().setGiftCount(in);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 检查金币是否足够
        String[] time = activity.timeText.getText().toString().split(":");
        // Read back after the update above, so it is either the fresh value or the old one.
        int in = AppUser.getInstance().getUser().getGiftCount();
        // Cost of this send, e.g. a price of 20 with a count of 3 gives 60.
        int callExpBadge = present.getPrice() * present.getCount();
        int minute = Integer.parseInt(time[0]);
        int videoPrice = activity.call.getAVideo().getVideoPrice();
        if (in < callExpBadge) {//判断余额
            ApplicationUtil.showToast(activity, "呀~余额不足了呢~");
            return;
        }

        // Stays true until GiftResultListener gets its reply, so taps made while a send is pending
        // return here without a new request.
        if (activity.comboEnabled) {//连击中，不调接口
            return;
        }

        activity.comboEnabled = true;
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("user_id", activity.call.getAVideo().getId());
        requestParams.put("gid", present.getId() + "");
        requestParams.put("num", present.getCount() + "");
        requestParams.put("call_id", activity.call.getCallId() + "");
        // Passes the balance and cost on so the result listener can work out the new balance
        // locally.
        AppAsyncHttpHelper.httpsGet("/app/paycall/send_gift.php", requestParams,
                new GiftResultListener(this, in, callExpBadge));
    }
}
