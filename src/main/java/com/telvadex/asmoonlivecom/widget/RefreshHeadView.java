/*
 * Pull-to-refresh header for SwipeToLoadLayout that turns the layout's drag callbacks into a tip
 * text, a flipping arrow and a progress bar. While the user drags, onMove compares the pulled
 * distance with the header's own height and flips the arrow up or back as that line is crossed.
 * onRefresh swaps the arrow for the spinner, onComplete shows the finished text, and onReset hides
 * both. The arrowFlipped flag is the shared state that keeps each flip animation from restarting
 * on every move event.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.telvadex.asmoonlivecom.R;

public class RefreshHeadView extends SwipeRefreshHeaderLayout {

    /**
     * True while the arrow is in its rotated-up pose; onComplete and onReset clear it so the next
     * pull starts unflipped.
     */
    private boolean arrowFlipped = false;
    private boolean released;
    private ImageView arrowView;
    private TextView tipView;
    private ProgressBar progressBar;
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    public RefreshHeadView(Context context) {
        super(context);
    }

    private void initView() {

        // Inflated with no parent and then added, so the child gets the default layout params from
        // addView rather than those of the layout's root.
        View view = inflate(getContext(), R.layout.refresh_header, null);
        tipView = (TextView) view.findViewById(R.id.tvRefresh);
        arrowView = (ImageView) view.findViewById(R.id.ivArrow);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        addView(view);
    }

    @Override
    public void onComplete() {
        arrowFlipped = false;
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tipView.setText("更新完成");
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // After the refresh has completed, later move callbacks leave the views as onComplete set
        // them.
        if (!isComplete) {
            arrowView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            // With a 200 px header, a drag to 250 px shows the release tip and rotates the arrow
            // up once, and going back to 150 px rotates it down. At exactly 200 neither branch
            // runs, so the previous state stays.
            if (yScrolled > getHeight()) {
                tipView.setText("释放更新");
                if (!arrowFlipped) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnim);
                    arrowFlipped = true;
                }
            } else if (yScrolled < getHeight()) {
                if (arrowFlipped) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnim);
                    arrowFlipped = false;
                }
                tipView.setText("下拉刷新");
            }
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onRefresh() {
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        tipView.setText("更新中...");
    }

    @Override
    public void onRelease() {
        released = true;
    }

    @Override
    public void onReset() {
        arrowFlipped = false;
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Only this constructor, the one LayoutInflater calls for XML, loads both animations and
     * builds the child views that every callback uses.
     */
    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotateUpAnim = AnimationUtils.loadAnimation(context, R.anim.sy_rotate_up);
        rotateDownAnim = AnimationUtils.loadAnimation(context, R.anim.sy_rotate_down);
        initView();
    }

    public RefreshHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
