/*
 * Binds two anchors into one reused row and reads the label's background colour, once in each of
 * two adapters. The first anchor has a red label colour and the second has a blank one.
 * HomeFollowAdapter is driven through getView with the first row passed back as the convert view.
 * HomeCardAdapter is driven by binding one view holder twice. Both must show R.color.label_pink
 * for the second anchor instead of keeping red.
 */
package com.telvadex.asmoonlivecom.adatper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.widget.CommonViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home lists' anchor label: a reused row takes the next anchor's label colour, or the label's own. */
@RunWith(RobolectricTestRunner.class)
public class HomeLabelTest {

    /**
     * The label background is read as a GradientDrawable, and the cast throws if the row uses
     * another kind of drawable.
     */
    private static int labelColour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.rtv_label).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aReusedAnchorRowWithoutALabelColourShowsTheLabelsOwnColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "#FF0000" is expected as Color.RED, and the blank colour of the second anchor is the
        // case under test.
        List<UserHome> anchors = new Gson().fromJson("[{\"id\":\"1\",\"sex\":2,\"evaluate\":\"甜美\",\"evaluate_color\":\"#FF0000\"},"
                + "{\"id\":\"2\",\"sex\":2,\"evaluate\":\"温柔\",\"evaluate_color\":\"\"}]", new TypeToken<List<UserHome>>() {}.getType());
        int own = activity.getColor(R.color.label_pink);

        HomeFollowAdapter follow = new HomeFollowAdapter(activity, anchors);
        View row = follow.getView(0, null, new ListView(activity));
        assertEquals(Color.RED, labelColour(row));
        // The returned row is passed back as convertView, so the same view is rebound as a list
        // recycles it.
        follow.getView(1, row, new ListView(activity));
        assertEquals(own, labelColour(row));

        HomeCardAdapter cards = new HomeCardAdapter(activity, anchors);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One holder is created and then bound to position 0 and position 1, as recycling would
        // do.
        CommonViewHolder card = cards.onCreateViewHolder(list, cards.getItemViewType(0));
        cards.onBindViewHolder(card, 0);
        assertEquals(Color.RED, labelColour(card.itemView));
        cards.onBindViewHolder(card, 1);
        assertEquals(own, labelColour(card.itemView));
    }
}
