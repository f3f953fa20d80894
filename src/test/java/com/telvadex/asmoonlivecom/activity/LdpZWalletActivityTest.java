/*
 * Covers the wallet's balances and free-video coupon and where each wallet entry leads, plus
 * paging through the income and expense statement. Each test starts the app through the shared
 * purchase helpers against a fresh local backend, then opens the mine page. The my_info reply set
 * in setUp supplies the balances the wallet shows. Statement pages are requested one at a time,
 * and a pull-up gesture asks for the next page.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

/** The wallet with its coupon and recharge entries, and the income and expense statement. */
@RunWith(RobolectricTestRunner.class)
public class LdpZWalletActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Balances for every test: 30 in gift_count and 5 in chat_coin, the two numbers the wallet
        // shows.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\",\"noble\":0"));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** The user drags the list up from its end (a pull-up load). */
    static void pullUp(View view) {
        // All events share one down time, and each move is stamped later than the one before, so
        // the gesture reads as a single continuous drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Twenty moves in 20-pixel steps, from y 380 up to y 0; each event time is t + 400 - y, so
        // the first is at t+20 and the last at t+400, ending before the up at t+500.
        for (int y = 380; y >= 0; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    @Test
    public void theWalletShowsBalancesAndTheFreeVideoCouponAndLeadsToEachRecharge() throws Exception {
        // The coupon reply carries the free time text and an expiry in epoch seconds, which the
        // wallet formats as the expiry text asserted below.
        backend.reply("/app/user/my_coupons.php", ok("{\"result\":1,\"msg\":{\"status\":1,\"free_video_time\":\"3分钟\","
                + "\"etime\":1767182400}}"));
        LdpZMainActivity main = start(backend, USER, "");
        openMine(backend, main);
        main.findViewById(R.id.rl_wallet).performClick();
        LdpZWalletActivity wallet = AppHost.follow(LdpZWalletActivity.class, 5000);
        // The result is not asserted here; if the coupon never loads, the assertions that follow
        // fail instead.
        AppHost.waitFor(() -> AppHost.visibleTexts(wallet).contains("3分钟"), 5000);
        assertTrue(AppHost.visibleTexts(wallet).contains("我的钱包"));
        assertTrue(AppHost.visibleTexts(wallet).contains("30"));
        assertTrue(AppHost.visibleTexts(wallet).contains("5"));
        assertTrue(AppHost.visibleTexts(wallet).contains("有效期至2025.12.31"));

        click(wallet, R.id.ll_gold);
        // Each entry tags its Intent with its own order_from_type, and the default 0 means a
        // missing extra fails the check.
        assertEquals(10, AppHost.follow(LdpZMembershipActivity.class, 3000).getIntent().getIntExtra("order_from_type", 0));
        click(wallet, R.id.ll_chat_coin);
        assertEquals(49, AppHost.follow(LdpZRechargeChatCoinActivity.class, 3000).getIntent().getIntExtra("order_from_type", 0));
        click(wallet, R.id.ivWalletBanner);
        LdpZNobleActivity noble = AppHost.follow(LdpZNobleActivity.class, 3000);
        assertEquals(51, noble.getIntent().getIntExtra("order_from_type", 0));
        // The banner also opens the noble screen at index 1.
        assertEquals(1, noble.getIntent().getIntExtra("index", 0));
    }

    @Test
    public void theStatementListsIncomeAndExpenseAndSaysWhenThereIsNoMore() throws Exception {
        LdpZMainActivity main = start(backend, USER, "");
        // Two records, one of each type, with amounts in coins and times in epoch seconds; the
        // income record's 125 is shown as +12.5 yuan, ten coins to a yuan.
        backend.reply("/app/paycall/income_expense.php", ok("{\"result\":1,\"msg\":["
                + "{\"id\":\"1\",\"type\":\"1\",\"sub_type\":\"视频收益\",\"amount\":\"125\",\"account\":\"1000\",\"ctime\":\"1714564800\"},"
                + "{\"id\":\"2\",\"type\":\"2\",\"sub_type\":\"提现\",\"amount\":\"500\",\"account\":\"875\",\"ctime\":\"1714651200\"}]}"));
        openMine(backend, main);
        main.findViewById(R.id.rl_balance).performClick();
        LdpZIncomeActivity income = AppHost.follow(LdpZIncomeActivity.class, 5000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(income).contains("收益余额：100.0元"), 5000));
        Backend.Call page = backend.lastCall("/app/paycall/income_expense.php");
        // The first load asks for page 1 for the logged-in user's id.
        assertEquals("1", page.params.get("page"));
        assertEquals("1001", page.params.get("uid"));
        assertTrue(AppHost.visibleTexts(income).contains("收益明细"));
        assertTrue(AppHost.visibleTexts(income).toString().contains("+12.5元"));

        // An empty page is how the backend says there is nothing more.
        backend.reply("/app/paycall/income_expense.php", ok("{\"result\":1,\"msg\":[]}"));
        pullUp(income.findViewById(R.id.ptr_account_list));
        assertTrue(AppHost.waitFor(() -> "没有更多消息".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("2", backend.lastCall("/app/paycall/income_expense.php").params.get("page"));
        // The empty page leaves the balance line as it was.
        assertTrue(AppHost.visibleTexts(income).contains("收益余额：100.0元"));
    }
}
