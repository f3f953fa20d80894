/*
 * Exercises the VIP purchase page, its entry points, and the check-in and phone-fare dialogs under
 * Robolectric, with PurchaseTestSupport supplying start, openMine, click, dialog, texts, ok and
 * myInfo. setUp gives a non-VIP user with 30 gold, two VIP tiers and one super VIP tier under a
 * single pay way, and a fare state two days into a seven-day run. Purchases are checked through
 * the params of pay_url.php. The user becomes VIP only through a websocket pay_success event, and
 * the VIP discount notice likewise arrives over the websocket.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.fragment.CheckInFragment;
import com.telvadex.asmoonlivecom.fragment.NobleDukeFragment;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.fragment.ReceiveFareFragment;
import com.telvadex.asmoonlivecom.fragment.VipDiscountNoticeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Become VIP / super VIP from the Mine tab, the VIP gates and discount notice, the daily check-in and phone fare. */
@RunWith(RobolectricTestRunner.class)
public class LdpZNobleActivityTest {

    /**
     * Fare state template: sign_in 7 is the run length needed, %d is the number of days signed so
     * far, and fare 20 is the prize. setUp fills in 2; the check-in test uses 6 so that one
     * signing reaches 7.
     */
    private static final String FARE = "{\"id\":\"5\",\"fare\":\"20\",\"status\":\"1\",\"sign_in\":\"7\",\"sign_in_total\":%d,"
            + "\"current_fare\":0,\"day_fare\":[1,1,2,2,3,3,8]}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // noble 0 with both consume types 0 makes the user a non-VIP, so the page offers the
        // purchase.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\",\"noble\":0,"
                + "\"noble_consume_type\":0,\"super_noble_consume_type\":0"));
        backend.reply("/app/index/recharge_vip_list.php", ok("{\"result\":1,\"msg\":[{\"nickname\":\"小明\",\"content\":\"开通了VIP\"}]}"));
        backend.reply("/app/index/phone_fare.php", ok("{\"result\":1,\"msg\":" + String.format(FARE, 2) + "}"));
        // vip_redbag answers result 0; openNobleFromMine waits for this call before reading the
        // page.
        backend.reply("/app/pay/vip_redbag.php", ok("{\"result\":0}"));
        // One pay way (pay_type 1) with VIP prices 21 then 24 and one super VIP price, 26. The
        // tests pick prices by list position, so this order matters.
        backend.reply("/app/pay/pay_switch.php", ok("{\"vip_banner\":\"\",\"vip_banner_link\":\"\",\"pay_menu\":[{\"pay_type\":1,"
                + "\"desc\":\"支付宝\",\"vip_prices\":[{\"consume_type\":21,\"title\":\"月度VIP\",\"sub_title\":\"1元/天\",\"price\":\"30\",\"discount_price\":\"30\"},"
                + "{\"consume_type\":24,\"title\":\"年度VIP\",\"sub_title\":\"0.5元/天\",\"price\":\"168\",\"discount_price\":\"168\"}],"
                + "\"super_vip_prices\":[{\"consume_type\":26,\"title\":\"超级VIP\",\"sub_title\":\"3元/天\",\"price\":\"98\",\"discount_price\":\"98\"}]}]}"));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private LdpZNobleActivity openNobleFromMine() throws Exception {
        LdpZMainActivity main = start(backend, USER, "");
        openMine(backend, main);
        main.findViewById(R.id.rl_identification).performClick();
        LdpZNobleActivity noble = AppHost.follow(LdpZNobleActivity.class, 5000);
        // After the vip_redbag call, 500 ms more lets replies already sent reach the views before
        // the test reads them.
        AppHost.waitFor(() -> backend.lastCall("/app/pay/vip_redbag.php") != null, 5000);
        AppHost.run(500);
        return noble;
    }

    @Test
    public void buyingVipFromMineSendsTheChosenTierAndStaysUnpaid() throws Exception {
        LdpZNobleActivity noble = openNobleFromMine();
        // 12 is the order_from_type of the Mine tab entry; it travels in the intent and comes back
        // in the pay_url.php params.
        assertEquals(12, noble.getIntent().getIntExtra("order_from_type", 0));
        assertEquals("1", backend.lastCall("/app/pay/pay_switch.php").params.get("switch_from"));
        assertTrue(AppHost.visibleTexts(noble).contains("开通VIP"));
        assertTrue(AppHost.visibleTexts(noble).contains("一键开通 尊享特权"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(noble).contains("月度VIP"), 5000));

        // Answered before the tap, so the buy request gets a reply as soon as it is made.
        backend.reply("/app/pay/pay_url.php", ok("{\"url\":\"\",\"path\":\"\",\"sdk_type\":\"yinliansdk\","
                + "\"pay_params\":{\"pay_channel\":\"01\"},\"url_params\":{}}"));
        android.widget.ListView tiers = noble.findViewById(R.id.lv_noble);
        // Position 1 is the second VIP price, so consume_type 24 is expected below rather than 21.
        tiers.performItemClick(tiers.getAdapter().getView(1, null, tiers), 1, 1);
        click(noble, R.id.tv_buy_vip);
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/pay/pay_url.php") != null, 5000));
        Backend.Call pay = backend.lastCall("/app/pay/pay_url.php");
        assertEquals("24", pay.params.get("consume_type"));
        assertEquals("1", pay.params.get("pay_type"));
        assertEquals("12", pay.params.get("order_from_type"));
        AppHost.run(500);
        // The pay plug-in answers unpaid: the page still offers the purchase.
        assertTrue(AppHost.visibleTexts(noble).contains("开通VIP"));

        // The super VIP tab pays its own tier.
        click(noble, R.id.tab2);
        click(noble, R.id.tv_buy_vip);
        // Waits for the second order, because lastCall still holds the order for 24 until the new
        // request arrives.
        AppHost.waitFor(() -> "26".equals(backend.lastCall("/app/pay/pay_url.php").params.get("consume_type")), 5000);
        assertEquals("26", backend.lastCall("/app/pay/pay_url.php").params.get("consume_type"));

        // Only the server's pay_success makes the user VIP; the page then reloads and opens the prize draw list.
        AppHost.waitFor(backend::websocketConnected, 5000);
        // my_info now reports noble 1 with consume type 21, so the reload after pay_success shows
        // the user as VIP.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"noble\":1,\"noble_consume_type\":21"));
        backend.send("{\"event\":\"pay_success\",\"msg\":{\"gift_count\":\"30\",\"type\":1}}");
        LdpZBaseWebActivity draw = AppHost.follow(LdpZBaseWebActivity.class, 5000);
        assertTrue(draw.getIntent().getStringExtra("LINK").endsWith("/app/draw/list.php?gold=100&phoneFare=20"));
        // The mine_noble text appears once the reloaded profile shows VIP.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(noble).contains(noble.getString(R.string.mine_noble)), 5000));
    }

    @Test
    public void superVipPaysTheFirstPriceOfAPayWayWithFewerPrices() throws Exception {
        // Tier template filled in with 26 and 27; titles and prices are identical, so only
        // consume_type tells the two apart.
        String tier = "{\"consume_type\":%d,\"title\":\"超级VIP\",\"sub_title\":\"3元/天\",\"price\":\"98\",\"discount_price\":\"98\"}";
        backend.reply("/app/pay/pay_switch.php", ok("{\"vip_banner\":\"\",\"vip_banner_link\":\"\",\"pay_menu\":["
                + "{\"pay_type\":1,\"desc\":\"支付宝\",\"vip_prices\":[],\"super_vip_prices\":[" + String.format(tier, 26) + "," + String.format(tier, 27) + "]},"
                + "{\"pay_type\":2,\"desc\":\"微信\",\"vip_prices\":[],\"super_vip_prices\":[" + String.format(tier, 26) + "]}]}"));
        // Pay way 1 lists super prices 26 and 27; pay way 2 lists only 26.
        LdpZNobleActivity noble = openNobleFromMine();
        click(noble, R.id.tab2);
        View duke = noble.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NobleDukeFragment).findFirst().get().getView();
        android.widget.ListView tiers = duke.findViewById(R.id.mListView);
        // Position 1 selects 27 on the first pay way.
        tiers.performItemClick(tiers.getAdapter().getView(1, null, tiers), 1, 1);
        // The second pay way has only one price: paying there pays that one.
        ((ViewGroup) duke.findViewById(R.id.ll_pay_way)).getChildAt(1).performClick();
        click(noble, R.id.tv_buy_vip);
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/pay/pay_url.php") != null, 5000));
        // Expects 26 with pay_type 2 because the selected position 1 has no price on the second
        // pay way. The first price there is paid instead of 27.
        assertEquals("26", backend.lastCall("/app/pay/pay_url.php").params.get("consume_type"));
        assertEquals("2", backend.lastCall("/app/pay/pay_url.php").params.get("pay_type"));
    }

    @Test
    public void dailyCheckInSignsAndThePhoneFareClaimChecksTheNumber() throws Exception {
        // Six days signed: one more signing completes the seven-day run and turns the button into
        // the fare claim.
        backend.reply("/app/index/phone_fare.php", ok("{\"result\":1,\"msg\":" + String.format(FARE, 6) + "}"));
        LdpZNobleActivity noble = openNobleFromMine();
        click(noble, R.id.ll_checkin);
        CheckInFragment checkIn = dialog(noble, CheckInFragment.class);
        assertTrue(AppHost.waitFor(() -> checkIn.getView() != null && texts(checkIn.getView()).contains("已连续签到6天"), 5000));
        assertTrue(texts(checkIn.getView()).contains("连续签到7天可领取20元话费"));
        Button checkInButton = checkIn.getView().findViewById(R.id.btn_checkin);

        // result 3 comes back with its desc, which is shown as the toast; the next answer is a
        // plain success.
        backend.reply("/app/index/sign_in.php", "{\"code\":200,\"desc\":\"今天已经签过了\",\"data\":{\"result\":3}}");
        checkInButton.performClick();
        assertTrue(AppHost.waitFor(() -> "今天已经签过了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        backend.reply("/app/index/sign_in.php", ok("{\"result\":1}"));
        checkInButton.performClick();
        assertTrue(AppHost.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // id 5 is the fare record's id from phone_fare.php, sent along with the signing.
        assertEquals("5", backend.lastCall("/app/index/sign_in.php").params.get("id"));
        assertTrue(texts(checkIn.getView()).contains("已连续签到7天"));

        // Seven days signed: the button claims the phone fare to a number typed twice.
        assertEquals("领20元话费", checkInButton.getText().toString());
        checkInButton.performClick();
        AppHost.run(300);
        ReceiveFareFragment receive = dialog(noble, ReceiveFareFragment.class);
        assertTrue(texts(receive.getView()).contains("恭喜获得20元话费"));
        Button receiveButton = receive.getView().findViewById(R.id.btn_receive);
        // Taps before the request are checked in order: phone empty, confirmation empty, numbers
        // differ. phone_fare_reward.php is called only once the two numbers match.
        receiveButton.performClick();
        assertEquals("手机号码不能空", ShadowToast.getTextOfLatestToast());
        ((EditText) receive.getView().findViewById(R.id.et_phone)).setText("13800001111");
        receiveButton.performClick();
        assertEquals("请再次输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) receive.getView().findViewById(R.id.et_confirm_phone)).setText("13800001112");
        receiveButton.performClick();
        assertEquals("号码输入不一致，请检查是否输入正确", ShadowToast.getTextOfLatestToast());
        ((EditText) receive.getView().findViewById(R.id.et_confirm_phone)).setText("13800001111");
        backend.reply("/app/index/phone_fare_reward.php", "{\"code\":200,\"desc\":\"领取成功\",\"data\":{\"result\":1}}");
        // Counts the fare loads before the claim, so the refresh that follows can be detected.
        int fareCalls = countCalls("/app/index/phone_fare.php");
        receiveButton.performClick();
        assertTrue(AppHost.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("13800001111", backend.lastCall("/app/index/phone_fare_reward.php").params.get("phone"));
        assertEquals("5", backend.lastCall("/app/index/phone_fare_reward.php").params.get("id"));
        // The claim refreshes the fare state of the page.
        assertTrue(AppHost.waitFor(() -> countCalls("/app/index/phone_fare.php") > fareCalls, 5000));
    }

    /**
     * Counts recorded calls whose path equals the given one exactly; returns 0 when there are
     * none.
     */
    private int countCalls(String path) {
        int n = 0;
        for (Backend.Call call : backend.calls()) {
            if (call.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theVipGateAndTheDiscountNoticeLeadToTheNoblePage() throws Exception {
        LdpZMainActivity main = start(backend, USER, "");
        // The server's VIP discount arrives over the websocket: the notice and the main screen's banner show it.
        AppHost.waitFor(backend::websocketConnected, 5000);
        // Seconds, the unit of the event's start_time and end_time.
        long now = System.currentTimeMillis() / 1000;
        // deduct_money 1500 shows as 15元, so the amount is in hundredths. end_time is 1800 s after
        // now and shows as 30 minutes left.
        backend.send("{\"event\":\"vip_redbag\",\"msg\":{\"desc\":\"VIP限时优惠\",\"deduct_money\":1500,\"start_time\":" + now
                + ",\"end_time\":" + (now + 1800) + "}}");
        // Waits for the notice fragment to attach, then runs 300 ms more so its view exists before
        // it is read.
        assertTrue(AppHost.waitFor(() -> dialog(main, VipDiscountNoticeDialogFragment.class) != null, 5000));
        AppHost.run(300);
        VipDiscountNoticeDialogFragment notice = dialog(main, VipDiscountNoticeDialogFragment.class);
        assertTrue(texts(notice.getView()).contains("VIP限时优惠"));
        assertTrue(texts(notice.getView()).contains("15元"));
        assertTrue(texts(notice.getView()).contains("30分钟后过期"));
        notice.getView().findViewById(R.id.tv_charge).performClick();
        // 50 is the order_from_type of the discount notice entry.
        assertEquals(50, AppHost.follow(LdpZNobleActivity.class, 3000).getIntent().getIntExtra("order_from_type", 0));
    }

    @Test
    public void aNonVipUserMeetsTheVipPromptAndThePrivilegePageOffersMembership() throws Exception {
        // With calls forced to VIP, the visitors list is behind the app's VIP prompt.
        LdpZMainActivity main = start(backend, USER, "", "\"call_force_vip\":1");
        openMine(backend, main);
        main.findViewById(R.id.view_visitors_click).performClick();
        AppHost.run(300);
        RechargeDialogFragment prompt = dialog(main, RechargeDialogFragment.class);
        assertTrue(texts(prompt.getView()).contains("领取VIP尊享查看访客特权"));
        prompt.getView().findViewById(R.id.tv_charge).performClick();
        // 23 marks entry through the visitors prompt.
        assertEquals(23, AppHost.follow(LdpZNobleActivity.class, 3000).getIntent().getIntExtra("order_from_type", 0));

        // The privilege page (reached by a banner link) shows no privileges and offers membership.
        LdpZPrivilegeActivity privilege = Robolectric.buildActivity(LdpZPrivilegeActivity.class, new Intent()).setup().get();
        assertTrue(AppHost.visibleTexts(privilege).contains("我的特权"));
        // With no privileges listed, the empty-list view leads on to membership.
        privilege.findViewById(R.id.lv_empty_view).performClick();
        assertNotNull(AppHost.follow(LdpZMembershipActivity.class, 3000));
    }

    @Test
    public void tappingBuyBeforeTheProfileHasLoadedOrdersNothing() throws Exception {
        // code 500 leaves the profile unloaded; the buy tap then does nothing and pay_url.php is
        // never called.
        backend.reply("/app/user/my_info.php", "{\"code\":500}");
        LdpZNobleActivity noble = openNobleFromMine();
        click(noble, R.id.tv_buy_vip);
        assertNull(backend.lastCall("/app/pay/pay_url.php"));
    }
}
