/*
 * Robolectric tests that drive the discovery page's topic list against a local backend and check
 * the requests the app sends and the screens it opens. Before each test the backend is started,
 * the app is pointed at it, and one canned topic (id 41, three likes, two photos) is registered as
 * the topic list reply. openTopics logs in with a chosen noble flag, opens discovery and waits for
 * that topic's title, and topics finds the KnowledgeFragment view through
 * RankListFragmentTest.page. The picture test also registers the Gallery provider so the image
 * picker finds exactly one photo, then walks editor, dialog, picker and editor again in that
 * order.
 */
package com.telvadex.asmoonlivecom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZLogActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZSelectImageActivity;
import com.telvadex.asmoonlivecom.activity.LdpZTopicImgDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Topics on the discovery page: browse, like, look at pictures, and publish (noble only) with words or pictures. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeFragmentTest {

    /**
     * Created and started anew in setUp and closed in tearDown, so no replies or recorded calls
     * carry over from one test to the next.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        // The app must point at the backend before any activity starts, or the first requests
        // would go elsewhere.
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Registered before any test opens the page, so the first topic list load gets it;
        // is_click 0 with click 3 is what lets the like test expect 4, and the two photo URLs give
        // the second picture index 1.
        backend.reply("/app/topic/topic_list.php", "{\"code\":200,\"data\":{\"msg\":[{\"id\":\"41\",\"uid\":\"2001\",\"sex\":2,"
                + "\"nickname\":\"小红\",\"title\":\"周末去哪\",\"content\":\"求推荐\",\"click\":3,\"is_click\":0,\"reply_count\":1,\"level\":2,"
                + "\"photo\":[\"https://localhost/p/1.jpg\",\"https://localhost/p/2.jpg\"]}]}}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * The noble value is spliced into the login JSON; 0 and 1 decide whether the write button is
     * refused or opens the editor in the tests below.
     */
    private LdpZMainActivity openTopics(int noble) throws Exception {
        LdpZMainActivity main = AppHost.startLoggedIn(backend,
                "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"noble\":" + noble + "}");
        main.findViewById(R.id.rl_discovery).performClick();
        // Waiting for the topic title makes sure the list has loaded before a test looks up row
        // views such as tv_like.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("周末去哪"), 5000));
        return main;
    }

    /**
     * Type -1 accepts a fragment of any rank type, so this returns the first KnowledgeFragment
     * view found in the fragment tree.
     */
    private static View topics(LdpZMainActivity main) {
        return RankListFragmentTest.page(main, KnowledgeFragment.class, -1);
    }

    @Test
    public void topicsShowAndALikeCountsAndAPictureOpensLarge() throws Exception {
        LdpZMainActivity main = openTopics(0);
        assertEquals("1", backend.lastCall("/app/topic/topic_list.php").params.get("page"));
        // The like reply has to be registered before the click, because the request goes out as
        // soon as the view is tapped.
        backend.reply("/app/topic/topic_dian_zan.php", "{\"code\":200,\"data\":{\"result\":1}}");
        TextView like = topics(main).findViewById(R.id.tv_like);
        like.performClick();
        // The count view is looked up again on each poll instead of reusing like, so the check
        // reads whatever view shows the first row at that moment; 3 likes plus this one gives 4.
        assertTrue(AppHost.waitFor(() -> "4".equals(((TextView) topics(main).findViewById(R.id.tv_like)).getText().toString()), 5000));
        Backend.Call call = backend.lastCall("/app/topic/topic_dian_zan.php");
        assertEquals("41", call.params.get("id"));
        assertEquals("1", call.params.get("type"));
        // Tapping the second thumbnail opens the large viewer at index 1, and the full photo list
        // travels with it, so index 1 holds the second URL.
        topics(main).findViewById(R.id.iv_photo2).performClick();
        LdpZTopicImgDetailActivity large = AppHost.follow(LdpZTopicImgDetailActivity.class, 3000);
        assertEquals(1, large.getIntent().getIntExtra("position", -1));
        assertEquals("https://localhost/p/2.jpg", large.getIntent().getStringArrayListExtra("str_list").get(1));
    }

    @Test
    public void writingATopicWithoutNobleShowsTheNoblePrompt() throws Exception {
        LdpZMainActivity main = openTopics(0);
        topics(main).findViewById(R.id.iv_write).performClick();
        AppHost.run(300);
        // The prompt appears and no activity is started, which shows the noble check happens
        // before the editor would open.
        assertTrue(AppHost.visibleTexts(main).contains("开通VIP后才能发布话题"));
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aNobleUserPublishesATopicInWords() throws Exception {
        LdpZMainActivity main = openTopics(1);
        topics(main).findViewById(R.id.iv_write).performClick();
        LdpZLogActivity log = AppHost.follow(LdpZLogActivity.class, 3000);
        // Publish stays disabled while both the title and the body are empty.
        assertTrue(!log.findViewById(R.id.tv_publish).isEnabled());
        ((EditText) log.findViewById(R.id.et_title)).setText("今晚看电影");
        ((EditText) log.findViewById(R.id.et_log)).setText("有人一起吗");
        // The desc of this reply is what the app shows as its toast, checked two lines below.
        backend.reply("/app/topic/insert_topic.php", "{\"code\":200,\"desc\":\"发布成功，等待审核\",\"data\":{\"result\":1}}");
        log.findViewById(R.id.tv_publish).performClick();
        assertTrue(AppHost.waitFor(() -> "发布成功，等待审核".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call sent = backend.lastCall("/app/topic/insert_topic.php");
        assertEquals("今晚看电影", sent.params.get("title"));
        assertEquals("有人一起吗", sent.params.get("content"));
        // With no picture picked, the insert request carries no photo parameter at all.
        assertNull(sent.params.get("photo"));
        assertTrue(log.isFinishing());
    }

    @Test
    public void aTopicWithAPictureFromTheGalleryGoesToTheUploadFirst() throws Exception {
        // A real temporary file, so the path the picker gets from Gallery points at an existing
        // file.
        File photo = File.createTempFile("photo", ".jpg");
        // Registered under the media authority, so the picker's content resolver queries for
        // MediaStore URIs reach Gallery instead of an empty store.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(photo.getPath()));
        LdpZMainActivity main = openTopics(1);
        topics(main).findViewById(R.id.iv_write).performClick();
        LdpZLogActivity log = AppHost.follow(LdpZLogActivity.class, 3000);
        // Real touch events on the first cell of the editor's picture list; this tap is what opens
        // the dialog with the pick-photo choice used on the next line.
        tap(log.findViewById(R.id.rcv_img));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_photo).performClick();
        // The dialog starts the picker for a result; Robolectric only records that intent, so the
        // test builds the picker activity from it by hand.
        Intent pick = Shadows.shadowOf(log).getNextStartedActivityForResult().intent;
        LdpZSelectImageActivity gallery = Robolectric.buildActivity(LdpZSelectImageActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rcv_select_img);
        assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 1, 5000));
        grid.getChildAt(0).findViewById(R.id.sfl_item_content).performClick();
        // The finish label counts the selected pictures, so one tap on the single photo gives 1.
        assertEquals("完成(1)", ((TextView) gallery.findViewById(R.id.tv_finish)).getText().toString());
        gallery.findViewById(R.id.tv_finish).performClick();
        // Hands the picker's result back to the editor as RESULT_OK; without it the editor never
        // learns of the picture.
        Shadows.shadowOf(log).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(gallery).getResultIntent());
        AppHost.run(300);
        // Publish becomes enabled with only a picture, although no title or body was typed in this
        // test.
        assertTrue(log.findViewById(R.id.tv_publish).isEnabled());
        backend.reply("/app/qiniu/upload_tokens.php", "{\"code\":200,\"data\":{\"upToken\":\"t-1\",\"host\":\"https://localhost/\"}}");
        log.findViewById(R.id.tv_publish).performClick();
        // The loading dialog is taken right after the click, before the upload can finish and
        // close it.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/qiniu/upload_tokens.php") != null, 5000));
        // the cloud store refuses the stand-in's token, so the upload fails and the loading closes
        assertTrue(AppHost.waitFor(() -> !loading.isShowing(), 5000));
        // The topic is never inserted, so publishing with a picture only reaches the insert after
        // a successful upload.
        assertNull(backend.lastCall("/app/topic/insert_topic.php"));
    }

    /** A tap on the first row of a list. */
    private static void tap(RecyclerView list) {
        View row = list.getChildAt(0);
        // Coordinates of the row's centre in the list's own coordinate space, which is what
        // dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart are read as a tap; idling the main looper then
        // runs any click work the list posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The device's picture gallery: one photo of 200 KB. */
    static final class Gallery extends ContentProvider {
        /**
         * The file path returned as the first column of every row this provider gives out.
         */
        private final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns; MatrixCursor.addRow throws
            // IllegalArgumentException unless that projection has exactly five columns to match
            // the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The last value is 200 * 1024 = 204800, the 200 KB size named in the class comment.
            cursor.addRow(new Object[]{path, 1700000000L, 7, null, 200 * 1024L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType, insert, delete and update do nothing here; query is the only method that
            // supplies data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
