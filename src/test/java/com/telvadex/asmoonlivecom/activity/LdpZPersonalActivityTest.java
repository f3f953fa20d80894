/*
 * Drives editing of the user's own profile, avatar and album from the Mine tab under Robolectric,
 * against a Backend whose answers are set per path. openMine, forResult, dialog, text, find and
 * deviceStorage are package-visible static helpers. A screen started for a result is read from the
 * starting activity's shadow with forResult, built by hand, and its result fed back with
 * receiveResult. Each chain therefore runs in order: pick, crop, upload; or take, upload, reload.
 * Picture files are written where the intent's EXTRA_OUTPUT points before the result is delivered.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.UpgradeUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import standin.AppHost;
import standin.Backend;

/** My profile, signature, avatar and album, edited from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class LdpZPersonalActivityTest {

    /** The logged-in man whose profile is edited (session.php's login.msg). */
    static final String ME = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"phone\":\"13812345678\","
            + "\"is_binding\":\"1\",\"age\":\"25\",\"height\":\"175\",\"income\":\"3\",\"marry\":\"1\",\"origin_province\":\"浙江\","
            + "\"origin_city\":\"杭州\",\"signature\":\"你好呀\",\"qq\":\"\",\"qq_show\":\"0\",\"weixin\":\"yue_wx\",\"weixin_show\":\"0\","
            + "\"phone_show\":\"2\",\"head_image\":\"\",\"head_image_status\":\"0\",\"level\":2,\"is_disturb\":\"0\",\"weixinId\":\"\","
            + "\"ext\":{\"job\":\"2\",\"education\":\"4\",\"birthday\":\"1995-05-20\",\"weight\":\"65\",\"constellation\":\"金牛座\"}}";

    /**
     * Photo template: id, path number, thumb number and status, in that order.
     */
    private static final String PHOTO = "{\"id\":\"%s\",\"name\":\"p\",\"path\":\"https://localhost/p%s.jpg\","
            + "\"thumb\":\"https://localhost/t%s.jpg\",\"ctime\":\"\",\"hits\":\"0\",\"status\":\"%s\"}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs first, before the backend and the app touch storage.
        deviceStorage();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        // Repeats the reset that deviceStorage does, once the backend is closed.
        UpgradeUtilTest.freshProcess();
    }

    /** Starts the app logged in as this user (with these session "call" settings) and opens the Mine tab. */
    static LdpZMainActivity openMine(Backend backend, String user, String call) throws Exception {
        // A user JSON gets noble 1 in my_info only if it contains "noble":1; ME has none, so it
        // gets 0.
        String noble = user.contains("\"noble\":1") ? "1" : "0";
        backend.reply("/app/user/my_info.php", PurchaseTestSupport.myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\","
                + "\"head_image_status\":\"0\",\"noble\":" + noble));
        // call is wrapped in braces to form the session's call settings object, which is empty for
        // most tests; the last argument is the app config shared by these tests.
        LdpZMainActivity main = UserListHost.start(backend, user, "{" + call + "}",
                "{\"agreement_url\":\"https://localhost/agreement.html\",\"bisexual_switch\":0,\"each_gold\":1,"
                        + "\"customer_contact\":\"\",\"customer_phone\":\"\"}");
        PurchaseTestSupport.openMine(backend, main);
        return main;
    }

    /** The last screen the app started for a result from any activity, if of this class. */
    static ShadowActivity.IntentForResult forResult(Activity activity, Class<?> cls) {
        // Drains every intent started for a result and keeps the last one that matches. A null
        // class matches intents with no component, such as pick, crop and capture. Because of the
        // draining, a later call sees only starts made after this one.
        ShadowActivity.IntentForResult found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            ComponentName component = next.intent.getComponent();
            if (cls == null ? component == null : component != null && cls.getName().equals(component.getClassName())) {
                found = next;
            }
        }
        // Fails the test instead of returning null.
        assertNotNull("nothing started for a result", found);
        return found;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks the album, with these photos and this limit, and opens it from the Mine tab. */
    private LdpZAlbumActivity openAlbum(String user, int limit, String photos) throws Exception {
        LdpZMainActivity main = openMine(backend, user, "");
        // photos.php answers the album load with the given limit and photos.
        backend.reply("/app/user/photos.php", PurchaseTestSupport.ok("{\"result\":1,\"limit_count\":" + limit
                + ",\"msg\":[" + photos + "]}"));
        main.findViewById(R.id.rl_parent_photos).performClick();
        LdpZAlbumActivity album = AppHost.follow(LdpZAlbumActivity.class, 5000);
        // The grid's adapter is set once the photos reply has been applied.
        assertTrue(AppHost.waitFor(() -> ((GridView) album.findViewById(R.id.grid_view_album)).getAdapter() != null, 5000));
        return album;
    }

    @Test
    public void theProfileAndSignatureAreEditedAndSent() throws Exception {
        LdpZMainActivity main = openMine(backend, ME, "");
        assertTrue(AppHost.visibleTexts(main).contains("ID:1001"));
        main.findViewById(R.id.rl_parent_info).performClick();
        LdpZPersonalActivity personal = AppHost.follow(LdpZPersonalActivity.class, 5000);
        // Values from ME appear formatted: income 3 as 5000-8000元, weight 65 as 65kg, height 175
        // as 175cm.
        assertTrue(AppHost.visibleTexts(personal).containsAll(java.util.Arrays.asList("阿月", "浙江|杭州", "5000-8000元",
                "yue_wx", "本科", "IT/互联网", "1995-05-20", "你好呀", "65kg", "175cm")));

        // Nickname: an empty one is refused with the dialog's own message.
        personal.findViewById(R.id.rl_info_nick).performClick();
        Dialog nick = dialog();
        ((EditText) nick.findViewById(R.id.edt_nick)).setText("");
        nick.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.edt_nick)).setText("月亮");
        nick.findViewById(R.id.dialog_confirm).performClick();
        // Income, then the city (same province), the WeChat contact kept secret, and the birthday.
        personal.findViewById(R.id.rl_info_income).performClick();
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(4);
        // Picker value 4 shows 12000-20000元 and is sent as income 5, one above the picker value.
        dialog().findViewById(R.id.dialog_confirm).performClick();
        personal.findViewById(R.id.rl_living_place).performClick();
        NumberPicker city = dialog().findViewById(R.id.picker_city);
        // The city picker opens on the current city, 杭州; value 1 moves to 宁波 in the same province.
        assertEquals("杭州", city.getDisplayedValues()[city.getValue()]);
        city.setValue(1);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        personal.findViewById(R.id.rl_weixin).performClick();
        Dialog contact = dialog();
        assertEquals("yue_wx", ((EditText) contact.findViewById(R.id.edt_contact)).getText().toString());
        ((EditText) contact.findViewById(R.id.edt_contact)).setText("moon_wx");
        // radio_close hides the contact: it shows as 保密 and is sent as weixin_show 2.
        contact.findViewById(R.id.radio_close).performClick();
        contact.findViewById(R.id.dialog_confirm).performClick();
        personal.findViewById(R.id.rl_details_birthday).performClick();
        DatePicker date = find(dialog().getWindow().getDecorView(), DatePicker.class);
        // Month 6 is July because DatePicker months start at 0, giving 1996-07-08.
        date.updateDate(1996, 6, 8);
        UserListHost.click(personal, "确定");
        assertTrue(AppHost.visibleTexts(personal).containsAll(java.util.Arrays.asList("月亮", "浙江|宁波", "12000-20000元",
                "moon_wx", "保密", "1996-07-08")));

        // The signature page saves its own text and hands it back.
        personal.findViewById(R.id.tv_signature).performClick();
        Intent signIntent = forResult(personal, LdpZSignatureActivity.class).intent;
        LdpZSignatureActivity sign = Robolectric.buildActivity(LdpZSignatureActivity.class, signIntent).setup().get();
        // The counter shows the characters left: 50 minus 3 for 你好呀 gives 47, and 50 minus 6 for
        // 今天也要开心 gives 44.
        assertEquals("47", text(sign, R.id.tv_sign_content_num));
        ((EditText) sign.findViewById(R.id.editTxt_sign_content)).setText("今天也要开心");
        assertEquals("44", text(sign, R.id.tv_sign_content_num));
        // The save reply returns the user with the new signature.
        backend.reply("/app/user/signature_edit.php", PurchaseTestSupport.ok("{\"result\":1,\"msg\":"
                + ME.replace("你好呀", "今天也要开心") + "}"));
        sign.findViewById(R.id.tv_top_right).performClick();
        assertTrue(AppHost.waitFor(sign::isFinishing, 5000));
        assertEquals("今天也要开心", backend.lastCall("/app/user/signature_edit.php").params.get("signature"));
        // Hands the signature page's result back to the profile, which fills tv_signature from it.
        shadowOf(personal).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals("今天也要开心", text(personal, R.id.tv_signature));

        // Every field edited above goes into edit_info.php; height 175 and education 4 are ME's
        // unchanged values, sent along with them.
        backend.reply("/app/user/edit_info.php", PurchaseTestSupport.ok("{\"result\":1,\"msg\":" + ME.replace("阿月", "月亮") + "}"));
        personal.findViewById(R.id.header_tv_confirm).performClick();
        // Saving finishes the page once edit_info.php has answered.
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/user/edit_info.php") != null && personal.isFinishing(), 5000));
        Map<String, String> sent = backend.lastCall("/app/user/edit_info.php").params;
        assertEquals("月亮", sent.get("nickname"));
        assertEquals("浙江", sent.get("origin_province"));
        assertEquals("宁波", sent.get("origin_city"));
        assertEquals("5", sent.get("income"));
        assertEquals("moon_wx", sent.get("weixin"));
        assertEquals("2", sent.get("weixin_show"));
        assertEquals("1996-07-08", sent.get("birthday"));
        assertEquals("175", sent.get("height"));
        assertEquals("4", sent.get("education"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAvatarIsCroppedUploadedAndShownAsUnderReview() throws Exception {
        LdpZMainActivity main = openMine(backend, ME, "");
        // Started before the pick so the upload has a server to reach; shut down at the end of the
        // test.
        MockWebServer cloud = ChatSession.serveUploads(backend);
        main.findViewById(R.id.img_personal_user_photo).performClick();
        dialog().findViewById(R.id.tv_pick_photo).performClick();
        AppHost.run(300);
        // Implicit intents have no component, so null is passed to match them.
        Intent pick = forResult(main, null).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = forResult(main, null).intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for an output 300 pixels wide.
        assertEquals(300, crop.getIntExtra("outputX", 0));
        // The crop app writes its square where the app asked.
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // head_image_status 1 in the reply turns the Mine tab's avatar status to 审核中.
        backend.reply("/app/user/upload.php", PurchaseTestSupport.ok("{\"result\":1,\"msg\":{\"head_image_new\":\"\",\"head_image_status\":\"1\"}}"));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

        assertTrue(AppHost.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        String url = backend.lastCall("/app/user/upload.php").params.get("image_url");
        // replaceAll(".*_", "") removes everything up to the last underscore, leaving the name's
        // tail. The URL must end with _images_1001_ followed by that tail, so the user id sits
        // just before it.
        assertTrue(url, url.startsWith("https://cdn.localhost/headImg_") && url.endsWith("_images_1001_" + url.replaceAll(".*_", "")));
        assertEquals("审核中", ((TextView) main.findViewById(R.id.tv_avatar_status)).getText().toString());
        // The token request carries the user's id as uid.
        assertEquals("1001", backend.lastCall("/app/qiniu/upload_tokens.php").params.get("uid"));
        cloud.shutdown();
    }

    @Test
    public void anAlbumPhotoIsTakenUploadedAndDeletedInTheGallery() throws Exception {
        // Limit 8 with photos 11 and 12; the grid has 3 cells because an add cell at position 0
        // comes before the photos.
        LdpZAlbumActivity album = openAlbum(ME, 8, String.format(PHOTO, "11", "1", "1", "3") + "," + String.format(PHOTO, "12", "2", "2", "2"));
        GridView grid = album.findViewById(R.id.grid_view_album);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(album).containsAll(java.util.Arrays.asList("我的相册", "审核不通过")));
        // Opening the album calls photos.php with action view.
        assertEquals("view", backend.lastCall("/app/user/photos.php").params.get("action"));

        MockWebServer cloud = ChatSession.serveUploads(backend);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Position 0 is the add cell, which offers taking a photo.
        grid.performItemClick(null, 0, 0);
        dialog().findViewById(R.id.tv_take_photo).performClick();
        AppHost.run(300);
        Intent shot = forResult(album, null).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // ChatSession.fileOf turns the output Uri into the file the picture is written to.
        writePicture(ChatSession.fileOf(album, shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The insert reply returns the new photo 13, which becomes the fourth cell.
        backend.reply("/app/user/photos.php", PurchaseTestSupport.ok("{\"result\":1,\"msg\":{\"id\":\"13\","
                + "\"thumb\":\"https://localhost/t3.jpg\",\"path\":\"https://localhost/p3.jpg\"}}"));
        shadowOf(album).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 4, 8000));
        Map<String, String> insert = backend.lastCall("/app/user/photos.php").params;
        assertEquals("insert", insert.get("action"));
        assertTrue(insert.get("image_url"), insert.get("image_url").startsWith("https://cdn.localhost/photos_"));
        cloud.shutdown();

        // The first of the earlier photos (now third in the grid) is opened and deleted.
        grid.performItemClick(null, 2, 0);
        // After the insert the grid holds the add cell, 13, 11 and 12. Position 2 is therefore
        // photo 11, the second of three photos, hence 相册 2/3.
        Intent open = forResult(album, LdpZGalleryActivity.class).intent;
        LdpZGalleryActivity gallery = Robolectric.buildActivity(LdpZGalleryActivity.class, open).setup().get();
        assertEquals("相册 2/3", text(gallery, R.id.header_tv_title));
        backend.reply("/app/user/photos.php", PurchaseTestSupport.ok("{\"result\":1}"));
        // The delete is confirmed with 确定; photos.php then gets action delete with id 11, and the
        // title drops to 2/2.
        gallery.findViewById(R.id.header_tv_confirm).performClick();
        UserListHost.click(gallery, "确定");
        assertTrue(AppHost.waitFor(() -> "相册 2/2".equals(text(gallery, R.id.header_tv_title)), 5000));
        assertEquals("delete", backend.lastCall("/app/user/photos.php").params.get("action"));
        assertEquals("11", backend.lastCall("/app/user/photos.php").params.get("id"));
        // Back on the album, it asks for the photos again.
        gallery.findViewById(R.id.header_img_btn_back).performClick();
        // Feeding the gallery's result back makes the album reload with action view.
        shadowOf(album).receiveResult(open, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertTrue(AppHost.waitFor(() -> "view".equals(backend.lastCall("/app/user/photos.php").params.get("action")), 5000));
    }

    @Test
    public void theProfileRulesAnswerWithTheAppsOwnMessages() throws Exception {
        // A crop that brought back no picture: the upload fails with the app's message.
        LdpZMainActivity main = openMine(backend, ME, "\"call_force_vip\":1");
        backend.reply("/app/qiniu/upload_tokens.php", PurchaseTestSupport.ok("{\"upToken\":\"t-1\",\"host\":\"https://localhost/\"}"));
        main.findViewById(R.id.img_personal_user_photo).performClick();
        dialog().findViewById(R.id.tv_pick_photo).performClick();
        AppHost.run(300);
        Intent pick = forResult(main, null).intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        // The crop result arrives without any file written, so the upload fails and upload.php is
        // never called.
        shadowOf(main).receiveResult(forResult(main, null).intent, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> "获取图片失败,请重试".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertNull(backend.lastCall("/app/user/upload.php"));

        // With the forced-VIP setting a man without VIP gets the VIP prompt instead of the contact editor.
        main.findViewById(R.id.rl_parent_info).performClick();
        LdpZPersonalActivity personal = AppHost.follow(LdpZPersonalActivity.class, 5000);
        // This man has no noble, so the forced-VIP setting shows the recharge prompt.
        personal.findViewById(R.id.rl_weixin).performClick();
        assertTrue(AppHost.waitFor(() -> PurchaseTestSupport.dialog(personal, RechargeDialogFragment.class) != null, 3000));
        assertTrue(AppHost.visibleTexts(personal).contains(personal.getString(R.string.input_need_vip)));
        // Sex cannot be changed: tapping it only shows a toast.
        personal.findViewById(R.id.rl_info_sex).performClick();
        assertEquals("性别无法修改", ShadowToast.getTextOfLatestToast());

        // A refused save shows the server's reason and the page stays; leaving unsaved asks first.
        personal.findViewById(R.id.rl_info_nick).performClick();
        ((EditText) dialog().findViewById(R.id.edt_nick)).setText("月亮");
        dialog().findViewById(R.id.dialog_confirm).performClick();
        // code 400 with a desc is shown as a toast, and the page is not finished.
        backend.reply("/app/user/edit_info.php", "{\"code\":400,\"desc\":\"昵称含有敏感词\"}");
        personal.findViewById(R.id.header_tv_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> "昵称含有敏感词".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(personal.isFinishing());
        // Going back with unsaved edits shows the confirm dialog; only 确认离开 finishes the page.
        personal.findViewById(R.id.header_img_btn_back).performClick();
        assertTrue(AppHost.visibleTexts(personal).contains("您编辑的资料还没有保存，确认要离开编辑资料吗？"));
        assertFalse(personal.isFinishing());
        UserListHost.click(personal, "确认离开");
        assertTrue(personal.isFinishing());
    }

    @Test
    public void theAlbumLimitAndAWomansReviewedPhotosStopUploadAndDelete() throws Exception {
        // The same user as a woman, with sex 2.
        String woman = ME.replace("\"sex\":1", "\"sex\":2");
        // Limit 2 with two photos already present: the add cell at position 0 only shows a toast.
        LdpZAlbumActivity album = openAlbum(woman, 2, String.format(PHOTO, "11", "1", "1", "3") + "," + String.format(PHOTO, "12", "2", "2", "3"));
        GridView grid = album.findViewById(R.id.grid_view_album);
        grid.performItemClick(null, 0, 0);
        assertEquals("您上传的图片数量已到上限", ShadowToast.getTextOfLatestToast());
        // Position 1 is photo 11.
        grid.performItemClick(null, 1, 0);
        LdpZGalleryActivity gallery = Robolectric.buildActivity(LdpZGalleryActivity.class,
                forResult(album, LdpZGalleryActivity.class).intent).setup().get();
        gallery.findViewById(R.id.header_tv_confirm).performClick();
        // The delete is refused in the app before any request: the last photos.php call is still
        // the view.
        assertEquals("删除失败，通过审核的图片不能少于6张", ShadowToast.getTextOfLatestToast());
        AppHost.run(300);
        assertEquals("view", backend.lastCall("/app/user/photos.php").params.get("action"));
    }

    /**
     * A device's storage as on a phone: the public Pictures folder lies in the external storage (Robolectric puts
     * them apart), and FileProvider's roots are read afresh, as a new process reads them.
     */
    static void deviceStorage() throws Exception {
        // External storage has to report mounted for the app to write pictures there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        UpgradeUtilTest.freshProcess();
    }

    private static void writePicture(File file) throws Exception {
        // Creates the folder the output path names, which may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40x40 JPEG gives the upload a real image file to read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Depth-first search: the root is checked first, then each child in order; returns null if
     * none is found.
     */
    static <T extends View> T find(View view, Class<T> cls) {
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
