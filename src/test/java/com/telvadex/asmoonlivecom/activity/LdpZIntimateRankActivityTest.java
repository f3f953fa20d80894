/*
 * Checks the intimacy rank screen and the picture viewer, each built straight from an intent with
 * Robolectric once the main screen is up. The rank test serves one reply with day, week and all
 * lists, checks the request and that the week tab comes first, then switches to the all tab. The
 * viewer part checks its header and back button.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/**
 * A user's intimacy rank (day, week, all) and the picture viewer. The profile list has no row that opens
 * the rank and the picture viewer is opened from chat pictures, so both start with the intent the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public class LdpZIntimateRankActivityTest {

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

    @Test
    public void theRankShowsTheWeekFirstAndEachTabItsUsers() throws Exception {
        // The day, week and all lists hold different users, so the names on screen show which tab
        // is current.
        backend.reply("/app/index/ranking.php", "{\"code\":200,\"data\":{\"result\":1,"
                + "\"day_rank\":[{\"user_id\":\"1005\",\"nickname\":\"阿山\",\"level\":\"4\"}],"
                + "\"week_rank\":[{\"user_id\":\"1006\",\"nickname\":\"阿海\",\"level\":\"2\"},{\"user_id\":\"1007\",\"nickname\":\"阿林\",\"level\":\"1\"}],"
                + "\"all_rank\":[{\"user_id\":\"1008\",\"nickname\":\"阿川\",\"level\":\"9\"}]}}");
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}", "{}", "{}");
        Bundle bundle = new Bundle();
        // The rank's owner goes in as the "userId" int extra and is expected back as the user_id
        // parameter.
        bundle.putInt("userId", 2001);
        LdpZIntimateRankActivity rank = Robolectric.buildActivity(LdpZIntimateRankActivity.class,
                new Intent(main, LdpZIntimateRankActivity.class).putExtras(bundle)).setup().get();
        AppHost.waitFor(() -> AppHost.visibleTexts(rank).contains("阿海"), 5000);
        Backend.Call call = backend.lastCall("/app/index/ranking.php");
        // The rank request goes out with sub_type 7.
        assertEquals("7", call.params.get("sub_type"));
        assertEquals("2001", call.params.get("user_id"));
        // Week users are visible with no tab clicked, so the week tab is selected first; each row
        // shows its id as "ID : 1006".
        assertTrue(AppHost.visibleTexts(rank).containsAll(Arrays.asList("亲密榜", "日榜", "周榜", "总榜", "阿海", "ID : 1006", "阿林")));
        UserListHost.click(rank, "总榜");
        AppHost.run(300);
        // Tabs map to pages in the order day, week, all, so the all tab is page 2.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) rank.findViewById(R.id.vp_intimate_rank)).getCurrentItem());
        assertTrue(AppHost.visibleTexts(rank).contains("阿川"));

        // The chat's picture viewer shows the picture and closes with its back button.
        LdpZPhotoViewActivity photo = Robolectric.buildActivity(LdpZPhotoViewActivity.class,
                new Intent(main, LdpZPhotoViewActivity.class).putExtra("picUrl", "https://localhost/p1.jpg")).setup().get();
        // The viewer hides the header title.
        assertEquals(View.GONE, photo.findViewById(R.id.header_tv_title).getVisibility());
        photo.findViewById(R.id.header_img_btn_back).performClick();
        assertTrue(photo.isFinishing());
    }
}
