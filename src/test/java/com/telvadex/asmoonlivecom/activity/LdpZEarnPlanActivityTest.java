/*
 * Drives the invite-friends flow end to end under Robolectric against a local stub backend. From
 * the main screen's mine tab it opens the earn plan and checks the earnings and share rate. It
 * then opens the promotion detail and shares through a proxied WeChat API. The backend and the
 * static WeChat API handle are shared state; each is set up per test and reset afterward.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.WxAPIUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.AppHost;
import standin.Backend;

/** Invite friends; the promotion earnings, their detail and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class LdpZEarnPlanActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own backend over the stub data folder and points the app at it, so
        // replies set in one test cannot reach another.
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\",\"noble\":0"));
    }

    @After
    public void tearDown() throws Exception {
        // WxAPIUtil.api is static; clearing it keeps the recording proxy set in the test from
        // reaching later tests.
        WxAPIUtil.api = null;
        backend.close();
    }

    @Test
    public void theEarnPlanShowsTheEarningsAndTheDetailListsEachInvitedFriend() throws Exception {
        // The total of 120 is what the earn plan is awaited on below; the single friend row feeds
        // the detail screen.
        backend.reply("/app/paycall/invite_list.php", ok("{\"total\":120,\"msg\":[{\"user_id\":\"2002\",\"nickname\":\"小红\","
                + "\"head_image\":\"\",\"total_extend\":\"600\",\"total_amount\":\"45\"}]}"));
        LdpZMainActivity main = start(backend, USER, "");
        openMine(backend, main);
        main.findViewById(R.id.rl_earn_plan).performClick();
        LdpZEarnPlanActivity plan = AppHost.follow(LdpZEarnPlanActivity.class, 5000);
        // Waiting on "120" makes sure the invite list reply is rendered before the plan's fixed
        // texts are checked.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(plan).contains("120"), 5000));
        assertTrue(AppHost.visibleTexts(plan).contains("赚钱计划"));
        assertTrue(AppHost.visibleTexts(plan).contains("已获得金币"));
        // The man's share from the session's extension settings (0.1).
        assertTrue(AppHost.visibleTexts(plan).contains("3.好友每次充值，您可获得充值金额10%的分成；"));

        click(plan, R.id.header_tv_confirm);
        LdpZExtendDetailActivity detail = AppHost.follow(LdpZExtendDetailActivity.class, 3000);
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(detail).contains("推广明细"));
        assertTrue(AppHost.visibleTexts(detail).contains("小红"));
        assertTrue(AppHost.visibleTexts(detail).contains("60"));
        assertTrue(AppHost.visibleTexts(detail).contains("45"));

        // The share sheet's WeChat row sends the server's page to a chat through the WeChat API, then closes.
        List<BaseReq> sent = new ArrayList<>();
        // The proxy records each sendReq argument and returns add's true as that call's result;
        // every other IWXAPI method returns null.
        WxAPIUtil.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((BaseReq) args[0]) : null);
        click(plan, R.id.tv_extend);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.ll_share_wx).performClick();
        assertFalse(share.isShowing());
        // sent.get(0) throws if the WeChat row never called sendReq, so the test also fails when
        // nothing was sent.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://localhost/invite?uid=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("AsMoon", req.message.title);
    }
}
