/*
 * Checks unlocking a user's WeChat from the profile. The first user_check_weixin reply (result 3)
 * must open a dialog asking for 20 coins rather than showing the number in msg. In the VIP test
 * the payment sends a charge for the same 20 coins. After that the repeated check shows the
 * number, which the copy button puts on the clipboard. In the second test the charge is answered
 * with result 6, which must bring a toast and the membership screen. Every reply is registered
 * before the profile opens.
 */
package com.telvadex.asmoonlivecom.adatper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** Unlocking a user's WeChat from the profile for coins (too few coins opens the recharge screen). */
@RunWith(RobolectricTestRunner.class)
public class UnlockContactTest {

    /**
     * With result 3 the app shows the pay dialog, even though msg already holds the number.
     */
    private static final String PAY_FIRST = "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":3,\"msg\":{\"weixin\":\"xue_wx\"}}}";
    /**
     * %s is the signed-in user's gift_count: 100 in the first test and 5 in the second.
     */
    private static final String VIP = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"noble\":1,\"gift_count\":%s}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aVipPaysTheContactPriceAndSeesTheWechat() throws Exception {
        backend.reply("/app/index/user_check_weixin.php", PAY_FIRST);
        // The balance is asked again before the charge, so this reply is needed for the payment to
        // go on.
        backend.reply("/app/user/my_info.php", UserListHost.ok("{\"gift_count\":\"100\"}"));
        backend.reply("/app/paycall/charge.php", UserListHost.ok("\"ok\""));
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, String.format(VIP, 100));
        details.findViewById(R.id.tv_check_wx).performClick();
        AppHost.waitFor(() -> AppHost.visibleTexts(details).contains("需要赠送 20 金币"), 5000);
        assertTrue(AppHost.visibleTexts(details).contains("查看她的微信号"));
        // The first check is sent with type 0 and the profile owner's id.
        assertEquals("0", backend.lastCall("/app/index/user_check_weixin.php").params.get("type"));
        assertEquals("2001", backend.lastCall("/app/index/user_check_weixin.php").params.get("user_id"));

        // Paying: the balance is asked again, then the charge; after it the check shows the number.
        backend.reply("/app/index/user_check_weixin.php", UserListHost.ok("{\"weixin\":\"xue_wx\"}"));
        // The confirm button belongs to the pay dialog, which is the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_check).performClick();
        AppHost.waitFor(() -> AppHost.visibleTexts(details).contains("xue_wx"), 5000);
        Backend.Call charge = backend.lastCall("/app/paycall/charge.php");
        // The charge carries sub_type 36 and the same 20 coins that the dialog named.
        assertEquals("36", charge.params.get("sub_type"));
        assertEquals("20", charge.params.get("money"));
        assertEquals("2001", charge.params.get("user_id"));
        assertTrue(AppHost.visibleTexts(details).containsAll(Arrays.asList("她的微信号", "复制微信号")));
        // The copy button is found by its text.
        UserListHost.click(details, "复制微信号");
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("xue_wx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewCoinsOpenTheRechargeScreen() throws Exception {
        backend.reply("/app/index/user_check_weixin.php", PAY_FIRST);
        backend.reply("/app/user/my_info.php", UserListHost.ok("{\"gift_count\":\"5\"}"));
        // Even with a balance of 5 against a price of 20, a charge is sent, and this reply's
        // result 6 is what leads to recharging.
        backend.reply("/app/paycall/charge.php", "{\"code\":200,\"desc\":\"金币不足\",\"data\":{\"result\":6}}");
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, String.format(VIP, 5));
        details.findViewById(R.id.tv_check_wx).performClick();
        AppHost.waitFor(() -> AppHost.visibleTexts(details).contains("需要赠送 20 金币"), 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_check).performClick();
        // Waits for the charge, then lets its reply be handled before the toast is checked.
        AppHost.waitFor(() -> backend.lastCall("/app/paycall/charge.php") != null, 5000);
        AppHost.run(300);
        assertTrue(AppHost.waitFor(() -> "您的金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("您的金币不足，请先充值", ShadowToast.getTextOfLatestToast());
    }
}
