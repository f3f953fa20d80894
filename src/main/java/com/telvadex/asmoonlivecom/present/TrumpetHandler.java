/*
 * Plays gift notices one at a time in the marquee view, driven by Handler messages on the
 * handler's thread. TRUMPET_ADD with a Trumpet in msg.obj queues the notice and starts display if
 * the marquee is idle. When a notice finishes, the marquee listener posts TRUMPET_SHOW, which
 * pulls the next one. The pending queue is drained before trumpetList is walked through
 * currentIndex. Once both run out, showing turns false, so the next add displays at once.
 * TRUMPET_CANCEL drops queued messages and releases the views; the Activity is held only weakly.
 */
package com.telvadex.asmoonlivecom.present;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.present.bean.Trumpet;
import com.telvadex.asmoonlivecom.widget.MarqueeSurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TrumpetHandler extends Handler {
    //礼物喇叭
    public static final int TRUMPET_INIT = 4385;
    public static final int TRUMPET_ADD = 4386;
    private static final int TRUMPET_SHOW = 4387;
    public static final int TRUMPET_CANCEL = 4388;

    private View layoutView;
    private MarqueeSurfaceView marqueeView;
    private LinkedList<Trumpet> pendingTrumpets;
    private List<Trumpet> trumpetList;
    private WeakReference<Activity> activityRef;
    private int currentIndex = -1;
    private boolean showing;
    private String key;
    /**
     * Chains notices: the end of each marquee run posts the message that shows the next notice.
     */
    private MarqueeSurfaceView.MarqueeListener marqueeListener = new MarqueeSurfaceView.MarqueeListener() {
        @Override
        public void onMarqueeStart() {
        }
        @Override
        public void onMarqueeEnd() {
            sendEmptyMessage(TRUMPET_SHOW);
        }
    };

    /**
     * The activity's layout must already contain R.id.layout_present_trumpet and R.id.msv; the
     * listener call dereferences the marquee view directly.
     */
    public TrumpetHandler(Activity activity, String key){
        activityRef = new WeakReference<>(activity);
        pendingTrumpets = new LinkedList<>();
        trumpetList = new ArrayList<>();
        layoutView = activity.findViewById(R.id.layout_present_trumpet);
        marqueeView = activity.findViewById(R.id.msv);
        this.key = key;
        marqueeView.setMarqueeListener(marqueeListener);
    }
    /**
     * Pending notices take priority; currentIndex only advances once the queue is empty, and past
     * the end of trumpetList it sets showing to false and stops. It returns early, leaving showing
     * unchanged, after TRUMPET_CANCEL has nulled the views.
     */
    private void showNextTrumpet(){
        Activity activity = activityRef.get();
        if (null==activity||layoutView==null||marqueeView==null){
            return;
        }
        Trumpet trumpet ;
        if (pendingTrumpets.size()>0){
            trumpet = pendingTrumpets.pop();
        }else {
            currentIndex++;
            if (currentIndex>=trumpetList.size()){
                showing = false;
                return;
            }
            trumpet = trumpetList.get(currentIndex);
        }
        // Fills the string resource with sender, receiver, present and count, in that order.
        String notice = activity.getString(R.string.text_present_trumpet, trumpet.getSender(),trumpet.getReceiver(),trumpet.getPresent(),trumpet.getCount());
        marqueeView.setText(notice);
        showing = true;
    }
    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        if (null==activity){
            return;
        }
        switch (msg.what) {
            case TRUMPET_ADD:
                Trumpet trumpet = (Trumpet) msg.obj;
                // Adding queues the notice and shows it at once if the marquee is idle. Otherwise
                // display advances on the next marquee end or TRUMPET_SHOW.
                if (trumpet!=null&&pendingTrumpets!=null){
                    //这里还是需要加入队列
                    pendingTrumpets.add(trumpet);
                    if (!showing){
                        showNextTrumpet();
                    }
                }
                break;
            case TRUMPET_SHOW:
                showNextTrumpet();
                break;
            case TRUMPET_CANCEL:
                // Removes every pending message for this handler, including a TRUMPET_SHOW posted
                // by the marquee, before the views are dropped.
                removeCallbacksAndMessages(null);
                if (pendingTrumpets!=null){
                    pendingTrumpets.clear();
                }
                if (trumpetList!=null){
                    trumpetList.clear();
                }
                layoutView = null;
                if (marqueeView!=null){
                    marqueeView.setMarqueeListener(null);
                    marqueeView = null;
                }
                break;
            default:
                break;
        }
    }
}
