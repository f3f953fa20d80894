/*
 * Robolectric test of recharging chat coins, reached from the Mine tab of the main screen, against
 * a backend loaded from stubs/backend/data. It checks that the screen shows the balance from
 * my_info.php and the prices from pay_switch.php, and that choosing the second price and paying
 * sends that price's consume_type. The balance must stay the same after ordering until a
 * pay_success event arrives on the websocket, which makes the screen ask my_info.php again. A
 * refused reload then shows the server's desc in a toast.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Recharge chat coins from the Mine tab; the order stays unpaid until the server says pay_success. */
@RunWith(RobolectricTestRunner.class)
public class LdpZRechargeChatCoinActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The app is pointed at this backend and runtime permissions are granted before any screen
        // starts.
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void chatCoinsAreOrderedUnpaidAndTheBalanceFollowsTheServer() throws Exception {
        // A chat_coin of 5 is what the balance label shows as 聊币余额：5.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\",\"noble\":0"));
        // One pay type (1) offers two prices, with consume_type 41 and 42.
        backend.reply("/app/pay/pay_switch.php", ok("{\"chat_coin_banner\":\"\",\"chat_coin_banner_link\":\"\","
                + "\"chat_coin_des\":[{\"title\":\"畅聊无阻\",\"desc\":\"聊币可以发消息\",\"icon\":\"\"}],"
                + "\"pay_menu\":[{\"pay_type\":1,\"desc\":\"支付宝\",\"chat_coin_price\":["
                + "{\"consume_type\":41,\"title\":\"50聊币\",\"price\":\"5\",\"discount_price\":\"5\"},"
                + "{\"consume_type\":42,\"title\":\"120聊币\",\"price\":\"10\",\"discount_price\":\"10\"}]}]}"));
        LdpZMainActivity main = start(backend, USER, "");
        openMine(backend, main);
        main.findViewById(R.id.ll_chat_coin).performClick();
        LdpZRechargeChatCoinActivity coins = AppHost.follow(LdpZRechargeChatCoinActivity.class, 5000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(coins).contains("聊币余额：5"), 5000));
        // This wait for the price rows is not asserted; the checks that follow fail if the list
        // never loaded.
        AppHost.waitFor(() -> AppHost.visibleTexts(coins).contains("50聊币"), 5000);
        assertEquals("2", backend.lastCall("/app/pay/pay_switch.php").params.get("switch_from"));
        assertTrue(AppHost.visibleTexts(coins).contains("畅聊无阻"));

        backend.reply("/app/pay/pay_url.php", ok("{\"url\":\"app_id=9\",\"path\":\"\",\"sdk_type\":\"alipay_app\"}"));
        ListView list = coins.findViewById(R.id.lv_chat_coin);
        // Position 1 picks the second price, so the order must carry consume_type 42.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(coins, R.id.tv_pay);
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/pay/pay_url.php") != null, 5000));
        Backend.Call pay = backend.lastCall("/app/pay/pay_url.php");
        assertEquals("42", pay.params.get("consume_type"));
        assertEquals("1", pay.params.get("pay_type"));
        assertEquals("49", pay.params.get("order_from_type"));
        // After 1.5 s with no pay event the balance is still 5: placing the order alone does not
        // change it.
        AppHost.run(1500);
        assertTrue(AppHost.visibleTexts(coins).contains("聊币余额：5"));

        // The server's pay_success makes the screen reload the balance.
        AppHost.waitFor(backend::websocketConnected, 5000);
        // The new reply is queued before the event, so the reload the event causes finds 125.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"125\",\"noble\":0"));
        backend.send("{\"event\":\"pay_success\",\"msg\":{\"gift_count\":\"30\",\"type\":0}}");
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(coins).contains("聊币余额：125"), 5000));

        // A refused balance request shows the server's reason.
        backend.reply("/app/user/my_info.php", "{\"code\":401,\"desc\":\"登录已过期\"}");
        backend.send("{\"event\":\"pay_success\",\"msg\":{\"gift_count\":\"30\",\"type\":0}}");
        assertTrue(AppHost.waitFor(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
