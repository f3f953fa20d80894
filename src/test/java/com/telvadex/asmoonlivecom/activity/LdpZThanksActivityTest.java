/*
 * Drives the thanks-plan list and its plan editor against canned backend replies. Setup serves two
 * plans (11 approved, 12 rejected) and one sender, opens the list, and waits until both have
 * loaded. A plan is opened the way the list opens it, with a result request. The editor is then
 * built by hand from the captured Intent. Its result is fed back into the list by hand so the test
 * can check that the list reloads.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Thanks plans (reached by a banner link): list, add, edit a rejected plan, delete an approved one. */
@RunWith(RobolectricTestRunner.class)
public class LdpZThanksActivityTest {

    private Backend backend;
    /**
     * The list screen built in setUp; openPlan clicks on it and the reload check feeds results
     * back into it.
     */
    private LdpZThanksActivity thanks;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Plan 11 has status 1 and carries profit and suc_rate, which the list renders as one
        // income line. Plan 12 has status 2 and no figures, and the list shows it with the
        // rejected label.
        backend.reply("/app/earn/plan_list.php", ok("{\"result\":1,\"msg\":[{\"id\":\"11\",\"status\":1,\"profit\":\"12.00\","
                + "\"suc_rate\":\"50%\"},{\"id\":\"12\",\"status\":2}]}"));
        // A single sender, so the grid adapter is expected to hold exactly one item.
        backend.reply("/app/earn/sender_list.php", ok("{\"result\":1,\"msg\":[{\"uid\":\"2002\",\"nickname\":\"小红\","
                + "\"head_image\":\"\",\"vip\":\"1\"}]}"));
        start(backend, USER, "");
        thanks = Robolectric.buildActivity(LdpZThanksActivity.class, new Intent()).setup().get();
        // The plans and the senders load separately, so setup waits for both: the rejected label
        // and a recorded sender_list call. The extra 300 ms lets the remaining UI work run before
        // any test starts.
        AppHost.waitFor(() -> AppHost.visibleTexts(thanks).contains("未通过")
                && backend.lastCall("/app/earn/sender_list.php") != null, 5000);
        AppHost.run(300);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** Opens the plan screen the way the list does (for a result) and returns it. */
    private LdpZThanksSubActivity openPlan(int id) throws Exception {
        // The id selects which row or button is tapped. R.id.tv_add opens a new plan, while
        // layout_1 and layout_2 open plans 11 and 12.
        click(thanks, id);
        ShadowActivity.IntentForResult started = shadowOf(thanks).getNextStartedActivityForResult();
        // The list starts the editor for a result with request code 8848, and the reload check at
        // the end of the second test relies on that result path.
        assertEquals(8848, started.requestCode);
        // Robolectric records the start but does not launch the activity, so the editor is built
        // from the captured Intent to receive the same extras.
        LdpZThanksSubActivity sub = Robolectric.buildActivity(LdpZThanksSubActivity.class, started.intent).setup().get();
        AppHost.run(500);
        return sub;
    }

