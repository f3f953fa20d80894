/*
 * Exercises the female identity verification form and its video recorder under Robolectric against
 * a stub backend. Each test saves a prior login for user 7001, serves the identity and photo
 * replies through open, and waits for the photo grid's adapter before touching the form. The
 * rejected case checks that a served verification refills the form and is posted again, and the
 * empty case walks the submit checks in order. The recording cases register a front camera, start
 * LdpZRecordActivity from the video slot and drive its timer with the main looper.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Female identity verification (login result 7): the form, its checks, the ID photos and the 10 s video. */
@RunWith(RobolectricTestRunner.class)
public class LdpZFemaleVerifyActivityTest {

    /**
     * Used both in the identity reply and as the source the metadata retriever has a frame for, so
     * the video slot can show the served video.
     */
    private static final String VIDEO = "https://localhost/qiniu/verify.mp4";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
        // The saved login's id 7001 is the uid later expected on the upload token request.
        SignInKit.savePreviousLogin("{\"id\":7001,\"sex\":2,\"session_id\":\"s-7\"}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private LdpZFemaleVerifyActivity open(String identity, String photos) throws Exception {
        backend.reply("/app/paycall/user_identity.php", SignInKit.ok(identity));
        backend.reply("/app/user/photos.php", SignInKit.ok("{\"msg\":[" + photos + "]}"));
        LdpZFemaleVerifyActivity verify = SignInKit.open(LdpZFemaleVerifyActivity.class,
                new Intent().putExtra("isBack2Nav", true));
        // The adapter is set only after the replies are handled, so this wait keeps the form
        // checks from running ahead of them.
        assertTrue(AppHost.waitFor(() -> ((GridView) verify.findViewById(R.id.gv_photos)).getAdapter() != null, 5000));
        return verify;
    }

