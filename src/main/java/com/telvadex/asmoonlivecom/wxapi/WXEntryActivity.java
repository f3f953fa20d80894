/*
 * Handles the WeChat login callback. onCreate registers the SDK and passes it the launching
 * intent. A successful onResp reads the authorization code and exchanges it for an access token.
 * That token fetches the user profile, which is stored in the static Constants.wxUserInfo. goLogin
 * then sends the openid to the app's login endpoint and opens the next screen based on the
 * returned result. Each step starts the next one from its network callback, so the order is fixed,
 * and most failures along the chain finish the activity.
 */
package com.telvadex.asmoonlivecom.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBaseActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBindPhoneActivity;
import com.telvadex.asmoonlivecom.activity.LdpZFemaleVerifyActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZPerfectInformationActivity;
import com.telvadex.asmoonlivecom.bean.WXAccessTokenEntity;
import com.telvadex.asmoonlivecom.bean.WXBaseRespEntity;
import com.telvadex.asmoonlivecom.bean.WXUserInfo;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.Constants;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 微信获取 openid 的回调类
 */
public class WXEntryActivity extends LdpZBaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onActivityResult and onNewIntent call it, so both rely on onCreate
     * having run first.
     */
    private IWXAPI wxApi;

    /**
     * Reads the openid from Constants.wxUserInfo, so it must run only after getUserInfo has stored
     * the profile there; the openid is sent as the token with login type 3.
     */
    private void goLogin() {
        final String openId = Constants.wxUserInfo.getOpenid();
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("version_code", AppUtil.getVersionCode(this) + "");
        requestParams.put("type", "3");
        requestParams.put("token", openId);
        requestParams.put("package", getPackageName());

        AppLog.d("ooo", "WXLogin:" + requestParams);
        AppAsyncHttpHelper.httpsPost("/app/user/login.php", requestParams, (success, response) -> {
            // The loading dialog is dismissed whatever the outcome, before the result is checked.
            ApplicationUtil.dismissLoadingDialog();
            // Continues only on a successful request whose code is 200; any other response leaves
            // the activity as it is.
            if (success && response.optInt("code") == 200) {

                JSONObject statusObj = response.optJSONObject("data");
                int res = statusObj.optInt("result");
                // Results 1, 5 and 7 save the parsed user and mark the session as logged in before
                // navigating. Result 6 saves nothing; it passes the WeChat openid, avatar and
                // nickname to the profile-completion screen. For example, result 5 saves the user
                // and then opens phone binding with isBack2Nav and is_register set to true. Any
                // other result opens no screen.
                if (res == 1 || res == 5 || res == 7) {
                    AppUser.getInstance().parseUser(statusObj);
                    AppUser.getInstance().saveUser();
                    AppUser.getInstance().setLogin(true);
                }
                if (res == 1) {
                    ApplicationUtil.jumpToActivity(this, LdpZMainActivity.class, null);
                    finish();
                } else if (res == 5) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack2Nav", true);
                    bundle.putBoolean("is_register", true);
                    ApplicationUtil.jumpToActivity(this, LdpZBindPhoneActivity.class, bundle);
                    finish();
                } else if (res == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isWX", true);
                    bundle.putString("openId",openId);
                    bundle.putString("headUrl",Constants.wxUserInfo.getHeadimgurl());
                    bundle.putString("nickname",Constants.wxUserInfo.getNickname());
                    ApplicationUtil.jumpToActivity(this, LdpZPerfectInformationActivity.class, bundle);
                    finish();
                }else if (res == 7) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack2Nav", true);
                    ApplicationUtil.jumpToActivity(this, LdpZFemaleVerifyActivity.class, bundle);
                    finish();
                }

            }
        });

    }


    /**
     * <p>通过APPID与默认秘钥 获取微信用户信息access_token</p>
     */
    private void requestAccessToken(String code) {
        // Swaps the one-time authorization code for an access token and openid. A network error
        // finishes the activity; a parsed response moves on to getUserInfo.
        OkHttpUtils.get()
                .url("https://api.weixin.qq.com/sns/oauth2/access_token")
                .addParams("appid", "YOUR_WECHAT_APP_ID")
                .addParams("secret", "YOUR_WECHAT_APP_SECRET")
                .addParams("code", code)
                .addParams("grant_type", "authorization_code")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        AppLog.e("ooo", "WXEntryActivity, response:" + response);
                        WXAccessTokenEntity entity = new Gson().fromJson(response, WXAccessTokenEntity.class);
                        // A null parse result is the only case that stops here; a non-null entity
                        // is passed to getUserInfo without checking its fields.
                        if (null != entity) {
                            getUserInfo(entity);
                        } else {
                            AppLog.e("ooo", "获取失败");
                        }
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        AppLog.e("ooo", "请求错误..");
                        finish();
                    }
                });
    }

    /**
     * <p>通过AccessToken 和 openId 获取微信用户信息</p>
     */
    private void getUserInfo(WXAccessTokenEntity accessTokenEntity) {
        OkHttpUtils.get()
                .url("https://api.weixin.qq.com/sns/userinfo")
                .addParams("access_token", accessTokenEntity.getAccess_token())
                .addParams("openid", accessTokenEntity.getOpenid())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        AppLog.e("ooo", "userInfo:" + response);

                        // goLogin reads this shared static value for the openid, avatar and
                        // nickname, so it must be assigned before goLogin is called.
                        Constants.wxUserInfo = new Gson().fromJson(response, WXUserInfo.class);
                        AppLog.e("ooo", "微信登录资料已获取");
                        goLogin();
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        AppLog.e("ooo", "获取错误..");
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned data to the SDK with this activity as handler, so onReq or onResp
        // can be dispatched.
        wxApi.handleIntent(data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wxentry);
        AppLog.e("ooo", "------------------onCreate-------------------");
        ApplicationUtil.dismissLoadingDialog();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        try {
            // handleIntent returns false when the intent is not one the SDK accepts, and the
            // activity then closes. An exception is only printed, and the activity stays open.
            if (!wxApi.handleIntent(getIntent(), this)) {
                AppLog.e("ooo", "参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent. The activity finishes
        // straight after handing it to the SDK.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }


    @Override
    public void onReq(BaseReq baseReq) {
        AppLog.d("ooo", "baseReq:" + baseReq);
    }


    @Override
    public void onResp(BaseResp baseResp) {
        AppLog.e("ooo", "baseResp:" + baseResp);
        Gson gson = new Gson();
        // gson.toJson(Object) serializes the runtime class, so subclass fields such as the
        // authorization code survive the round trip into WXBaseRespEntity.
        WXBaseRespEntity baseRespEntity = gson.fromJson(gson.toJson(baseResp), WXBaseRespEntity.class);
        String result = "";
        // Only ERR_OK continues the login chain; every other code finishes the activity. The
        // result text is used only for the log line below.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                requestAccessToken(baseRespEntity.getCode());
                result = "发送成功";

                break;
            case BaseResp.ErrCode.ERR_BAN:
                AppLog.e("ooo", "签名错误");
                result = "签名错误";
                finish();

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                AppLog.e("ooo", "发送被拒绝");
                result = "发送被拒绝";

                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                AppLog.e("ooo", "发送取消");
                result = "发送取消";
                finish();
                break;
            default:
                result = "发送返回";
                finish();
                break;
        }
        AppLog.d("ooo", "WXEntryActivity, result:" + result);
    }


}
