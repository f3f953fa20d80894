/*
 * Robolectric tests of the gold recharge screen reached from the Mine tab. setUp stubs a 30-coin
 * balance, a recharge list and two pay ways that share the PRICES tiers. openMembership walks to
 * the screen and waits for the pay menu. payUrlAfterRecharge stubs the order reply, clicks
 * recharge and returns the order request so its parameters can be checked. Outcomes are read from
 * the screen's texts, the user held by AppUser, Robolectric's log and toasts, and started intents;
 * only a websocket pay_success event changes the shown balance.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Recharge gold coins from the Mine tab; every pay way comes back unpaid; pay_success updates the balance. */
@RunWith(RobolectricTestRunner.class)
public class LdpZMembershipActivityTest {

    /**
     * Two tiers: consume_type 3 at 30 and consume_type 4 at 98, the latter marked default_select.
     * A test that picks no tier orders type 4, and with the mark removed type 3 is ordered.
     */
    private static final String PRICES = "[{\"consume_type\":3,\"title\":\"300金币\",\"price\":\"30\",\"discount_price\":\"30\"},"
            + "{\"consume_type\":4,\"title\":\"980金币\",\"price\":\"98\",\"discount_price\":\"98\",\"default_select\":1}]";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // A balance of 30 coins, which stays on screen and in AppUser until pay_success arrives.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\",\"noble\":0"));
        backend.reply("/app/index/recharge_list.php", ok("{\"msg\":[\"小明充值30元\"]}"));
        backend.reply("/app/pay/pay_switch.php", ok("{\"pay_menu\":[{\"pay_type\":1,\"desc\":\"支付宝\",\"gold_prices\":" + PRICES
                + "},{\"pay_type\":2,\"desc\":\"微信支付(推荐)\",\"gold_prices\":" + PRICES + "}]}"));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private LdpZMembershipActivity openMembership() throws Exception {
        // recharge_list_switch 1 is passed in the config; the first test then expects the
        // recharge_list message on screen.
        LdpZMainActivity main = start(backend, USER, "\"recharge_list_switch\":1");
        openMine(backend, main);
        main.findViewById(R.id.rl_gold).performClick();
        LdpZMembershipActivity membership = AppHost.follow(LdpZMembershipActivity.class, 5000);
        // The grid is built from pay_switch, so wait for that request, then run 500 ms more for
        // the reply to be drawn.
        AppHost.waitFor(() -> backend.lastCall("/app/pay/pay_switch.php") != null, 5000);
        AppHost.run(500);
        return membership;
    }

    private Backend.Call payUrlAfterRecharge(LdpZMembershipActivity membership, String payUrlReply) throws Exception {
        // The call count taken first makes the wait need a new request; lastCall alone could
        // return a pay_url call from an earlier click in the same test.
        int before = backend.calls().size();
        backend.reply("/app/pay/pay_url.php", payUrlReply);
        membership.findViewById(R.id.btn_recharge).performClick();
        AppHost.waitFor(() -> backend.calls().size() > before && backend.lastCall("/app/pay/pay_url.php") != null, 5000);
        // 800 ms for the app to act on the order reply (hand it to an SDK, open a page or toast)
        // before the caller checks.
        AppHost.run(800);
        return backend.lastCall("/app/pay/pay_url.php");
    }

