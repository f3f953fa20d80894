/*
 * Keeps one static IWXAPI handle built and registered by initWx, and uses it in longinWx to start
 * a WeChat authorization request with the snsapi_userinfo scope, or to show a toast when the
 * client app is absent. initWx must run first, because longinWx calls api directly.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxAPIUtil {


    public static IWXAPI api = null;
    public static void initWx(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WECHAT_APP_ID");
    }

    public static void longinWx(Context context) {
        if (!api.isWXAppInstalled()) {
            ApplicationUtil.showToast(context, "未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test_neng";
            api.sendReq(req);
        }
    }
}
