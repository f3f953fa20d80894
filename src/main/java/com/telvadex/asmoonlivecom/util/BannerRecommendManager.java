/*
 * Runs a looping, auto-scrolling image banner in a ViewPager through one shared instance. Callers
 * chain init to store the context and banner view, attachViewPager to find the pager and dots and
 * install the scroller and page listener, then setLocalSource or setRemoteSource to build the
 * image views and adapter, then startLoop. A Timer task posts messages to a Handler, and each
 * message advances currentItem by one page; a drag pauses the timer and reaching idle restarts it.
 * Tapping an image Base64-decodes that banner's link and opens it as an in-app web page, an
 * activity named by class, or an external app chooser.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBaseWebActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Banner;
import com.telvadex.asmoonlivecom.widget.RoundImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerRecommendManager {

    /**
     * The holder creates the instance when the class loads; getInstance and cancelLoop both
     * reassign this field later.
     */
    private static class SingletonHolder {
        private static BannerRecommendManager instance = new BannerRecommendManager();
    }

    private BannerRecommendManager() {
    }

    /**
     * Passed as the smooth flag to setCurrentItem on each timed advance, so the scroller animates
     * the change.
     */
    private boolean smoothOrNone = true;
    /**
     * True from the moment startLoop schedules a task until pauseLoop or cancelLoop; it gates both
     * the timer task and the Handler. onPageSelected copies the position into currentItem only
     * while it is false.
     */
    private boolean threadRunning = false;
    /**
     * When false, the page listener ignores scroll-state changes and pauseLoop returns early;
     * startLoop sets it, and forces it false for a single image.
     */
    private boolean autoScroll = true;
    private int timerDelayTime = 5000; // 首次执行延迟
    private int timerPeriod = 5000; // 发送消息时间间隔
    /**
     * Handed to setScrollerDuration in attachViewPager, so every page change animates for this
     * many milliseconds.
     */
    private int scrollTime = 1200; // 1.2s
    /**
     * Dot 0 is the layout's own v_dot0 view, so createDots starts here and adds count minus one
     * views; with 3 images it adds dots 1 and 2, making 3 in total.
     */
    private int upDownDotIndexOffset = 1;
    /**
     * Dot sizes and margins are in dp and are converted with dip2px in createDots.
     */
    private int dot_w = 5;
    private int dot_h = 5;
    private int dot_marginRight = 2;
    private int dot_marginLeft = 2;

    private Context context;
    private ViewPager viewPager;
    /**
     * Holds an adapter position, not an image index; initAdapter sets it near the middle of the
     * repeated range.
     */
    private int currentItem = 0; // position
    /**
     * Each message moves the pager one position forward, but only while the loop is still marked
     * running.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (threadRunning) {
                currentItem++;
                viewPager.setCurrentItem(currentItem, smoothOrNone);
            }
        }
    };
    private View bannerView;

    private LoopTask task;
    private Timer timer;
    private List<Banner> banners;
    private List<ImageView> imageViews;
    private LinearLayout dotsLayout;
    private List<View> dots;
    // 实现无限轮播
    private int repeatMultiply = 1024;

    /**
     * Uses the platform default charset for the decoded bytes; malformed input is logged and
     * yields an empty string, which callers skip through TextUtils.isEmpty.
     */
    private static String decode(String url) {
        String s = "";
        try {
            s = new String(Base64.decode(url.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return s;
    }

    // 创建指示小圆点
    private void createDots(int count) {
        // With 0 or 1 images nothing is added and only the layout's dot remains.
        if (count <= upDownDotIndexOffset) {
            return;
        }
        int dotWidth = ApplicationUtil.dip2px(dot_w);
        int dotHeight = ApplicationUtil.dip2px(dot_h);
        int marginRight = ApplicationUtil.dip2px(dot_marginRight);
        int marginLeft = ApplicationUtil.dip2px(dot_marginLeft);
        // A single LayoutParams object is shared by every dot created in the loop.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
        params.setMargins(marginRight, 0, marginLeft, 0);
        for (int i = upDownDotIndexOffset; i < count; i++) {
            View dot = new View(context);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.sy_dot_normal);
            dotsLayout.addView(dot);
            dots.add(dot);
        }
    }

    // 适配器
    private void initAdapter() {
        viewPager.setAdapter(new MyAdapter());
        // The start position is a multiple of the view count, so it maps to image 0 and dot 0;
        // with 3 images it is 3 × 512 = 1536, and 1536 % 3 = 0.
        currentItem = imageViews.size() * (repeatMultiply >> 1);// 初始位于中心点
        // Called without the smooth flag, so the pager jumps straight to the centre.
        viewPager.setCurrentItem(currentItem);
    }

    // 打开外部链接
    private void openLink(String link) {
        // replace changes every occurrence of "Fhttp" to "http", not only the prefix.
        if(link.startsWith("Fhttp")){
           link = link.replace("Fhttp","http");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // 能否检测到第三方app
        if (intent.resolveActivity(AppSys.getInstance().getPackageManager()) != null) {
            AppSys.getInstance().getMainActivity().startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            ApplicationUtil.showToast(AppSys.getInstance(),"没有匹配的程序");
        }
    }

    private class MyAdapter extends PagerAdapter {

        public int getImageCount() {
            return imageViews.size();
        }

        /**
         * Has a side effect: every call shows or hides the dot row. Fewer than 2 images returns
         * the real count, so there is no looping; otherwise the count is multiplied by 1024, so 3
         * images give 3072 pages.
         */
        @Override
        public int getCount() {
            // 实现无限轮播 banner size
            if (getImageCount() < 2) {
                // 隐藏下面的点点布局
                dotsLayout.setVisibility(View.GONE);
                return getImageCount();
            } else {
                // 显示下面的点点布局
                dotsLayout.setVisibility(View.VISIBLE);
                return getImageCount() * repeatMultiply;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each ImageView is reused for many positions, so it is detached from its previous parent
         * before it is added again. The tag stores the dot index, which the click listener uses as
         * the banner index. With 2 banners copied to 4 views, position 2051 gives image 3 and dot
         * 1, and view 3 is the copy of banner 1.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 实现无限轮播
            int imagePosition = position % getImageCount();
            // 点的位置
            int dotPosition = position % getDotCount();
            ImageView imageView = imageViews.get(imagePosition);
            ViewParent vp = imageView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(imageView);
            }

            imageView.setTag(dotPosition);
            imageView.setOnClickListener(clickListener);
            container.addView(imageView);
            return imageView;
        }

        /**
         * Views are not removed here; reuse relies on the detach step in instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the dot index, which equals the banner's index in this.banners.
                int i = (int) v.getTag();
                String link = banners.get(i).getLink();
                String title = banners.get(i).getTitle();
                if (!TextUtils.isEmpty(link)) {
                    final String url = decode(link);
                    if (!TextUtils.isEmpty(url)) {
                        // "Fhttp" does not start with "http", so the first branch never catches it
                        // and it falls through to the external-link branch.
                        if(url.startsWith("http")){
                            openWebPage(url,title);
                        }
                       else if (url.startsWith("android")) {
                            openActivityByName(url);
                        }
                       else if(url.startsWith("Fhttp")){
                           openLink(url);
                        }

                    }
                }
            }
        };

        private void openActivityByName(String url) {
            // The regex matches "//", and the last segment is taken as a fully qualified class
            // name, so "android//a.b.C" yields "a.b.C". An unknown class is logged and nothing
            // opens.
            String[] split = url.split("\\//");
            String className = split[split.length - 1];
            if (TextUtils.isEmpty(className))return;
            try {
                Class<?> aClass = null;
                aClass = Class.forName(className);
                ApplicationUtil.jumpToActivity(context, aClass, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void openWebPage(String url, String title) {
            // Banner 打开网页
            Bundle extras = new Bundle();
            // The destination reads the link and title from these two keys.
            extras.putString("LINK", url);
            extras.putString("TITLE", title);
            LdpZBaseWebActivity.start(context, 1, extras);
            // Stops auto-scroll while the web page covers the banner.
            pauseLoop();
        }
    }

    private int getDotCount() {
        // Falls back to 1 before attachViewPager creates the list, so the modulo in
        // instantiateItem never divides by zero.
        return dots != null ? dots.size() : 1;
    }

    private void attachPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int oldPosition = 0;

            @Override
            public void onPageSelected(int position) {
                // oldPosition starts at 0, which matches the dot for the centred start position,
                // so the first selection clears the right dot.
                int newPosition = position % getDotCount();
                dots.get(oldPosition).setBackgroundResource(R.drawable.sy_dot_normal);
                dots.get(newPosition).setBackgroundResource(R.drawable.sy_dot_focused);
                // While the loop is paused, as during a drag, the landed page becomes currentItem,
                // so the next timed step continues from it.
                if (!threadRunning) {
                    currentItem = position;
                }
                oldPosition = newPosition;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (!autoScroll) {
                    return;
                }
                switch (state) {
                    // A drag cancels the timer. Reaching idle reschedules it, which waits the full
                    // initial delay before the next advance.
                    case ViewPager.SCROLL_STATE_DRAGGING: {// 手势滑动
                        pauseLoop();
                        break;
                    }

                    case ViewPager.SCROLL_STATE_IDLE: {// 切换结束
                        if (!threadRunning) {
                            startLoop(true);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection; if the field is missing or
     * inaccessible, the error is logged and the default scroller stays.
     */
    private void setScrollerDuration(ViewPager viewPager, int time) {
        // 通过反射设置 设置切换滑动速度
        Field field;
        try {
            field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(context);
            scroller.setDuration(time);
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private class FixedDurationScroller extends Scroller {

        /**
         * Starts at 1200 ms until setDuration overwrites it with scrollTime.
         */
        private int duration = 1200;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        public void setDuration(int time) {
            duration = time;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument overload also uses the fixed duration, so both entry points
            // animate for the same time.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        // 忽略传入的时长，始终使用固定时长
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * Runs on the Timer's own thread and only posts a message; the pager itself is changed by the
     * Handler.
     */
    private class LoopTask extends TimerTask {

        @Override
        public void run() {
            synchronized (viewPager) {
                if (threadRunning) {
                    handler.obtainMessage().sendToTarget();
                }
            }
        }

    }

    // 单例
    public static BannerRecommendManager getInstance() {

        // After cancelLoop clears the instance, this builds a fresh manager with default fields,
        // so init and attachViewPager must be called again.
        if (SingletonHolder.instance == null) {
            SingletonHolder.instance = new BannerRecommendManager();
        }
        return SingletonHolder.instance;
    }

    // 绑定viewpager
    public BannerRecommendManager attachViewPager(int viewId) {
        // If init has not stored a banner view yet, nothing is looked up and the manager stays
        // unattached.
        if (bannerView == null) {
            return getInstance();
        }
        viewPager = (ViewPager) bannerView.findViewById(viewId);
        dotsLayout = (LinearLayout) bannerView.findViewById(R.id.ll_dots);
        bannerView.setVisibility(View.VISIBLE);
        // The layout's dot becomes index 0. attachViewPager must run before either set*Source
        // method, because those use viewPager, dotsLayout and this list.
        View dot0 = bannerView.findViewById(R.id.v_dot0);
        dots = new ArrayList<View>();
        dots.add(dot0);
        setScrollerDuration(viewPager, scrollTime);
        attachPageListener(viewPager);
        return getInstance();
    }

    // 取消滚动线程
    public void cancelLoop() {

        // The task and timer are created together in startLoop, so checking the task alone covers
        // both.
        if (task != null) {
            task.cancel();
            task = null;
            timer.cancel();
            timer = null;
        }
        // Also clears the shared instance, so later getInstance calls return a new manager.
        threadRunning = false;
        SingletonHolder.instance = null;

    }

    // 获取http地址
    public String getHttpUrl() {

        // Returns the first decoded link that starts with "http", or null; links decoding to
        // "Fhttp…" are not matched.
        if (banners == null || banners.size() < 1) return null;

        int size = banners.size();
        for (int i=0;i<size;i++){
            String link = banners.get(i).getLink();
            if (TextUtils.isEmpty(link)) continue;
            String url = decode(link);
            if (TextUtils.isEmpty(url)) continue;
            if (url.startsWith("http")){
                return url;
            }
        }

        return null;
    }

    // 初始化数据
    public BannerRecommendManager init(Context context, View bannerView) {

        this.context = context;
        this.bannerView = bannerView;
        // Returns the shared instance so the setup calls can be chained.
        return getInstance();
    }

    // 停止滚动
    public void pauseLoop() {
        // Needs init to have set bannerView; when the banner is hidden, or autoScroll is off, the
        // timer is left as it is.
        if (bannerView.getVisibility()== View.GONE) return;
        if (!autoScroll) {
            return;
        }
        if (task != null) {
            task.cancel();
            task = null;
            timer.cancel();
            timer = null;
        }
        threadRunning = false;
    }

    // 设置图片来源 本地
    public BannerRecommendManager setLocalSource(List<Banner> banners) {
        // The list is kept unfiltered, and each image is loaded through the banner's getId.
        this.banners = banners;
        int size = banners.size();
        imageViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < size; i++) {
            int imgId = banners.get(i).getId();
            imageView = new RoundImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageHelper.loadImage("", imageView, imgId);
            imageViews.add(imageView);
        }

        int count = imageViews.size();
        createDots(count);
        // Two images become four views while the dots stay at two; because the click tag is
        // position % 2, each copy still opens its own banner.
        if (count == 2) { // 使得length=4
            for (int i = 0; i < count; i++) {
                int imgId = banners.get(i).getId();
                ImageView iv = new RoundImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImage("", iv, imgId);
                imageViews.add(iv);
            }
        }
        initAdapter();

        return getInstance();
    }

    // 设置图片来源
    public BannerRecommendManager setRemoteSource(List<Banner> banners) {
        // Banners with no image are skipped, and this.banners holds only the kept ones, so image,
        // dot and banner indices stay aligned.
        int size = banners.size();
        imageViews = new ArrayList<ImageView>();
        List<Banner> shown = new ArrayList<Banner>();
        ImageView imageView;
        for (int i = 0; i < size; i++) {
            String img = banners.get(i).getImg();
            if (TextUtils.isEmpty(img)) continue;
            shown.add(banners.get(i));

            imageView = new RoundImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageHelper.loadImageSafe(img, imageView, R.drawable.sy_ic_banner_place_hold);
            imageViews.add(imageView);
        }
        this.banners = shown;

        int count = imageViews.size();
        createDots(count);
        if (count == 2) { // 使得length=4
            for (int i = 0; i < count; i++) {
                String img = this.banners.get(i).getImg();

                ImageView imageView1 = new RoundImageView(context);
                imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The copies use a different placeholder drawable from the first pass.
                ImageHelper.loadImageSafe(img, imageView1, R.drawable.sy_ic_photo_loading);
                imageViews.add(imageView1);
            }
        }
        initAdapter();

        return getInstance();
    }

    // 启动线程滚动
    public void startLoop(boolean autoScroll) {

        // Does nothing before init or while the banner is hidden.
        if (bannerView==null || bannerView.getVisibility() == View.GONE) return;
        this.autoScroll = autoScroll;
        if (!autoScroll) return;

        // 启动滑动线程
        if (imageViews.size() == 1) {
            this.autoScroll = false;
            return;
        }
        // Only one timer runs at a time, so repeated calls do not stack tasks; the first advance
        // comes after 5000 ms, then every 5000 ms.
        if (task == null) {
            task = new LoopTask();
            timer = new Timer();
            timer.schedule(task, timerDelayTime, timerPeriod);
            threadRunning = true;
        }
    }
}