    @Test
    public void theListShowsThePlansAndSendersAndANewPlanNeedsAPicture() throws Exception {
        assertTrue(AppHost.visibleTexts(thanks).contains("收益 12.00，成功率 50%"));
        assertTrue(AppHost.visibleTexts(thanks).contains("未通过"));
        // The sender list is requested starting at page "1".
        assertEquals("1", backend.lastCall("/app/earn/sender_list.php").params.get("page"));
        // Senders show as avatars in the grid.
        assertTrue(AppHost.waitFor(() -> ((PullToRefreshGridView) thanks.findViewById(R.id.gv)).getRefreshableView().getAdapter().getCount() == 1, 5000));
        assertEquals(1, ((PullToRefreshGridView) thanks.findViewById(R.id.gv)).getRefreshableView().getAdapter().getCount());

        LdpZThanksSubActivity sub = openPlan(R.id.tv_add);
        // A new plan is opened with PID "-1", in contrast to the real ids "11" and "12" used for
        // existing plans.
        assertEquals("-1", sub.getIntent().getStringExtra("PID"));
        // Submitting with no photo attached must be refused with the at-least-one-photo toast.
        click(sub, R.id.tv_submit);
        assertEquals("至少需要添加一张相片", ShadowToast.getTextOfLatestToast());
        // With the phone's storage mounted, the photo goes to the camera stand-in, which has no camera: the app says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(sub, R.id.iv_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        AppHost.run(300);
        assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedPlanIsResubmittedAndAnApprovedPlanIsDeleted() throws Exception {
        // Plan 12's details: one photo URL, content, num 2, gid 3, status 2 and a rejection
        // reason. The edit request is expected to echo these values back.
        backend.reply("/app/earn/plan.php", ok("{\"result\":1,\"msg\":{\"photos\":[\"http://img.example/a.jpg\"],"
                + "\"content\":\"谢谢支持\",\"img\":\"\",\"num\":2,\"reason\":\"图片不清晰\",\"status\":2,\"gid\":3,\"id\":\"12\"}}"));
        LdpZThanksSubActivity rejected = openPlan(R.id.layout_2);
        // The reason appears after a fixed prefix and a line break, in one text view.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(rejected).contains("方案被拒理由：\n图片不清晰"), 5000));
        assertEquals("12", backend.lastCall("/app/earn/plan.php").params.get("pid"));
        assertTrue(AppHost.visibleTexts(rejected).contains("方案被拒理由：\n图片不清晰"));
        // This reply is written as the full envelope of code, desc and data.
        backend.reply("/app/earn/edit_plan.php", "{\"code\":200,\"desc\":\"提交成功\",\"data\":{\"result\":1}}");
        click(rejected, R.id.tv_submit);
        AppHost.waitFor(() -> backend.lastCall("/app/earn/edit_plan.php") != null, 5000);
        Backend.Call edit = backend.lastCall("/app/earn/edit_plan.php");
        // Each edit_plan parameter is copied from the plan.php reply. The number num 2 is sent as
        // the string "2", and photo_uri is the only entry of photos.
        assertEquals("12", edit.params.get("pid"));
        assertEquals("谢谢支持", edit.params.get("content"));
        assertEquals("3", edit.params.get("gid"));
        assertEquals("2", edit.params.get("num"));
        assertEquals("http://img.example/a.jpg", edit.params.get("photo_uri"));
        AppHost.run(500);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(rejected).contains("您的方案已重新提交审核"), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming the resubmission dialog finishes the editor, which leaves its result code and
        // Intent in place for the next step.
        assertTrue(rejected.isFinishing());
        // The list reloads its plans when the plan screen reports a change.
        int before = backend.calls().size();
        // Robolectric does not pass results between activities built separately, so the editor's
        // result code and Intent are handed to the list directly.
        shadowOf(thanks).receiveResult(new Intent(thanks, LdpZThanksSubActivity.class), shadowOf(rejected).getResultCode(),
                shadowOf(rejected).getResultIntent());
        assertTrue(AppHost.waitFor(() -> backend.calls().size() > before
                && backend.calls().get(backend.calls().size() - 1).path.equals("/app/earn/plan_list.php"), 5000));

        // Plan 11 comes back with status 1, no photos and num as the string "1".
        backend.reply("/app/earn/plan.php", ok("{\"result\":1,\"msg\":{\"photos\":[],\"content\":\"感谢\",\"img\":\"\","
                + "\"num\":\"1\",\"status\":1,\"gid\":3,\"id\":\"11\"}}"));
        LdpZThanksSubActivity approved = openPlan(R.id.layout_1);
        // An approved plan opens read-only with the cannot-edit notice.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(approved).contains("方案已过审，不可修改"), 5000));
        backend.reply("/app/earn/delete_plan.php", "{\"code\":200,\"desc\":\"删除成功\",\"data\":{\"result\":1}}");
        // On an approved plan the header confirm button asks for deletion, and the confirmation
        // dialog must be accepted first.
        click(approved, R.id.header_tv_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // The toast text matches the desc of the delete_plan reply.
        assertTrue(AppHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("11", backend.lastCall("/app/earn/delete_plan.php").params.get("pid"));
        // texts walks the latest dialog's decor view, which must hold the deletion notice.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的方案已成功删除"));
    }
}
