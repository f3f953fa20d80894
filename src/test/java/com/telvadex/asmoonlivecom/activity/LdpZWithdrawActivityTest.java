/*
 * Covers withdrawing earnings, the withdrawal records, binding Alipay and the checks that gate the
 * withdraw and income entries. Tests start the app through the shared purchase helpers against a
 * fresh local backend whose my_info reply holds 1000 coins. Amounts are typed in yuan and sent in
 * coins, ten coins to a yuan. Replies are swapped between steps, so each click meets the reply
 * meant for it.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Withdraw earnings to Alipay, the withdrawal records, binding Alipay, and the gates before them. */
@RunWith(RobolectricTestRunner.class)
public class LdpZWithdrawActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // 1000 coins, shown on the withdraw screen as 100.0 yuan.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"1000\",\"chat_coin\":\"5\",\"noble\":0"));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aWithdrawalSendsTheAmountInCoinsAndTheRecordsListIt() throws Exception {
        LdpZMainActivity main = start(backend, USER, "");
        openMine(backend, main);
        main.findViewById(R.id.rl_withdraw_money).performClick();
        LdpZWithdrawActivity withdraw = AppHost.follow(LdpZWithdrawActivity.class, 5000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(withdraw).contains("100.0元"), 5000));
        assertTrue(AppHost.visibleTexts(withdraw).contains("支付宝账户：pay@example.com"));
        assertTrue(AppHost.visibleTexts(withdraw).contains("提现将扣除20%的税点"));

        // The server refuses (too little balance): the app answers with its own message.
        backend.reply("/app/paycall/cash_draw.php", "{\"code\":200,\"desc\":\"余额不足\",\"data\":{\"result\":0}}");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("500");
        click(withdraw, R.id.tv_withdraw_money);
        assertTrue(AppHost.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("5000", backend.lastCall("/app/paycall/cash_draw.php").params.get("amount"));

        // The success reply and a refreshed my_info with 500 coins are both set up first, so the
        // balance can drop to 50.0 yuan after the withdrawal.
        backend.reply("/app/paycall/cash_draw.php", ok("{\"result\":1,\"anchorInfo\":{\"account\":500}}"));
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"500\""));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("50");
        click(withdraw, R.id.tv_withdraw_money);
        assertTrue(AppHost.waitFor(() -> "提现成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call draw = backend.lastCall("/app/paycall/cash_draw.php");
        // 50 yuan typed becomes 500 coins in the request, which also carries the session id.
        assertEquals("500", draw.params.get("amount"));
        assertEquals("s-1", draw.params.get("session_id"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(withdraw).contains("50.0元"), 5000));

        // A single record with status 2, which the list shows as paid.
        backend.reply("/app/paycall/cash_record.php", ok("{\"result\":1,\"msg\":[{\"amount\":\"50\",\"cdate\":\"2024-05-01\",\"status\":\"2\"}]}"));
        click(withdraw, R.id.header_tv_confirm);
        LdpZWithdrawNotesActivity notes = AppHost.follow(LdpZWithdrawNotesActivity.class, 3000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(notes).contains("50元"), 5000));
        assertTrue(AppHost.visibleTexts(notes).contains("已打款"));
        assertTrue(AppHost.visibleTexts(notes).contains("2024-05-01"));
        assertEquals("1", backend.lastCall("/app/paycall/cash_record.php").params.get("page"));
    }

    @Test
    public void bindingAlipayChecksTheCaptchaAccountAndSmsCodeBeforeBinding() throws Exception {
        start(backend, USER, "");
        // The bind screen is built directly after login, with no extras in its Intent.
        LdpZBindAliActivity bind = Robolectric.buildActivity(LdpZBindAliActivity.class, new Intent()).setup().get();
        assertTrue(AppHost.visibleTexts(bind).contains("将向你的手机：138****5678发送验证码"));
        // The captcha picture comes from the app's server.
        assertEquals("https://localhost/app/paycall/captch_code.php",
                ShadowLog.getLogsForTag("BindAliActivityCaptchaCodeUrl------------->").get(0).msg);

        click(bind, R.id.btn_bind_ali_send);
        // Sending with an empty captcha field is refused before any request is made.
        assertEquals("请输入图片中的验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_bind_ali_code)).setText("ab12");
        backend.reply("/app/user/send_sms.php", "{\"code\":200,\"desc\":\"图片验证码错误\",\"data\":{\"result\":0}}");
        click(bind, R.id.btn_bind_ali_send);
        assertTrue(AppHost.waitFor(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call sms = backend.lastCall("/app/user/send_sms.php");
        assertEquals("ab12", sms.params.get("captch_code"));
        assertEquals("5", sms.params.get("type"));
        // The SMS request carries the typed captcha, type 5 and the bound phone number from the
        // session.
        assertEquals("13812345678", sms.params.get("phone"));

        ((EditText) bind.findViewById(R.id.et_bind_ali_account)).setText("abc");
        click(bind, R.id.tv_bind_ali_bind);
        // An account of three letters fails the format check, while the eleven-digit number that
        // follows passes it.
        assertEquals("请输入正确格式的账号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_bind_ali_account)).setText("13900002222");
        click(bind, R.id.tv_bind_ali_bind);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.et_bind_ali_code_get)).setText("6789");
        click(bind, R.id.tv_bind_ali_bind);
        // Binding asks for confirmation first, and only the confirm click sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        backend.reply("/app/paycall/bind_alipay.php", "{\"code\":200,\"desc\":\"绑定成功\",\"data\":{\"result\":1}}");
        // The result is not asserted; the next lines read the call and fail if it never came.
        AppHost.waitFor(() -> backend.lastCall("/app/paycall/bind_alipay.php") != null, 5000);
        Backend.Call bindCall = backend.lastCall("/app/paycall/bind_alipay.php");
        assertEquals("13900002222", bindCall.params.get("alipay_id"));
        assertEquals("6789", bindCall.params.get("auth_code"));
        assertTrue(AppHost.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("绑定成功"), 5000));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming the success dialog leads back to the withdraw screen.
        assertNotNull(AppHost.follow(LdpZWithdrawActivity.class, 3000));
    }

    @Test
    public void withdrawalAndIncomeNeedABoundPhoneAndAVerifiedIdentity() throws Exception {
        LdpZMainActivity main = start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,"
                + "\"is_binding\":\"1\",\"is_identity\":0}", "");
        openMine(backend, main);
        main.findViewById(R.id.rl_withdraw_money).performClick();
        AppHost.run(300);
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(texts(verify.getWindow().getDecorView()).contains("认证成功才能获得收益"));
        verify.findViewById(R.id.tv_dialog_confirm).performClick();
        assertNotNull(AppHost.follow(LdpZFemaleVerifyActivity.class, 3000));

        // Unbinding in memory makes the phone check the one that now applies, sending the balance
        // entry to phone binding.
        com.telvadex.asmoonlivecom.util.AppUser.getInstance().getUser().setIsBinding("0");
        main.findViewById(R.id.rl_balance).performClick();
        assertNotNull(AppHost.follow(LdpZBindPhoneActivity.class, 3000));
    }
}
