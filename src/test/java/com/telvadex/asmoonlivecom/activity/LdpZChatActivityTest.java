/*
 * Drives the chat screen through Robolectric against a stub backend. `ChatSession` starts the main
 * screen as a man or woman with a given id and opens a chat from the mailbox. `backend.reply`
 * queues the HTTP answer for a path, and `backend.send` pushes a socket frame to the app as if
 * another user acted. Tests then check the chat's message list, the parameters of the last call to
 * a path, toasts, dialogs and unread counts. The private helpers type and send text, ask for a
 * gift through the input dialog, and wait for a dialog fragment to get its view.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.opensource.svgaplayer.SVGADrawable;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.fragment.GiftOrNobleDialogFragment;
import com.telvadex.asmoonlivecom.fragment.RechargeCoinDialogFragment;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.ShadowMicrophone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockWebServer;

import standin.AppHost;
import standin.Backend;

/** Chatting with a user (text, templates, voice, pictures, gifts, the matchmaker). */
@RunWith(RobolectricTestRunner.class)
public class LdpZChatActivityTest {

    /**
     * Recreated before each test and closed after it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears any session left by an earlier test, so chat targets and unread counts start
        // empty. `tearDown` clears it again after the backend work.
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    @Test
    public void aTextIsSentAndShownWithTheNewBalance() throws Exception {
        // The reply carries `chat_coin` 7, which the screen is expected to show as the new coin
        // balance.
        backend.reply("/app/mailbox/send_message.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,"
                + "\"msg\":{\"gift_count\":490,\"chat_key\":0,\"chat_coin\":7}}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1101));
        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, 2002, "小美");
        ((EditText) chat.findViewById(R.id.et_chat_act_edit_msg)).setText("今晚有空吗");
        chat.findViewById(R.id.btn_chat_msg_send).performClick();
        // The chat opens with one entry, so a size of 2 means the sent text was appended at index
        // 1.
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 5000));
        ChatMessage sent = chat.chatUser.mMsgList.get(1);
        assertEquals("今晚有空吗", sent.mContent);
        assertTrue(sent.mIsMine);
        Backend.Call call = backend.lastCall("/app/mailbox/send_message.php");
        assertEquals("2002", call.params.get("user_id"));
        assertEquals("今晚有空吗", call.params.get("content"));
        // The coin label reflects the `chat_coin` value from the send reply, not a value from
        // before sending.
        assertEquals("聊币：7", ((TextView) chat.findViewById(R.id.tv_chat_coin_num)).getText().toString());
    }

    @Test
    public void aTemplateIsSentToTheUserAndTheHelper() throws Exception {
        // The templates arrive as a JSON array encoded inside the `msg` string, so it is escaped
        // twice; the second template's content is the one later tapped.
        backend.reply("/app/mailbox/user_chat_templates.php", "{\"code\":200,\"data\":{\"result\":1,"
                + "\"msg\":\"[{\\\"content\\\":\\\"在吗\\\"},{\\\"content\\\":\\\"晚上好\\\"}]\"}}");
        backend.reply("/app/mailbox/send_message.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":500}}}");
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.man(1102)), backend, 2002, "小美");
        // Shows the second template once the list has loaded.
        TextView second = chat.findViewById(R.id.tv_model_text2);
        assertTrue(AppHost.waitFor(() -> "晚上好".equals(second.getText().toString()), 5000));
        second.performClick();
        // Tapping a template both reports it to `help.php` and sends it as a message, so the wait
        // covers both. The failure message prints the list size and all calls.
        boolean sent = AppHost.waitFor(() -> backend.lastCall("/app/mailbox/help.php") != null
                && chat.chatUser.mMsgList.size() == 2, 5000);
        assertTrue(chat.chatUser.mMsgList.size() + " " + backend.calls(), sent);
        assertEquals("晚上好", backend.lastCall("/app/mailbox/help.php").params.get("msg"));
        assertEquals("晚上好", backend.lastCall("/app/mailbox/send_message.php").params.get("content"));
        assertEquals("晚上好", chat.chatUser.mMsgList.get(1).mContent);
    }

    @Test
    public void anEmptyTextIsRefusedAndTheServerRefusalsOfferCoinsOrAFirstGift() throws Exception {
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.man(1103)), backend, 2002, "小美");
        EditText input = chat.findViewById(R.id.et_chat_act_edit_msg);
        // Whitespace-only input counts as empty. The toast is checked without waiting, so the
        // refusal happens at once and without a request.
        input.setText("  ");
        chat.findViewById(R.id.btn_chat_msg_send).performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        // Out of chat coins: the coin recharge dialog leads to the chat coin page.
        backend.reply("/app/mailbox/send_message.php", "{\"code\":400,\"desc\":\"聊币不足\",\"data\":\"chat_coin_not_enough\"}");
        send(chat, "在吗");
        RechargeCoinDialogFragment coins = (RechargeCoinDialogFragment) waitForDialog(chat, RechargeCoinDialogFragment.class);
        coins.getView().findViewById(R.id.tv_charge).performClick();
        // The dialog's charge button should start the chat coin recharge screen within 3000 ms.
        assertNotNull(AppHost.follow(LdpZRechargeChatCoinActivity.class, 3000));
        // A first gift is asked for: the gift-or-noble dialog offers the session's first gift, and sending it asks
        // send_gift.php for that gift.
        backend.reply("/app/mailbox/send_message.php", "{\"code\":400,\"desc\":\"先送个礼物吧\",\"data\":\"force_gift\"}");
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        send(chat, "在吗");
        GiftOrNobleDialogFragment giftOrNoble = (GiftOrNobleDialogFragment) waitForDialog(chat, GiftOrNobleDialogFragment.class);
        assertEquals("先送个礼物吧", ((TextView) giftOrNoble.getView().findViewById(R.id.tv_content)).getText().toString());
        // Cancelling that dialog leads on to a first-gift dialog; running 200 ms lets it appear
        // before it is read.
        giftOrNoble.getView().findViewById(R.id.tv_cancel).performClick();
        AppHost.run(200);
        Dialog firstGift = ShadowDialog.getLatestDialog();
        assertEquals("玫瑰", ((TextView) firstGift.findViewById(R.id.tv_gift_name)).getText().toString());
        firstGift.findViewById(R.id.tv_yes).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/send_gift.php") != null, 5000));
        // The offered first gift is expected to be sent with gid 5 to the chat partner 2002.
        assertEquals("5", backend.lastCall("/app/paycall/send_gift.php").params.get("gid"));
        assertEquals("2002", backend.lastCall("/app/paycall/send_gift.php").params.get("user_id"));
    }

    @Test
    public void aWomanAsksForAGiftWithHerOwnWords() throws Exception {
        // A single gift, id 7 priced 10, so the gift panel has exactly one choice for the demand.
        backend.reply("/app/paycall/gift_list.php", "{\"code\":200,\"data\":{\"result\":1,"
                + "\"msg\":[{\"id\":7,\"name\":\"玫瑰\",\"price\":10,\"img\":\"\"}]}}");
        // The first demand is refused so the test can check that the `desc` reaches a toast
        // unchanged.
        backend.reply("/app/earn/demand_gift.php", "{\"code\":400,\"desc\":\"今天索要次数已用完\"}");
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.woman(1104)), backend, 3003, "大伟");
        chat.findViewById(R.id.iv_present).performClick();
        // Waits until the gift panel is visible and has a page holding the gift.
        assertTrue(AppHost.waitFor(() -> chat.findViewById(R.id.panel).getVisibility() == View.VISIBLE
                && LdpZMyBackPackActivityTest.page(chat.findViewById(R.id.panel), "玫瑰") != null, 5000));
        // The server's refusal is shown as it says.
        askWith(chat, "送我一朵花吧");
        assertTrue(AppHost.waitFor(() -> "今天索要次数已用完".equals(ShadowToast.getTextOfLatestToast()), 5000));
        backend.reply("/app/earn/demand_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        // The same demand again, now answered with success, should add a message to the chat.
        askWith(chat, "送我一朵花吧");
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 5000));
        Backend.Call call = backend.lastCall("/app/earn/demand_gift.php");
        assertEquals("3003", call.params.get("user_id"));
        assertEquals("7", call.params.get("gid"));
        assertEquals("送我一朵花吧", call.params.get("content"));
        ChatMessage asked = chat.chatUser.mMsgList.get(1);
        // A gift demand is stored with content type 7, the same type the next test receives over
        // the socket. Its content holds both the words and the gift name.
        assertEquals(7, asked.mContentType);
        assertTrue(asked.mContent.contains("送我一朵花吧") && asked.mContent.contains("玫瑰"));
    }

    @Test
    public void aManSendsTheGiftAWomanAskedForFromHerMessage() throws Exception {
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.man(1109)), backend, 2002, "小美");
        // Incoming `user_conn` frame from the partner with content type 7. Its content is a JSON
        // string holding a tip, a count of 2 and gift id 7, so it is escaped twice.
        backend.send("{\"event\":\"user_conn\",\"msg\":{\"content_type\":7,\"ctime\":1700000100,\"content\":"
                + "\"{\\\"tip\\\":\\\"哥哥送我一朵花\\\",\\\"count\\\":2,\\\"id\\\":7,\\\"img\\\":\\\"\\\","
                + "\\\"price\\\":10,\\\"name\\\":\\\"玫瑰\\\"}\","
                + "\"user_info\":{\"id\":2002,\"nickname\":\"小美\",\"head_image\":\"\"}}}");
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 5000));
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.ptr_chat_list)).getRefreshableView();
        View asked = ChatSession.rowShowing(list, "哥哥送我一朵花");
        assertEquals("哥哥送我一朵花", ((TextView) asked.findViewById(R.id.tv_chat_item_present_left_tip)).getText().toString());
        // The count 2 from the frame is shown as the quantity label next to the gift.
        assertEquals("x2", ((TextView) asked.findViewById(R.id.tv_chat_item_present_left_number)).getText().toString());
        asked.findViewById(R.id.tv_chat_item_present_left_send).performClick();
        // The send button on the demand row opens a confirm dialog; confirming it sends the gift.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 3, 5000));
        Backend.Call sent = backend.lastCall("/app/paycall/send_gift.php");
        assertEquals("7", sent.params.get("gid"));
        // The gift is sent with the demanded quantity, 2, not a default of one.
        assertEquals("2", sent.params.get("num"));
        // Sending marks the demand message at index 1 as read.
        assertEquals(1, chat.chatUser.mMsgList.get(1).mIsRead);
        // The sent gift is appended at index 2 with content starting with the gift name, `x`, the
        // count and the `<nu>` marker.
        assertTrue(chat.chatUser.mMsgList.get(2).mContent.startsWith("玫瑰x2<nu>"));
    }

    @Test
    public void aPhotoMessageWithoutPhotosIsShownAsNoPhotos() throws Exception {
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.man(1112)), backend, 2002, "小美");
        // A content type 10 frame whose content has only `pid` and no photos.
        backend.send("{\"event\":\"user_conn\",\"msg\":{\"content_type\":10,\"ctime\":1700000100,\"content\":\"{\\\"pid\\\":5}\","
                + "\"user_info\":{\"id\":2002,\"nickname\":\"小美\",\"head_image\":\"\"}}}");
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 5000));
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.ptr_chat_list)).getRefreshableView();
        // With no photos the row still appears and shows a count of zero.
        View photo = ChatSession.rowShowing(list, "共0张照片");
        assertTrue(photo.findViewById(R.id.tv_chat_item_photo_left).isShown());
    }

    @Test
    public void theMatchmakerGreetsOnceAndAnswersWhatTheUserWrites() throws Exception {
        // The first reply is the matchmaker's greeting, with a `msg_version` field.
        backend.reply("/app/mailbox/help.php", "{\"code\":200,\"data\":{\"msg_version\":3,\"message\":\"我是你的匹配小助手\"}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1105));
        // The matchmaker is opened as target -1, not a real user id.
        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, -1, "匹配小助手");
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 5000));
        // Opening the matchmaker requests the greeting with type 1; a user-written question later
        // uses type 2.
        assertEquals("1", backend.lastCall("/app/mailbox/help.php").params.get("type"));
        assertEquals("我是你的匹配小助手", chat.chatUser.mMsgList.get(1).mContent);
        backend.reply("/app/mailbox/help.php", "{\"code\":200,\"data\":{\"message\":\"帮你找到了三位在线的女生\"}}");
        send(chat, "帮我找个人聊天");
        // Size 4 means both the user's text and the matchmaker's answer were appended after the
        // greeting.
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 4, 5000));
        assertEquals("2", backend.lastCall("/app/mailbox/help.php").params.get("type"));
        assertEquals("帮我找个人聊天", backend.lastCall("/app/mailbox/help.php").params.get("msg"));
        assertEquals("帮你找到了三位在线的女生", chat.chatUser.mMsgList.get(3).mContent);
        // The open chat's target must be the same object the chat manager keeps as its matchmaker.
        assertTrue(chat.chatUser == main.getChatManager().getMatchmaker());
    }

    @Test
    public void aMessageArrivingInTheOpenChatIsShownAndNotCountedUnread() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1106));
        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, 2002, "小美");
        // A text frame from the partner of the open chat.
        backend.send(ChatSession.chatFrame(2002, "小美", "我刚下班"));
        assertTrue(AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 5000));
        assertEquals("我刚下班", chat.chatUser.mMsgList.get(1).mContent);
        // Runs 300 ms more so any unread counting has a chance to happen before the count is
        // checked to be zero.
        AppHost.run(300);
        assertEquals(0, main.getChatManager().getChatTarget(2002).mUnreadNum);
        // The mailbox badge on the main screen stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_mail_unread_num).getVisibility());
    }

    @Test
    public void aGiftFromThePartnerPlaysItsEffectAndOneFromSomeoneElseDoesNot() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.woman(1111));
        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, 3003, "大伟");
        // View that should receive the animated gift effect.
        ImageView effect = chat.findViewById(R.id.svga_super_gift);
        // A gift from a user other than the open chat's partner.
        backend.send(ChatSession.giftFrame(3004, "阿强", 0));
        // Waiting for the manager to know user 3004 proves the frame was handled, so the empty
        // effect below is a real result and not a race.
        assertTrue(AppHost.waitFor(() -> main.getChatManager().getChatTarget(3004) != null, 5000));
        AppHost.run(300);
        assertNull(effect.getDrawable());
        backend.send(ChatSession.giftFrame(3003, "大伟", 0));
        // A gift from the partner sets an SVGA drawable on the effect view.
        assertTrue(AppHost.waitFor(() -> effect.getDrawable() instanceof SVGADrawable, 5000));
        // Only the partner's gift lands in this chat's list, at index 1.
        assertEquals("棉花糖x2<nu>", chat.chatUser.mMsgList.get(1).mContent);
    }

    @Test
    public void aMessageFromSomeoneElseShowsABannerThatOpensTheirChat() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1110));
        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, 2002, "小美");
        // A message from a third user while another chat is open.
        backend.send(ChatSession.chatFrame(2003, "小兰", "周末有空吗"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(chat).contains("周末有空吗"), 5000));
        assertTrue(AppHost.visibleTexts(chat).contains("小兰"));
        // It is counted unread for its sender, and a banner shows the sender's name and text.
        assertEquals(1, main.getChatManager().getChatTarget(2003).mUnreadNum);
        ViewGroup content = chat.findViewById(android.R.id.content);
        // The banner is taken as the last child added to the activity's content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        LdpZChatActivity other = AppHost.follow(LdpZChatActivity.class, 3000);
        assertTrue(other.isCurrTarget(2003));
        // Opening that chat from the banner clears the sender's unread count and hides the mailbox
        // badge.
        assertEquals(0, main.getChatManager().getChatTarget(2003).mUnreadNum);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_mail_unread_num).getVisibility());
    }

    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void aVoiceMessageIsRecordedUploadedAndSent() throws Exception {
        // Stands in for the upload service, so the recorded file's URL can be checked; it is shut
        // down once the wait ends.
        MockWebServer cloud = ChatSession.serveUploads(backend);
        backend.reply("/app/mailbox/send_file_msg.php", "{\"code\":200,\"data\":{\"result\":1,"
                + "\"msg\":{\"gift_count\":480,\"chat_key\":0,\"chat_coin\":3}}}");
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.man(1107)), backend, 2002, "小美");
        // Switching to voice input makes the hold-to-record button visible.
        chat.findViewById(R.id.btn_talk_msg).performClick();
        View record = chat.findViewById(R.id.btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Press at time 0, advance 1300 ms, release at 1300: about 1.3 s of recording, so the
        // voice length should be at least 1.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.run(1300);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 10, 10, 0));
        boolean sent = AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 8000);
        cloud.shutdown();
        assertTrue(backend.calls().toString(), sent);
        Backend.Call call = backend.lastCall("/app/mailbox/send_file_msg.php");
        // Content type 2 is sent for voice, and the file URL comes from the upload step.
        assertEquals("2", call.params.get("content_type"));
        assertEquals("2002", call.params.get("user_id"));
        assertTrue(call.params.get("file_url").startsWith("https://cdn.localhost/chat_"));
        ChatMessage voice = chat.chatUser.mMsgList.get(1);
        assertTrue(voice.isVoice());
        assertTrue(voice.mVoiceTime >= 1);
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndSent() throws Exception {
        MockWebServer cloud = ChatSession.serveUploads(backend);
        backend.reply("/app/mailbox/send_file_msg.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":470}}}");
        LdpZChatActivity chat = ChatSession.openChatFromMail(ChatSession.start(backend, ChatSession.man(1108)), backend, 2002, "小美");
        // Registers an activity for the capture intent so the camera option resolves instead of
        // finding no camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        Shadows.shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chat.findViewById(R.id.btn_plus).performClick();
        chat.findViewById(R.id.btn_pic).performClick();
        AppHost.run(200);
        // The picture menu offers taking a photo; tapping it should start the capture intent for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        AppHost.run(200);
        Intent shot = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera app writes its picture to the place the chat gave it.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Resolves the output URI the chat put in the intent to a file, then writes a 40×30 JPEG
        // at quality 90 there, as a camera would.
        File shotFile = ChatSession.fileOf(chat, (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = new FileOutputStream(shotFile)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning `RESULT_OK` makes the chat read that file, upload it and send it.
        Shadows.shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        boolean sent = AppHost.waitFor(() -> chat.chatUser.mMsgList.size() == 2, 8000);
        cloud.shutdown();
        assertTrue(backend.calls().toString(), sent);
        Backend.Call call = backend.lastCall("/app/mailbox/send_file_msg.php");
        // Content type 3 is used for pictures, sent with `charge_photo` 0.
        assertEquals("3", call.params.get("content_type"));
        assertEquals("0", call.params.get("charge_photo"));
        assertTrue(call.params.get("file_url").startsWith("https://cdn.localhost/chat_"));
        assertTrue(chat.chatUser.mMsgList.get(1).isPicture());
    }

    @Test
    public void aLostServerIsTriedAgainAfterAPauseNotAtOnce() throws Exception {
        // Starts a connected session, then closes the backend so the app's socket connection
        // drops.
        ChatSession.start(backend, ChatSession.man(1113));
        backend.close();
        AtomicInteger tries = new AtomicInteger();
        try (ServerSocket lost = new ServerSocket()) {
            // The server's port takes connections and drops them at once.
            lost.setReuseAddress(true);
            lost.bind(new InetSocketAddress("127.0.0.1", 7272));
            // Counts each connection attempt and closes it at once. `accept` throws once the
            // try-with-resources closes the socket, which ends the thread.
            new Thread(() -> {
                try {
                    while (true) {
                        lost.accept().close();
                        tries.incrementAndGet();
                    }
                } catch (IOException closed) {
                }
            }).start();
            // No attempt may come within the first second, so reconnection is not immediate. The
            // next wait allows up to 15 s for the first retry.
            Thread.sleep(1000);
            assertEquals(0, tries.get());
            assertTrue(AppHost.waitFor(() -> tries.get() >= 1, 15000));
        }
    }

    /**
     * Taps the ask-for-gift action, types into the input dialog it opens, and confirms. The panel
     * must already show a gift.
     */
    private static void askWith(LdpZChatActivity chat, String words) throws Exception {
        chat.findViewById(R.id.tv_present).performClick();
        AppHost.run(200);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_dialog)).setText(words);
        input.findViewById(R.id.tv_input_dialog).performClick();
    }

    private static void send(LdpZChatActivity chat, String text) throws Exception {
        // Advances the looper 600 ms before typing so work still pending from earlier steps runs
        // first.
        AppHost.run(600);
        ((EditText) chat.findViewById(R.id.et_chat_act_edit_msg)).setText(text);
        chat.findViewById(R.id.btn_chat_msg_send).performClick();
    }

    /**
     * Polls the activity's fragments and keeps the last one of the wanted type that has a view.
     * The one-element array lets the lambda store it. The `waitFor` result is ignored; the
     * `assertNotNull` reports a timeout by the type's name.
     */
    private static Fragment waitForDialog(LdpZChatActivity chat, Class<?> type) throws Exception {
        final Fragment[] found = new Fragment[1];
        AppHost.waitFor(() -> {
            for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 5000);
        assertNotNull(type.getSimpleName(), found[0]);
        return found[0];
    }
}
