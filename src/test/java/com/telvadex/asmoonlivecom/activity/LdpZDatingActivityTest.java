/*
 * Tests the dating screens, each opened by tapping a home banner whose link names the target
 * activity. Robolectric records `startActivityForResult` without starting the next screen, so
 * `next` builds that screen from the recorded intent. `back` then hands its result to the screen
 * that asked. `next` only peeks at the recorded request and `back` consumes it, so they must be
 * called in that pairing. Canned replies cover the date list, invite, publish, cancel, district
 * and flower endpoints, and assertions check screen texts, toasts and request parameters.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Dating, opened from a home banner link: browse and invite, publish with the area and template pickers, my dates. */
@RunWith(RobolectricTestRunner.class)
public class LdpZDatingActivityTest {

    /**
     * A VIP user with a gift count of 3. One test switches `vip` to 0 by text replacement to get
     * the non-member path.
     */
    private static final String VIP_USER = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"age\":\"28\","
            + "\"phone\":\"13800000000\",\"vip\":1,\"gift_count\":3}";
    /**
     * Date list reply; `%s` is filled with the user's own date (`{}` when there is none). It
     * always holds one other user's date, user 2001 with `did` 55, offered for invitation.
     */
    private static final String DATES = "{\"code\":200,\"data\":{\"msg\":{\"total_page\":1,\"my_date\":%s,\"all_date\":[{\"id\":\"2001\","
            + "\"did\":\"55\",\"nickname\":\"小红\",\"sex\":\"2\",\"title\":\"看电影\",\"content\":\"周六晚上\",\"show_invite\":1,\"invitee\":[]}]}}}";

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

    /** Starts the app for this user and taps the home banner whose link names this screen. */
    static <T extends Activity> T openFromBanner(Backend backend, String user, Class<T> screen) throws Exception {
        String link = Base64.encodeToString(("android://" + screen.getName()).getBytes(), Base64.NO_WRAP);
        backend.reply("/app/index/banner.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[{\"id\":1,"
                + "\"img\":\"https://localhost/b.png\",\"title\":\"活动\",\"link\":\"" + link + "\"}]}}");
        LdpZMainActivity main = AppHost.startLoggedIn(backend, user);
        ViewPager banner = main.findViewById(R.id.vp_ad);
        // The banner pager fills its pages after the banner reply arrives, so the tap waits for a
        // first child.
        assertTrue(AppHost.waitFor(() -> banner.getChildCount() > 0, 5000));
        banner.getChildAt(0).performClick();
        return AppHost.follow(screen, 3000);
    }

