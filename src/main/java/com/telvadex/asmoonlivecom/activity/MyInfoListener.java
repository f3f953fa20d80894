/*
 * Handles the my_info reply started by GiftClickListener. It refreshes the user's gift count and
 * compares it with the gift threshold for the chosen contact type. It then either reports that the
 * contact is missing or asks the chat activity to request the contact. Failed requests and codes
 * other than 200 are ignored.
 */
package com.telvadex.asmoonlivecom.activity;

import android.text.TextUtils;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;

import org.json.JSONObject;

class MyInfoListener implements AsyncHttpHelper.OnHttpListener<JSONObject> {

    final GiftClickListener giftClickListener;

    MyInfoListener(GiftClickListener listener) {
        this.giftClickListener = listener;
    }

    @Override
    public void onHttpListener(boolean success, JSONObject response) {
        if (success) {
            if (response.optInt("code") == 200) {
                JSONObject data = response.optJSONObject("data");
                int result = data.optInt("result");
                // Result 2 shows the account dialog and stops before the gift count is updated.
                if (result == 2) {
                    AppSys.getInstance().showAccountDialog();
                    return;
                }
                JSONObject jsMsg = data.optJSONObject("msg");
                String giftCount = jsMsg.optString("gift_count");
                // gift_count arrives as a string and is parsed into an int before being stored on
                // the user.
                AppUser.getInstance().getUser().setGiftCount(Integer.parseInt(giftCount));

                int needCount = 0;
                // Types 0, 1 and 2 pick the WeChat, phone and QQ thresholds. Any other type keeps
                // needCount at 0.
                switch (giftClickListener.contactType) {
                    case 0:
                        needCount = PreferenceHelper.getInstance().getWeiXinGiftCount();
                        break;
                    case 1:
                        needCount = PreferenceHelper.getInstance().getPhoneGiftCount();
                        break;
                    case 2:
                        needCount = PreferenceHelper.getInstance().getQqGiftCount();
                        break;
                }
                // The missing-contact toast needs both enough gifts and an empty contact. For
                // example, 5 gifts against a threshold of 3 with no WeChat id shows the toast,
                // while 2 gifts go on to requestContact even with an empty contact.
                if (AppUser.getInstance().getUser().getGiftCount() >= needCount
                        && TextUtils.isEmpty(giftClickListener.contact)) {
                    switch (giftClickListener.contactType) {
                        case 0:
                            ApplicationUtil.showToast(giftClickListener.activity, "该美女暂无微信号哦~");
                            break;
                        case 1:
                            ApplicationUtil.showToast(giftClickListener.activity, "该美女暂无手机号哦~");
                            break;
                        case 2:
                            ApplicationUtil.showToast(giftClickListener.activity, "该美女暂无QQ号哦~");
                            break;
                    }
                    return;
                }
                giftClickListener.activity.requestContact(giftClickListener.contactType);
            }
        }
    }
}
