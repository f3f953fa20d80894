/*
 * Covers the profile form reached after a first phone login, with SignInKit supplying the backend,
 * screens and answers. setUp suggests a nickname, province and city through nickname.php and waits
 * until the city shows, so every test starts from a filled form. One test registers, then checks
 * each register.php field and the saved login. One follows a camera shot into the upload step. One
 * covers the warning shown to women and a refused registration that can be sent again.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.dialog.RegisterWarningDialog;
import com.telvadex.asmoonlivecom.util.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Complete the profile after a first phone login (login result 6): nickname, birthday, avatar, register.php. */
@RunWith(RobolectricTestRunner.class)
public class LdpZPerfectInformationActivityTest {

    private Backend backend;
    private LdpZPerfectInformationActivity form;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
        // The suggestion fills both the nickname box and the city field, which is shown as
        // province|city.
        backend.reply("/app/user/nickname.php", SignInKit.ok("{\"result\":1,\"msg\":{\"nickname\":\"月下小舟\",\"province\":\"广东\",\"city\":\"深圳\"}}"));
        // Login result 6 opens it with the phone that was typed (LdpZPerfectInformationActivity.start).
        form = SignInKit.open(LdpZPerfectInformationActivity.class,
                new Intent().putExtra("phone", "13800000006"));
        // A non-empty tv_city shows that the suggestion reply has been applied.
        assertTrue(AppHost.waitFor(() -> ((TextView) form.findViewById(R.id.tv_city)).length() > 0, 5000));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theUserTakesTheSuggestedNameSetsABirthdayAndRegisters() throws Exception {
        assertEquals("月下小舟", ((EditText) form.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("广东|深圳", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());

        form.findViewById(R.id.rl_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup pickerView = (ViewGroup) picker.findViewById(android.R.id.content);
        // DatePicker months start at 0, so month 4 is May and the field reads 1995-05-20.
        find(pickerView, DatePicker.class).updateDate(1995, 4, 20);
        // The confirm button is found by its 确定 text inside the picker dialog's content.
        SignInKit.findText(pickerView, "确定").performClick();
        assertEquals("1995-05-20", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());

        backend.reply("/app/user/timestamp.php", SignInKit.ok("{\"timestamp\":1700000100}"));
        backend.reply("/app/user/register.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":4001,\"password\":\"pw-4\",\"session_id\":\"s-4\"}}"));
        // session.php logs in the new id 4001, so after registering, the app user is 4001.
        backend.reply("/app/user/session.php", SignInKit.session(1, "{\"id\":4001,\"sex\":1,\"session_id\":\"s-4\"}"));
        form.findViewById(R.id.btn_submit).performClick();

        assertTrue(SignInKit.started(LdpZSelectLabelActivity.class, 5000).getBooleanExtra("isBack2Nav", false));
        Map<String, String> sent = backend.lastCall("/app/user/register.php").params;
        assertEquals("月下小舟", sent.get("nickname"));
        assertEquals("1995-05-20", sent.get("birthday"));
        assertEquals("13800000006", sent.get("phone"));
        assertEquals("广东", sent.get("province"));
        assertEquals("深圳", sent.get("city"));
        assertEquals("1700000100", sent.get("timestamp"));
        // The signature is the MD5 of the timestamp fetched just before; SignInKit.md5 computes
        // the expected value.
        assertEquals(SignInKit.md5("1700000100"), sent.get("signature"));
        assertEquals(4001, AppUser.getInstance().getUser().getId());
        // The typed phone is kept under login_phone in the app settings.
        assertEquals("13800000006", AppUser.getInstance().getSettings().getString("login_phone", ""));
    }

    @Test
    public void aPhotoFromTheCameraGoesToTheUploadAndItsFailureIsShown() throws Exception {
        // Robolectric resolves no camera unless one is registered; this entry lets the capture
        // intent be started.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The token request is answered so the upload step can begin; the test expects the failure
        // toast that follows.
        backend.reply("/app/qiniu/upload_tokens.php", SignInKit.ok("{\"upToken\":\"i11-up-token\",\"host\":\"https://localhost/qiniu/\"}"));

        form.findViewById(R.id.iv_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        AppHost.run(300);
        Intent shot = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera app writes its picture where the app asked.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The first segment of the output Uri names the root for the app's external files dir; the
        // rest of its path is the file under that dir.
        assertEquals("external_files", output.getPathSegments().get(0));
        File picture = new File(form.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        // A 40x40 JPEG is written there, as the camera would write it, before the result is
        // delivered.
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);

        assertTrue(AppHost.waitFor(() -> "获取图片失败,请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Map<String, String> token = backend.lastCall("/app/qiniu/upload_tokens.php").params;
        // from 1 is what this form sends with its token request.
        assertEquals("1", token.get("from"));
    }

    @Test
    public void aWomanIsWarnedAndARefusedRegistrationCanBeSentAgain() throws Exception {
        // Choosing female shows the RegisterWarningDialog; its no button puts the choice back on
        // male.
        form.findViewById(R.id.rb_female).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof RegisterWarningDialog && warning.isShowing());
        warning.findViewById(R.id.tv_no).performClick();
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rb_male)).isChecked());

        backend.reply("/app/user/timestamp.php", SignInKit.ok("{\"timestamp\":1700000200}"));
        // register.php refuses with code 400 and a desc, which the app shows as a toast.
        backend.reply("/app/user/register.php", SignInKit.refused(400, "该昵称已被使用"));
        View submit = form.findViewById(R.id.btn_submit);
        submit.performClick();
        // The button is disabled while the request runs and enabled again after the refusal, so
        // the registration can be resent.
        assertFalse(submit.isEnabled());
        assertTrue(AppHost.waitFor(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(submit.isEnabled());
        // sex 1 is sent because the warning put the choice back on male.
        assertEquals("1", backend.lastCall("/app/user/register.php").params.get("sex"));
    }

    /**
     * Depth-first search that returns the first view of the class, checking the root itself first;
     * returns null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