    /**
     * True when any Robolectric log message under the tag contains the text; false when the tag
     * has no messages.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alipayComesBackUnpaidAndOnlyPaySuccessChangesTheBalance() throws Exception {
        LdpZMembershipActivity membership = openMembership();
        // The intent asks for order_from_type 10, which comes back as a parameter of the order
        // request.
        assertEquals("10", "" + membership.getIntent().getIntExtra("order_from_type", 0));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(membership).contains("30"), 5000));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(membership).toString().contains("小明充值30元"), 5000));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(membership).contains("微信支付"), 5000));

        GridView grid = membership.findViewById(R.id.gv_recharge_price);
        // Picks the first tier (consume_type 3) on the first pay way (pay_type 1) rather than the
        // default tier.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Backend.Call pay = payUrlAfterRecharge(membership,
                ok("{\"url\":\"app_id=7&amp;biz_content=x\",\"path\":\"\",\"sdk_type\":\"alipay_app\"}"));
        assertEquals("3", pay.params.get("consume_type"));
        assertEquals("1", pay.params.get("pay_type"));
        assertEquals("10", pay.params.get("order_from_type"));
        assertEquals("0", pay.params.get("order_robot_id"));
        // The order goes to the Alipay SDK (unescaped), which finds no Alipay and pays nothing.
        assertTrue(AppHost.waitFor(() -> logged("aaa", "aliAppPay:app_id=7&biz_content=x"), 3000));
        // After 1.5 s the balance is still 30 both on screen and in AppUser: an unpaid SDK result
        // changes nothing.
        AppHost.run(1500);
        assertTrue(AppHost.visibleTexts(membership).contains("30"));
        assertEquals(30, AppUser.getInstance().getUser().getGiftCount());

        // The server reports a payment over the websocket: the balance and the recharge line follow it.
        AppHost.waitFor(backend::websocketConnected, 5000);
        // A pay_success event whose gift_count of 330 replaces the shown balance.
        backend.send("{\"event\":\"pay_success\",\"msg\":{\"gift_count\":\"330\",\"type\":0}}");
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(membership).contains("330"), 5000));
        assertTrue(AppHost.visibleTexts(membership).toString().contains("阿月充值30元"));
    }

    @Test
    public void unionPayWeChatAndThePayPageAreReachedAndAFailedOrderIsSaid() throws Exception {
        LdpZMembershipActivity membership = openMembership();
        // UnionPay: the plug-in gets the server's channel and order and answers unpaid.
        payUrlAfterRecharge(membership, ok("{\"url\":\"\",\"path\":\"\",\"sdk_type\":\"yinliansdk\","
                + "\"pay_params\":{\"pay_channel\":\"02\"},\"url_params\":{\"tn\":\"88\"}}"));
        // The UnionPay log line names the channel 02 taken from pay_params.
        assertTrue(AppHost.waitFor(() -> logged("UnifyPayPlugin", "order unpaid, channel 02"), 5000));

        // WeChat Pay (the second pay way): the request goes to the WeChat SDK, which finds no WeChat app.
        ((ViewGroup) membership.findViewById(R.id.ll_recharge_way)).getChildAt(1).performClick();
        // No tier has been clicked in this test, so the default tier (consume_type 4) is ordered;
        // the url is the text "null" and sdk_type is empty, and the url_params carry the WeChat
        // fields.
        Backend.Call wx = payUrlAfterRecharge(membership, ok("{\"url\":\"null\",\"path\":\"\",\"sdk_type\":\"\","
                + "\"url_params\":{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepay_id\":\"pre-9\",\"nonce_str\":\"n\","
                + "\"timeStamp\":\"1\",\"sign\":\"s\"}}"));
        assertEquals("2", wx.params.get("pay_type"));
        assertEquals("4", wx.params.get("consume_type"));
        assertTrue(AppHost.waitFor(() -> logged("aaa", "prepay_id=pre-9"), 5000));
        // No activity is started for the WeChat order.
        assertNull(AppHost.nextStarted());

        // A web pay page opens with the server's url and referer.
        payUrlAfterRecharge(membership, ok("{\"url\":\"https://localhost/pay/h5?o=9\",\"path\":\"\",\"sdk_type\":\"h5\","
                + "\"referer\":\"https://localhost\"}"));
        // sdk_type h5 opens the pay page, whose intent carries the server's url and referer.
        LdpZPayActivity page = AppHost.follow(LdpZPayActivity.class, 3000);
        assertEquals("https://localhost/pay/h5?o=9", page.getIntent().getStringExtra("url"));
        assertEquals("https://localhost", page.getIntent().getStringExtra("referer"));
        // is_dialog must be set to false, because true is only the default passed to the getter.
        assertFalse(page.getIntent().getBooleanExtra("is_dialog", true));
        // The page's WebView loads that same url.
        assertEquals("https://localhost/pay/h5?o=9", shadowOf((WebView) page.findViewById(R.id.wv_pay)).getLastLoadedUrl());

        // A failed order request: the app's own message.
        backend.reply("/app/pay/pay_url.php", "{\"code\":500}");
        membership.findViewById(R.id.btn_recharge).performClick();
        // A reply with code 500 and no desc shows the app's own failure toast.
        assertTrue(AppHost.waitFor(() -> "充值失败，请稍后重试!".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void withNoDefaultTierTheFirstTierIsChosenAndOrdered() throws Exception {
        // One pay way whose tiers have no default_select.
        backend.reply("/app/pay/pay_switch.php", ok("{\"pay_menu\":[{\"pay_type\":1,\"desc\":\"支付宝\",\"gold_prices\":"
                + PRICES.replace(",\"default_select\":1", "") + "}]}"));
        LdpZMembershipActivity membership = openMembership();
        // Both tiers are still listed without a default.
        assertEquals(2, ((GridView) membership.findViewById(R.id.gv_recharge_price)).getAdapter().getCount());
        // Even though the order fails, the request was recorded, and it names the first tier,
        // consume_type 3.
        assertEquals("3", payUrlAfterRecharge(membership, "{\"code\":500}").params.get("consume_type"));
    }
}
