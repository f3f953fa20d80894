/*
 * Receives WeChat SDK callbacks; onCreate and onNewIntent both pass the current intent to the SDK
 * with this activity as handler. Any response, whatever its errCode, clears the chat manager's
 * charging flag, calls handleLastMissCall and then closes the activity.
 */
package com.telvadex.asmoonlivecom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravifen.lib.app.util.AppLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.d("aaa", "baseResp:" + resp.errCode);
        // Both the main activity and its chat manager must exist; if either is missing, only
        // finish runs.
        if(AppSys.getInstance().getMainActivity() != null && AppSys.getInstance().getMainActivity().getChatManager() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().setIsCharging(false);
            AppSys.getInstance().getMainActivity().getChatManager().handleLastMissCall();
        }
        finish();
    }
}
