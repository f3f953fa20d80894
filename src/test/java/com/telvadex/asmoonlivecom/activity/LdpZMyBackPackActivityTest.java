/*
 * Robolectric tests of gift sending from the chat gift panel and of the backpack screen. setUp and
 * tearDown log ChatSession out around a fresh backend, and setUp stubs the gift list shared with
 * the audio chat test and a 500-coin balance. The main test lists the backpack, sends ten roses
 * with coins, sends backpack lollipops free until none is left, then tries a gift it cannot
 * afford. The other test checks a refused backpack reply. page and text are static and
 * package-private so other tests in the package can call them.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ChatSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** Gifts sent from the gift panel (with a count) and from the backpack, and the backpack screen. */
@RunWith(RobolectricTestRunner.class)
public class LdpZMyBackPackActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Logging out first keeps a session left by another test from leaking into this one.
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        backend.reply("/app/paycall/gift_list.php", LdpZAudioChatViewActivityTest.GIFTS);
        backend.reply("/app/user/my_info.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":500},"
                + "\"visitor\":{\"total\":0,\"data\":[]}}}");
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    @Test
    public void giftsGoFromThePanelAndTheBackpackWhichTheBackpackScreenLists() throws Exception {
        // One backpack gift, id 9, held twice.
        backend.reply("/app/user/backpack.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":"
                + "[{\"gift_id\":\"9\",\"name\":\"棒棒糖\",\"num\":\"2\",\"photo_url\":\"\"}]}}");
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1431));
        // Mine -> my backpack: the gifts the server keeps for this user.
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        main.findViewById(R.id.rl_my_backpack).performClick();
        LdpZMyBackPackActivity backpack = AppHost.follow(LdpZMyBackPackActivity.class, 3000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(backpack).containsAll(Arrays.asList("我的背包", "x 2")), 5000));
        // The backpack request names the logged-in user, 1431 as given to ChatSession.man.
        assertEquals("1431", backend.lastCall("/app/user/backpack.php").params.get("user_id"));

        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, 2002, "小美");
        chat.findViewById(R.id.iv_present).performClick();
        View panel = chat.findViewById(R.id.panel);
        assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE && page(panel, "玫瑰") != null, 5000));
        // The balance shown comes from the 500 in the stubbed my_info.
        assertTrue(AppHost.waitFor(() -> "500".equals(text(panel, R.id.tv_balance)), 5000));
        // Ten roses, counted from the menu: sent with the count, the balance drops and the chat tells of them.
        panel.findViewById(R.id.btn_menu).performClick();
        AppHost.run(300);
        panel.findViewById(R.id.layout_10).performClick();
        AppHost.run(300);
        panel.findViewById(R.id.tv_present).performClick();
        // 500 falls to 400 after ten roses, so the panel charges 10 coins per rose, and the new
        // balance is shown only after send_gift answers.
        assertTrue(AppHost.waitFor(() -> "400".equals(text(panel, R.id.tv_balance)), 5000));
        Backend.Call roses = backend.lastCall("/app/paycall/send_gift.php");
        // Sent to chat partner 2002 as gift 7 with num 10 and is_backpack 0, so the coins are
        // paid.
        assertEquals(Arrays.asList("2002", "7", "10", "0"), Arrays.asList(roses.params.get("user_id"), roses.params.get("gid"),
                roses.params.get("num"), roses.params.get("is_backpack")));
        // The chat's last message records the gift name and count, starting with the rose name,
        // "x10" and the <nu> marker.
        assertTrue(chat.chatUser.mMsgList.get(chat.chatUser.mMsgList.size() - 1).mContent.startsWith("玫瑰x10<nu>"));

        // The backpack tab: each lollipop goes one at a time, free, until none is left.
        UserListHost.click(chat, "背包");
        GridView lollipops = page(panel, "棒棒糖");
        // Each round sends one lollipop and waits for the cell's count to fall: 2 → x1, then x1 →
        // x0. Every send carries gid 9, num 1 and is_backpack 1.
        for (String left : new String[]{"x1", "x0"}) {
            lollipops.performItemClick(lollipops.getChildAt(0), 0, 0);
            panel.findViewById(R.id.tv_present).performClick();
            assertTrue(AppHost.waitFor(() -> left.equals(text(lollipops.getChildAt(0), R.id.tv_price)), 5000));
            Backend.Call sent = backend.lastCall("/app/paycall/send_gift.php");
            assertEquals(Arrays.asList("9", "1", "1"), Arrays.asList(sent.params.get("gid"), sent.params.get("num"), sent.params.get("is_backpack")));
        }
        // The balance is still 400, because backpack sends cost no coins.
        assertEquals("400", String.valueOf(AppUser.getInstance().getUser().getGiftCount()));
        // The send count is taken here so the final check covers both the empty-backpack click and
        // the unaffordable gift.
        long sends = giftsSent();
        panel.findViewById(R.id.tv_present).performClick();
        assertEquals("该礼物已送完", ShadowToast.getTextOfLatestToast());

        // Ten sports cars cost more than the 400 coins left: the app's own words and the recharge page, nothing sent.
        UserListHost.click(chat, "礼物");
        GridView gifts = page(panel, "玫瑰");
        // Position 1 of the gift page is the second gift.
        gifts.performItemClick(gifts.getChildAt(1), 1, 0);
        panel.findViewById(R.id.tv_present).performClick();
        assertEquals("您的金币不足，请先充值", ShadowToast.getTextOfLatestToast());
        // The next started intent must be the recharge screen.
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        AppHost.run(300);
        // No send_gift request went out after the count was taken.
        assertEquals(sends, giftsSent());
    }

    @Test
    public void aRefusedBackpackShowsTheServersWordsAndTheEmptyView() throws Exception {
        // Code 400 with a desc: that desc is toasted, the empty view is shown and the grid gets no
        // adapter.
        backend.reply("/app/user/backpack.php", "{\"code\":400,\"desc\":\"背包暂不可用\"}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1432));
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        main.findViewById(R.id.rl_my_backpack).performClick();
        LdpZMyBackPackActivity backpack = AppHost.follow(LdpZMyBackPackActivity.class, 3000);
        View empty = backpack.findViewById(R.id.ll_empty_view);
        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals("背包暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((GridView) backpack.findViewById(R.id.gv_gift)).getAdapter());
    }

    private long giftsSent() {
        // Counts send_gift requests over all calls the backend has recorded in this test.
        return backend.calls().stream().filter(c -> c.path.equals("/app/paycall/send_gift.php")).count();
    }

    /** The shown page of the gift panel whose first gift has this name. */
    static GridView page(View panel, String firstGift) {
        // Scans the pager's children for a GridView whose first item has the given name, and
        // returns null if none matches. Empty grids are skipped so that getItemAtPosition(0) has
        // an item to read.
        ViewGroup pager = panel.findViewById(R.id.vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && ((GridView) page).getCount() > 0
                    && firstGift.equals(((Present) ((GridView) page).getItemAtPosition(0)).getName())) {
                return (GridView) page;
            }
        }
        return null;
    }

    /**
     * Reads the text of the TextView with this id under root; a missing id or a view that is not a
     * TextView throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