    @Test
    public void aRejectedVerificationIsShownAndSentAgain() throws Exception {
        // Registers a 16x16 frame at time 1000 for the video URL; without it the retriever has no
        // frame to give for the served video.
        ShadowMediaMetadataRetriever.addFrame(VIDEO, new HashMap<>(), 1000L,
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        StringBuilder photos = new StringBuilder();
        // Builds six comma-separated photo objects with ids 1 to 6; the grid then holds seven
        // cells, one more than the photos.
        for (int i = 1; i <= 6; i++) {
            photos.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"p").append(i)
                    .append("\",\"path\":\"https://localhost/qiniu/p").append(i).append(".jpg\",\"thumb\":\"https://localhost/qiniu/p")
                    .append(i).append(".jpg\",\"ctime\":\"\",\"hits\":\"0\",\"status\":\"1\"}");
        }
        // Status 2 makes the submit button read as a rejected verification to send again, and the
        // fields served here are checked in the posted form.
        LdpZFemaleVerifyActivity verify = open("{\"result\":1,\"msg\":{\"real_name\":\"林小月\","
                + "\"ID_number\":\"11010119900101123X\",\"alipay_id\":\"xiaoyue@example.com\",\"status\":2,"
                + "\"ID_photo_1\":\"https://localhost/qiniu/id1.jpg\",\"ID_photo_2\":\"https://localhost/qiniu/id2.jpg\","
                + "\"ID_photo_3\":\"https://localhost/qiniu/id3.jpg\",\"video_url\":\"" + VIDEO + "\"}}", photos.toString());
        assertEquals("林小月", ((EditText) verify.findViewById(R.id.et_name)).getText().toString());
        assertEquals("审核不通过，重新提交", ((TextView) verify.findViewById(R.id.tv_submit)).getText().toString());
        assertEquals(7, ((GridView) verify.findViewById(R.id.gv_photos)).getAdapter().getCount());
        assertTrue(AppHost.waitFor(() -> ((GridView) verify.findViewById(R.id.gv_video)).getAdapter().getCount() == 2, 5000));

        backend.reply("/app/paycall/user_identity_auth.php", SignInKit.ok("{\"result\":1}"));
        ((CheckBox) verify.findViewById(R.id.cb_statement)).setChecked(true);
        verify.findViewById(R.id.tv_submit).performClick();

        // Success leaves the form for the main screen and shows the waiting-for-review toast.
        SignInKit.started(LdpZMainActivity.class, 5000);
        assertEquals("您的资料已提交,请耐心等待审核", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = backend.lastCall("/app/paycall/user_identity_auth.php").params;
        assertEquals("林小月", sent.get("real_name"));
        assertEquals("11010119900101123X", sent.get("ID_number"));
        // The served second ID photo URL is posted back unchanged as image_url_2.
        assertEquals("https://localhost/qiniu/id2.jpg", sent.get("image_url_2"));
        assertEquals(VIDEO, sent.get("video_url"));
    }

    @Test
    public void theFormIsCheckedFieldByFieldAndTheCameraStandInHasNoPhoto() throws Exception {
        // Result 4 with no photos gives a blank form whose button reads as a first submission.
        LdpZFemaleVerifyActivity verify = open("{\"result\":4}", "");
        assertEquals("提交认证", ((TextView) verify.findViewById(R.id.tv_submit)).getText().toString());
        // The checks run in a fixed order, so each step fills one more field and expects the next
        // message: empty name, then a 10-digit ID, then a missing Alipay account, then a missing
        // front ID photo.
        assertToastAfterSubmit(verify, "姓名格式不正确");
        ((EditText) verify.findViewById(R.id.et_name)).setText("林小月");
        ((EditText) verify.findViewById(R.id.et_id_number)).setText("1101011990");
        assertToastAfterSubmit(verify, "身份证格式不正确");
        ((EditText) verify.findViewById(R.id.et_id_number)).setText("110101199001011234");
        assertToastAfterSubmit(verify, "请输入支付宝账号");
        ((EditText) verify.findViewById(R.id.et_aliplay_id)).setText("xiaoyue@example.com");
        assertToastAfterSubmit(verify, "请添加身份证正面照片");

        // No camera info is registered in this test, so the take-photo choice cannot open a
        // camera; only a toast appears and no verification is posted.
        verify.findViewById(R.id.img_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        assertTrue(AppHost.waitFor(() -> "无法打开相机".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertNull(backend.lastCall("/app/paycall/user_identity_auth.php"));
    }

    /** Opens the recording screen from the verification's video slot, with its front camera's preview up. */
    private LdpZRecordActivity openRecording() throws Exception {
        // Registers camera 1 as front-facing at 270 degrees so the recorder has a front camera to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        LdpZFemaleVerifyActivity verify = open("{\"result\":4}", "");
        GridView video = verify.findViewById(R.id.gv_video);
        // Position 0 of the video grid starts the recorder for a result; Robolectric only records
        // that start, so the intent is taken and launched by hand.
        video.performItemClick(null, 0, 0);
        Intent recordIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(LdpZRecordActivity.class.getName(), recordIntent.getComponent().getClassName());

        LdpZRecordActivity record = SignInKit.open(LdpZRecordActivity.class, recordIntent);
        SurfaceView surface = record.findViewById(R.id.sv_record);
        // The fake surface holder never creates a surface itself, so each registered callback is
        // told here, which is what lets the recorder's preview come up.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return record;
    }

    @Test
    public void theTenSecondVideoIsRecordedAndItsUploadFailureIsShown() throws Exception {
        backend.reply("/app/qiniu/upload_tokens.php", SignInKit.ok("{\"upToken\":\"i11-up-token\",\"host\":\"https://localhost/qiniu/\"}"));
        LdpZRecordActivity record = openRecording();
        record.findViewById(R.id.iv_record_control).performClick();
        // After 5.5 s the timer reads 5s and upload is still hidden; 6 s more passes 10 s, so
        // recording has ended on its own and upload shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("5s", ((TextView) record.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.GONE, record.findViewById(R.id.tv_upload).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_upload).getVisibility());

        record.findViewById(R.id.tv_upload).performClick();
        // Only an upload token is served, so the failed-to-get-video toast is expected, and the
        // token request must carry uid 7001.
        assertTrue(AppHost.waitFor(() -> "获取视频失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("7001", backend.lastCall("/app/qiniu/upload_tokens.php").params.get("uid"));
    }

    @Test
    public void aVideoStoppedBeforeTenSecondsCanBeUploaded() throws Exception {
        LdpZRecordActivity record = openRecording();
        record.findViewById(R.id.iv_record_control).performClick();
        // Stopping by hand after 3 s shows the upload button just as reaching 10 s does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.findViewById(R.id.iv_record_control).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_upload).getVisibility());
    }

    /**
     * Clicks submit and expects the given message as the latest toast, so each call checks one
     * validation step.
     */
    private static void assertToastAfterSubmit(LdpZFemaleVerifyActivity verify, String message) {
        verify.findViewById(R.id.tv_submit).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
