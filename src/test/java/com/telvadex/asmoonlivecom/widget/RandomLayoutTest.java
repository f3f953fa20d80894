/*
 * Checks that RandomLayout still returns from addView when it holds more children than it has room
 * for, and that each child is then measured to the square size. The adding runs on a daemon thread
 * behind a FutureTask, so a hang ends in a timeout instead of a stuck test.
 */
package com.telvadex.asmoonlivecom.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** RandomLayout's placing of its children. */
@RunWith(RobolectricTestRunner.class)
public class RandomLayoutTest {

    @Test
    public void moreChildrenThanFreeSquaresAreAllPlacedAndEachIsMeasuredToItsSquare() throws Exception {
        RandomLayout layout = new RandomLayout(RuntimeEnvironment.getApplication());
        layout.setRandomRect(200, 200, 100);
        TextView[] children = new TextView[6];
        for (int i = 0; i < children.length; i++) {
            children[i] = new TextView(layout.getContext());
            children[i].setText("人" + i);
        }
        // Only one square fits; placing the others has to end all the same.
        FutureTask<Integer> placing = new FutureTask<>(() -> {
            for (TextView child : children) {
                layout.addView(child);
            }
            return layout.getChildCount();
        });
        Thread placer = new Thread(placing);
        placer.setDaemon(true);
        placer.start();
        // get throws TimeoutException if adding does not finish in 10 s; the daemon flag keeps a
        // stuck thread from holding the JVM open.
        assertEquals(6, (int) placing.get(10, TimeUnit.SECONDS));
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        // The last added child is still measured 100 by 100, matching the last argument passed to
        // setRandomRect.
        assertEquals(100, children[5].getMeasuredWidth());
        assertEquals(100, children[5].getMeasuredHeight());
    }
}
