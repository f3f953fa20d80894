/*
 * Runs an auto-advancing, endlessly wrapping background carousel on a matching guide screen, with
 * buttons to skip to the main screen or start matching. setupPager builds five page views in which
 * the first and last repeat the last and first real pages, starts at index 1, and on each idle
 * scroll state jumps without animation from a repeat onto its real counterpart. A Handler reposts
 * loopRunnable every 2.5 seconds to animate to the next page; touch pauses and resumes that loop,
 * and a custom Scroller installed by reflection makes each page change take 2 seconds. currentPage
 * is shared by the runnable and the page listener, and onDestroy cancels all pending posts.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 匹配引导页
 */
public class LdpZGuideMatchActivity extends LdpZBaseActivity implements View.OnClickListener {

    private List<View> pageViews;
    private ViewPager bgPager;
    private TextView skipText,startMatchingText;
    private View statusBarView;

    /**
     * True while a loopRunnable post is pending; startLoop and stopLoop check it to decide whether
     * to post or cancel.
     */
    private boolean looping;
    /**
     * Index 1 is the first real page; indices 0 and 4 are repeats used for wrapping.
     */
    private int currentPage = 1;
    private long  loopDelay = 2500;

    Handler handler = new Handler();
    Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts attached child views, not adapter pages; with one or none, the loop stops
            // rescheduling itself.
            if(bgPager.getChildCount() > 1){
                // Reposts before moving so the loop keeps going; onPageSelected may reset
                // currentPage before the next run.
                handler.postDelayed(this,loopDelay);
                currentPage++;
                bgPager.setCurrentItem(currentPage,true);
            }
        }
    };
    private void setupTouchListener(){
        bgPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Setting the flag first makes stopLoop always cancel any pending run and
                        // clear the flag, whatever its previous state.
                        looping = true;
                        stopLoop();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing the flag first makes startLoop post a fresh delayed run after
                        // the finger lifts.
                        looping = false;
                        startLoop();
                        break;
                }
                // Returning false leaves the pager free to handle the swipe itself.
                return false;
            }
        });
    }
    private void initViews(){
        statusBarView = findViewById(R.id.status_bar_view);
        bgPager = (ViewPager)findViewById(R.id.vp_bg);
        skipText = (TextView)findViewById(R.id.tv_skip);
        startMatchingText = (TextView)findViewById(R.id.tv_start_matching);
        skipText.setOnClickListener(this);
        startMatchingText.setOnClickListener(this);

        //状态栏
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
    }
    private void setupPager(){

        pageViews = new ArrayList<>();
        // Order matters: index 0 repeats layout_matching_3 and index 4 repeats layout_matching_1,
        // so a wrap jump lands on an identical-looking page.
        View findMatchView = getLayoutInflater().inflate(R.layout.layout_matching_3,null);
        View guide_1View = getLayoutInflater().inflate(R.layout.layout_matching_1,null);
        View guide_2View = getLayoutInflater().inflate(R.layout.layout_matching_2,null);
        View guide_3View = getLayoutInflater().inflate(R.layout.layout_matching_3,null);
        View guide_4View = getLayoutInflater().inflate(R.layout.layout_matching_1,null);

        pageViews.add(findMatchView);
        pageViews.add(guide_1View);
        pageViews.add(guide_2View);
        pageViews.add(guide_3View);
        pageViews.add(guide_4View);

        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(pageViews);
        bgPager.setAdapter(pagerAdapter);
        // Starts on the first real page so that a backward swipe has a repeat to land on.
        bgPager.setCurrentItem(currentPage);

        ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.setScrollDuration(2000);
        // Replaces the pager's own scroller so that every page change, including the loop's,
        // animates over 2 seconds; with a 2.5 second delay, each page rests for about 0.5 seconds.
        scroller.initViewPagerScroll(bgPager);

        setupTouchListener();
        startLoop();

        bgPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and wrap jumps, so the runnable continues
                // from the page actually shown.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wraps only once scrolling has stopped: reaching index 4 (count-1) jumps to 1,
                // and reaching 0 jumps to 3 (count-2), both without animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentPage == bgPager.getAdapter().getCount() - 1) {
                        bgPager.setCurrentItem(1, false);
                    } else if (currentPage == 0) {
                        bgPager.setCurrentItem(bgPager.getAdapter().getCount()-2, false);
                    }
                }
            }
        });
    }
    private void startLoop(){
        // Does nothing while a run is pending or before bgPager exists.
        if (!looping && bgPager != null){
            handler.postDelayed(loopRunnable,loopDelay);
            looping = true;
        }
    }
    public void stopLoop(){
        if (looping && bgPager != null){
            handler.removeCallbacks(loopRunnable);
            looping = false;
        }
    }

    /**
     * 自定义状态栏色值
     */
    public int initStatusBarColor() {
        // If this resolves to a non-zero color, initViews tints the status bar instead of calling
        // setCustomStatusBar.
        return getResources().getColor(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_match);
        initViews();
        setupPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_skip:
                // Both buttons open the next screen and hand this activity to
                // AppSys.removeActivity.
                ApplicationUtil.jumpToActivity(this, LdpZMainActivity.class,null);
                AppSys.getInstance().removeActivity(this);
                break;

            case R.id.tv_start_matching:
                ApplicationUtil.jumpToActivity(this, LdpZMatchingActivity.class,null);
                AppSys.getInstance().removeActivity(this);
                break;

        }
    }

    /**
     * Back is ignored, so the screen can be left only through the two buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing, 禁止返回退出
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageViews.clear();
        // Passing null removes every pending runnable, so loopRunnable cannot move the pager after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 自定义状态栏的Height
     */
    public void setCustomStatusBar() {

        // Runs only above KITKAT; the cast requires the placeholder view to sit in a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarLayoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarLayoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    /**
     * Serves a fixed list of prebuilt views; each page object is the view itself.
     */
    private class ViewListPagerAdapter extends PagerAdapter {
        private List<View> views;
        public ViewListPagerAdapter (List<View> views){
            this.views = views;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The pager detaches off-screen pages, and instantiateItem adds the same view instance
            // again when that page returns.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // An identity check is enough because instantiateItem returns the view it added.
            return view == object;
        }

    }

    /**
     * 配置ViewPager切换时长
     */
    public class ViewPagerScroller extends Scroller {

        /**
         * Default length, in milliseconds, of every scroll this scroller runs.
         */
        private int scrollDuration = 2000;             // 滑动时长

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * 利用反射设置ViewPager的切换
         * @param viewpager
         */
        public void initViewPagerScroll(ViewPager viewpager) {
            try {
                // Swaps ViewPager's private mScroller field for this instance; if reflection
                // fails, the exception is printed and the default scroller stays.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(viewpager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置切换动画的时间
         * @param duration
         */
        public void setScrollDuration(int duration){
            this.scrollDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is ignored and scrollDuration is used instead, so swipes and
            // setCurrentItem animations take the same time.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