    private static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 0 taps the dialog's cancel-side button, any other value the confirm button.
        dialog.findViewById(which == 0 ? R.id.tv_dialog_cancel : R.id.tv_dialog_confirm).performClick();
    }

    /** Starts the screen that this one asked for with startActivityForResult. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Peeks so the same request stays queued for `back` to consume, and checks it targets the
        // expected screen before building it.
        Intent intent = Shadows.shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // `setup` takes the built activity through create, start and resume with the intent it was
        // asked with.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    private static void back(Activity to, Activity finished) {
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(to).getNextStartedActivityForResult();
        ShadowActivity done = Shadows.shadowOf(finished);
        // Delivers the finished screen's result code and data to the asker, using the intent that
        // asked for it.
        Shadows.shadowOf(to).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
    }

    private static void tapRow(ListView list, String text) throws Exception {
        assertTrue(AppHost.waitFor(() -> row(list, text) >= 0, 5000));
        // The adapter position found by `row` is clicked with no view and id 0; running 300 ms
        // lets the click's work finish.
        list.performItemClick(null, row(list, text), 0);
        AppHost.run(300);
    }

    /**
     * Looks only at visible rows' `text1`. It returns the adapter position (first visible position
     * plus child index), or -1 when no visible row matches.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text.equals(line.getText().toString())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @Test
    public void aVipInvitesToANearbyDate() throws Exception {
        backend.reply("/app/date/index.php", String.format(DATES, "{}"));
        LdpZDatingActivity dating = openFromBanner(backend, VIP_USER, LdpZDatingActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dating).contains("主题：看电影"), 5000));
        // The date list's first load asks for page 1.
        assertEquals("1", backend.lastCall("/app/date/index.php").params.get("page"));
        backend.reply("/app/date/invite.php", "{\"code\":200,\"data\":{\"result\":1}}");
        // Accepting the offered date sends an invite with that date's user id and `did`.
        dating.findViewById(R.id.btn_accept).performClick();
        assertTrue(AppHost.waitFor(() -> "应邀成功，可在我的约会中查看进展！！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call invite = backend.lastCall("/app/date/invite.php");
        assertEquals("2001", invite.params.get("user_id"));
        assertEquals("55", invite.params.get("did"));
    }

    @Test
    public void invitingWithoutVipShowsTheMembershipPrompt() throws Exception {
        backend.reply("/app/date/index.php", String.format(DATES, "{}"));
        LdpZDatingActivity dating = openFromBanner(backend, VIP_USER.replace("\"vip\":1", "\"vip\":0"), LdpZDatingActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dating).contains("主题：看电影"), 5000));
        dating.findViewById(R.id.btn_accept).performClick();
        // The membership prompt is read at once, without waiting, and no invite request may have
        // been made.
        assertTrue(AppHost.visibleTexts(dating).contains("只有会员才可以应邀哦，赶紧开通会员，和周围的美眉开启浪漫的约会吧！"));
        assertNull(backend.lastCall("/app/date/invite.php"));
    }

    @Test
    public void aDateIsPublishedWithTheAreaAndTemplatePickers() throws Exception {
        backend.reply("/app/date/index.php", String.format(DATES, "{}"));
        // Nearby users shown on the publish screen as possible invitees.
        backend.reply("/app/index/nearby.php", "{\"code\":200,\"data\":{\"msg\":[{\"id\":\"2007\",\"nickname\":\"小橙\",\"sex\":2,\"age\":\"24\"}]}}");
        LdpZDatingActivity dating = openFromBanner(backend, VIP_USER, LdpZDatingActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dating).contains("主题：看电影"), 5000));
        dating.findViewById(R.id.btn_publish_dating).performClick();
        LdpZPublishActivity publish = next(dating, LdpZPublishActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(publish).contains("小橙"), 5000));
        // Publishing with an empty title is refused with a toast, and the test goes on to fill the
        // title.
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("标题需要填写", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_title)).setText("一起吃火锅");

        publish.findViewById(R.id.et_place).performClick();
        LdpZAreaSelectActivity area = next(publish, LdpZAreaSelectActivity.class);
        tapRow((ListView) area.findViewById(R.id.refresh_list_view), "北京");
        // After a province is tapped, the city list sits in the content area's second child.
        // Tapping a district there finishes the area screen.
        ListView districts = (ListView) ((ViewGroup) area.findViewById(R.id.content)).getChildAt(1).findViewById(R.id.refresh_list_view);
        tapRow(districts, "东城区");
        assertTrue(area.isFinishing());
        back(publish, area);
        // The chosen district becomes the place field's text.
        assertEquals("东城区", ((TextView) publish.findViewById(R.id.et_place)).getText().toString());

        publish.findViewById(R.id.ll_content).performClick();
        LdpZTemplateActivity template = next(publish, LdpZTemplateActivity.class);
        ListView lines = template.findViewById(R.id.refresh_list_view);
        // Takes whatever line the template list puts first, so the test does not depend on the
        // template texts.
        String first = (String) lines.getAdapter().getItem(0);
        tapRow(lines, first);
        back(publish, template);
        assertEquals(first, ((EditText) publish.findViewById(R.id.et_content)).getText().toString());

        publish.findViewById(R.id.tv_action_select).performClick();
        // Opening the target picker shows how many more invitees may be chosen; with this user it
        // reads 2.
        assertTrue(AppHost.visibleTexts(publish).contains("还可以给2个对象发起定向邀约"));
        backend.reply("/app/date/start.php", "{\"code\":200,\"data\":{\"result\":1}}");
        publish.findViewById(R.id.btn_publish).performClick();
        // Publishing asks for confirmation first; confirming sends `start.php` with the title,
        // place and content chosen above.
        answer(1);
        assertTrue(AppHost.waitFor(() -> "发起约会成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call sent = backend.lastCall("/app/date/start.php");
        assertEquals("一起吃火锅", sent.params.get("title"));
        assertEquals("东城区", sent.params.get("place"));
        assertEquals(first, sent.params.get("content"));
        // Returning to the dating screen turns the publish button into the my-dates button and
        // lists the new date.
        back(dating, publish);
        assertEquals("我的约会", ((TextView) dating.findViewById(R.id.btn_publish_dating)).getText().toString());
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dating).contains("主题：一起吃火锅"), 3000));
    }

    @Test
    public void aDistrictListMadeAgainAsksForTheSameCityAndListsEachDistrictOnce() throws Exception {
        // District reply with two entries, used for both the first load and the reload.
        backend.reply("/app/misc/address_list.php", "{\"code\":200,\"data\":[\"长安区\",\"桥西区\"]}");
        // The area picker is started directly, without login or banner.
        LdpZAreaSelectActivity area = Robolectric.buildActivity(LdpZAreaSelectActivity.class).setup().get();
        tapRow((ListView) area.findViewById(R.id.refresh_list_view), "河北");
        tapRow((ListView) ((ViewGroup) area.findViewById(R.id.content)).getChildAt(1).findViewById(R.id.refresh_list_view), "石家庄");
        androidx.fragment.app.FragmentManager fragments = area.getSupportFragmentManager();
        // The third fragment the manager holds, here the district list opened by the two taps.
        androidx.fragment.app.Fragment districts = fragments.getFragments().get(2);
        assertTrue(AppHost.waitFor(() -> ((ListView) districts.getView().findViewById(R.id.refresh_list_view)).getCount() == 2, 5000));
        // The list's view is made again on the same fragment, as when the screen comes back to it.
        fragments.beginTransaction().detach(districts).commitNow();
        fragments.beginTransaction().attach(districts).commitNow();
        // Rebuilding the view requests the districts again, so the endpoint is called twice.
        assertTrue(AppHost.waitFor(() -> backend.calls().stream().filter(c -> c.path.equals("/app/misc/address_list.php")).count() == 2, 5000));
        // The tapped city is sent with a `市` suffix, so tapping 石家庄 requests 石家庄市.
        assertEquals("石家庄市", backend.lastCall("/app/misc/address_list.php").params.get("city"));
        AppHost.run(300);
        // After the reload the list still has 2 rows, not 4, so the entries are replaced rather
        // than appended.
        assertEquals(2, ((ListView) districts.getView().findViewById(R.id.refresh_list_view)).getCount());
    }

    @Test
    public void myPublishedDateIsCancelled() throws Exception {
        // The user's own date has `did` 56. `my.php` returns its details, which the my-date screen
        // shows.
        backend.reply("/app/date/index.php", String.format(DATES, "{\"id\":\"1001\",\"did\":\"56\",\"nickname\":\"阿月\","
                + "\"sex\":\"1\",\"title\":\"喝咖啡\",\"invitee\":[]}"));
        backend.reply("/app/date/my.php", "{\"code\":200,\"data\":{\"msg\":{\"did\":\"56\",\"title\":\"喝咖啡\",\"date\":\"2024/05/01\","
                + "\"place\":\"朝阳区\",\"content\":\"下午三点\"}}}");
        LdpZDatingActivity dating = openFromBanner(backend, VIP_USER, LdpZDatingActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dating).contains("主题：喝咖啡"), 5000));
        dating.findViewById(R.id.btn_publish_dating).performClick();
        LdpZMinePublishActivity mine = next(dating, LdpZMinePublishActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(mine).contains("下午三点"), 5000));
        backend.reply("/app/date/cancel.php", "{\"code\":200,\"data\":{\"result\":1}}");
        // The header action starts the cancellation; the dialog's cancel-side button (`answer(0)`)
        // is the one that goes on with it.
        mine.findViewById(R.id.header_tv_confirm).performClick();
        answer(0);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(mine).contains("您本次的约会已成功取消！"), 5000));
        assertEquals("56", backend.lastCall("/app/date/cancel.php").params.get("did"));
        // Closes the success dialog before the result is handed back.
        answer(1);
        back(dating, mine);
        // Back on the dating screen the button returns to the publish label and the cancelled date
        // disappears.
        assertEquals("发起约会", ((TextView) dating.findViewById(R.id.btn_publish_dating)).getText().toString());
        assertTrue(AppHost.waitFor(() -> !AppHost.visibleTexts(dating).contains("主题：喝咖啡"), 3000));
    }

    @Test
    public void myDatesFromABannerSendAFlower() throws Exception {
        // One date partner, user 2008, who has not been sent a gift yet (`send_gift` is 0).
        backend.reply("/app/date/my_date.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"data\":[{\"id\":\"2008\","
                + "\"nickname\":\"小蓝\",\"age\":\"23\",\"sex\":\"2\",\"send_gift\":\"0\"}]}}}");
        LdpZMineDateActivity dates = openFromBanner(backend, VIP_USER, LdpZMineDateActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dates).contains("小蓝"), 5000));
        // The my-dates list's first load asks for page 1.
        assertEquals("1", backend.lastCall("/app/date/my_date.php").params.get("page"));
        backend.reply("/app/user/send_gift.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"user_gift_count\":2}}}");
        dates.findViewById(R.id.tv_gift).performClick();
        answer(1);
        assertTrue(AppHost.waitFor(() -> "送礼成功，您将在对方应邀列表中优先显示".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call flower = backend.lastCall("/app/user/send_gift.php");
        // The flower goes to that partner with `type` 3, and the row then shows it as sent.
        assertEquals("2008", flower.params.get("receive_uid"));
        assertEquals("3", flower.params.get("type"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(dates).contains("已送"), 3000));
    }
}
