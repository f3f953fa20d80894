/*
 * Starts a payment. getPayUrl asks the server for a pay link while a loading dialog shows, then
 * reads sdk_type from the reply's data object and hands off to one channel. alipay_app goes to a
 * background Alipay task, yinliansdk to the UnionPay unify plugin, and local_launch to a WeChat
 * mini program. Any other type goes to WeChat when url is the text null, or to the in-app web pay
 * screen otherwise. The private helpers share no state; each builds its own SDK request from the
 * values passed in. init separately queries the SIM operator.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.telvadex.asmoonlivecom.activity.LdpZPayActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.WXPayBean;
import com.google.gson.Gson;
import com.qiniu.android.utils.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.SimUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {
    /**
     * 银联支付
     *
     * @param payChannelParam 支付渠道 ("01", "02", "03")
     * @param payData         支付参数
     */
    private static void payWithUnifyPlugin(Context context, String payChannelParam, String payData) {
        // Only the codes 01, 02 and 03 are copied onto the request. Any other value leaves
        // payChannel at its UnifyPayRequest default, and the request is still sent.
        UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(context);
        UnifyPayRequest msg = new UnifyPayRequest();
        if ("02".equals(payChannelParam)) {
            msg.payChannel = "02";
        } else if ("01".equals(payChannelParam)) {
            msg.payChannel = "01";
        } else if ("03".equals(payChannelParam)) {
            msg.payChannel = "03";
        }
        msg.payData = payData;
        unifyPayPlugin.sendPayRequest(msg);
    }

    /**
     * 支付宝支付
     *
     * @param payInfo 订单信息
     */
    private static void payWithAlipay(final String payInfo) {
        AppLog.e("aaa", "aliAppPay:" + payInfo);
        Runnable payRunnable = () -> {
            // PayTask is built on the main activity held by AppSys, not on a caller's context, so
            // that activity must exist when the thread runs.
            PayTask alipay = new PayTask(AppSys.getInstance().getMainActivity());
            // payV2 blocks until the Alipay flow ends. Its result is not used here.
            alipay.payV2(payInfo, true).toString();
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     *
     * @param wxPayBean 微信支付参数
     * @param pathParam 小程序页面路径
     */
    private static void payWithWeChat(Context context, WXPayBean wxPayBean, String pathParam) {
        AppLog.d("aaa", "wxPayBean:" + wxPayBean.toString());
        // The API object is created without an app id and then registered with the appid from the
        // bean, so the app id always comes from the server reply.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(wxPayBean.getAppid());
        // A non-empty package_json selects the mini-program route. Otherwise a direct in-app
        // PayReq is built from the bean fields.
        if (!StringUtils.isNullOrEmpty(wxPayBean.getPackage_json())) {
            try {
                JSONObject jsonObject = new JSONObject(wxPayBean.getPackage_json());
                String app_id = jsonObject.optString("app_id");
                String original_id = jsonObject.optString("original_id");
                String prepay_id = jsonObject.optString("prepay_id");
                // The mini program opens only when the JSON carries a prepay_id. It opens the page
                // in pathParam under the original_id user name.
                if (!TextUtils.isEmpty(prepay_id)) {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = original_id;
                    req.path = pathParam;
                    req.miniprogramType = 0;
                    wxApi.sendReq(req);
                }
            } catch (JSONException e) {
                // Malformed package_json is only logged, so no payment starts and the user sees no
                // message.
                e.printStackTrace();
            }
        } else {
            PayReq req = new PayReq();
            req.appId = wxPayBean.getAppid();
            // The empty-string concatenation turns partner id and timestamp into the strings
            // PayReq fields hold.
            req.partnerId = "" + wxPayBean.getPartnerid();
            req.prepayId = wxPayBean.getPrepay_id();
            // Sign=WXPay is the fixed package value the WeChat SDK expects for app payments.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = wxPayBean.getNonce_str();
            req.timeStamp = "" + wxPayBean.getTimeStamp();
            req.sign = wxPayBean.getSign();
            wxApi.sendReq(req);
        }
    }

    /**
     * 启动微信小程序
     *
     * @param payParams 支付参数
     */
    private static void launchMiniProgram(Context context, JSONObject payParams) {
        try {
            // Reads path and kuaijie_original_appid from pay_params to open that mini-program
            // page. A null payParams throws here, and the catch below only logs it.
            String kuaijie_tokenid = payParams.optString("kuaijie_tokenid");
            String path = payParams.optString("path");
            String kuaijie_original_appid = payParams.optString("kuaijie_original_appid");
            String appId = "YOUR_WX_APP_ID";
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appId, false);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = kuaijie_original_appid; // 填小程序原始id
            req.path = path;                  // 拉起小程序页面的可带参路径
            req.miniprogramType = 0;// 正式版
            msgApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求支付链接, 并按返回的 sdk_type 拉起对应的支付方式
     */
    public static void getPayUrl(Context context, int consumeType, int payTypeParam, int orderFromType, int roomIdParam, boolean isDialog) {
        // This dialog is dismissed first thing in the response callback, on success and on failure
        // alike.
        ApplicationUtil.createLoadingDialog(context).show();
        AsyncHttpHelper.RequestParams payParams = new AsyncHttpHelper.RequestParams();
        // Each int is sent as a decimal string, and order_robot_id carries roomIdParam.
        payParams.put("consume_type", consumeType + "");
        payParams.put("order_from_type", orderFromType + "");
        payParams.put("order_robot_id", roomIdParam + "");
        payParams.put("pay_type", payTypeParam + "");
        AppLog.e("aaa", "PAY_URL ---> payParams:" + payParams);
        AppAsyncHttpHelper.httpsGet("/app/pay/pay_url.php", payParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean b, JSONObject j) {
                ApplicationUtil.dismissLoadingDialog();
                // A failed request or an empty body shows the retry toast instead.
                if (b && null != j) {
                    try {
                        JSONObject dataObj = j.getJSONObject("data");
                        // getString makes url and path mandatory. If either key is missing, a
                        // JSONException jumps to the toast below, even for channels that never use
                        // them.
                        String url = dataObj.getString("url");
                        String path = dataObj.getString("path");
                        String sdk_type = dataObj.optString("sdk_type");
                        if ("alipay_app".equals(sdk_type)) {
                            // url is read again with optString, so this holds the same text as
                            // url.
                            String url_alipay_only = dataObj.optString("url");
                            // Turns HTML-escaped separators back into plain ones, for example
                            // "a=1&amp;b=2" becomes "a=1&b=2".
                            if (!StringUtils.isNullOrEmpty(url_alipay_only) && url_alipay_only.contains("amp;")) {
                                url_alipay_only = url_alipay_only.replaceAll("amp;", "");
                            }
                            payWithAlipay(url_alipay_only);
                        } else if ("yinliansdk".equals(sdk_type)) {
                            // The url_params object becomes the plugin's payData text, and
                            // pay_params.pay_channel picks the UnionPay channel.
                            JSONObject url_paramsJson = dataObj.optJSONObject("url_params");
                            JSONObject payParamsObj = dataObj.optJSONObject("pay_params");
                            String pay_channel = payParamsObj.optString("pay_channel");
                            payWithUnifyPlugin(context, pay_channel, url_paramsJson.toString());
                        } else if ("local_launch".equals(sdk_type)) {
                            // 跳转应用内小程序，通过微信支付
                            JSONObject payParamsJson = dataObj.optJSONObject("pay_params");
                            launchMiniProgram(context, payParamsJson);
                        } else {
                            // The check is for the literal text null, which is also what getString
                            // returns for a JSON null value.
                            if (url.equals("null")) {//如果链接为null 使用微信支付
                                JSONObject url_paramsJson = dataObj.optJSONObject("url_params");
                                // Gson maps url_params onto WXPayBean by field name. path goes
                                // along as the mini-program page for the package_json route.
                                WXPayBean wxPayBean = new Gson().fromJson(url_paramsJson.toString(), WXPayBean.class);
                                payWithWeChat(context, wxPayBean, path);
                            } else {
                                //webview
                                String referer = dataObj.getString("referer");
                                Bundle bundleWebJump0 = new Bundle();
                                bundleWebJump0.putString("url", url);
                                bundleWebJump0.putString("referer", referer);
                                // is_dialog passes isDialog through to LdpZPayActivity unchanged.
                                bundleWebJump0.putBoolean("is_dialog", isDialog);
                                ApplicationUtil.jumpToActivity(context, LdpZPayActivity.class, bundleWebJump0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApplicationUtil.showToast(context, "充值失败，请稍后重试!");
                    }

                } else {
                    ApplicationUtil.showToast(context, "充值失败，请稍后重试!");
                }
            }
        });

    }

    public static void init() {
        //获取一下运营商类型
        Context mContext = AppSys.getInstance().getApplicationContext();
        // Uses the application context from AppSys; the value returned is discarded here.
        SimUtil.getSimOperator(mContext);
    }

}
