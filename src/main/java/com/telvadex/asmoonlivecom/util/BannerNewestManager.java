/*
 * Drives a single shared image banner carousel on a ViewPager, with one indicator dot per banner,
 * timed auto-scrolling and click routing. The calls must run in order: init stores the context and
 * root view, attachViewPager finds the pager and dot row and installs the scroller and page
 * listener, setLocalSource or setRemoteSource builds the image views and dots and sets the
 * adapter, and startLoop starts the timer. The timer task, the handler and the page listener share
 * looping, autoPlay and currentPosition. A click Base64-decodes the banner's link and routes it by
 * its prefix.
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

public class BannerNewestManager {
    /**
     * INSTANCE is not final because cancelLoop clears it and getInstance then builds a new
     * manager.
     */
    private static class SingletonHolder {
        private static BannerNewestManager INSTANCE = new BannerNewestManager();
    }

    /**
     * 是否平滑滚动
     */
    private boolean smoothScroll = true;

    /**
     * 控制模式
     * 是否正在循环滚动
     * 如果true, 表示循环定时器正在运行, 自动滚动
     * looping 字段会在内部逻辑进行控制, 无需外部关注, 若确需暂定特性使用刷新方式
     */
    private boolean looping = false;

    /**
     * 控制模式
     * 是否自动滚动,仅针对ViewPager
     * autoPlay 字段开启或关闭, autoPlay = true且looping = false
     * 时循环任务才会开启, 需外部调用方法控制开启或关闭
     * 使用pauseLoop(), startLoop()进行控制
     */
    private boolean autoPlay = true;

    /**
     * 循环模式
     * 延迟开始时间
     */
    private int loopDelay = 5000;

    /**
     * 循环模式
     * 滚动周期
     */
    private int loopPeriod = 5000;

    /**
     * 循环模式
     * 虚拟滚动页系数
     */
    private int loopMultiplier = 1024;

    /**
     * 循环滚动,向左或右滚动切换ViewPager,该字段表示滚动的持续时间
     */
    private int scrollDuration = 1200;

    /**
     * 当前页面显示从第几个小点开始(既有几个位置需要显示dot)
     * 默认起始点从第二个dot开始
     */
    private int dotStartIndex = 1;

    /**
     * 指示点图片宽高定义
     */
    private int dotWidth = 5;

    /**
     * Height in dp, converted to pixels in addDots.
     */
    private int dotHeight = 5;

    /**
     * 指示点间距
     */
    private int dotMarginLeft = 2;

    /**
     * Right margin in dp, paired with dotMarginLeft.
     */
    private int dotMarginRight = 2;

    /**
     * 当前的位置
     */
    private int currentPosition = 0;

    /**
     * Used to create views and start activities; set only by init.
     */
    private Context context;

    private View rootView;

    /**
     * Also serves as the lock object in LoopTask.run.
     */
    private ViewPager viewPager;

    //控制显示dot的指示器
    private LinearLayout dotsLayout;

    //存储dot View
    private List<View> dotViews;

    // 存储ImageView 列表
    private List<ImageView> imageViews;

    // 存放Banner数据
    private List<Banner> bannerList;

    // 与 imageViews 顺序对应的 Banner 数据
    private List<Banner> shownBanners;

    /**
     * Non-null exactly while a timer schedule is live, so startLoop uses it to avoid scheduling a
     * second timer.
     */
    private LoopTask loopTask;
    /**
     * Cancelled together with loopTask; a cancelled Timer cannot be reused, so startLoop creates a
     * new one.
     */
    private Timer loopTimer;

    /**
     * Each tick advances one virtual page; looping is checked again here because pauseLoop may run
     * after the message was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (looping) {
                currentPosition += 1;
                viewPager.setCurrentItem(currentPosition, smoothScroll);
            }
        }
    };

    /**
     * @param encodeString Base64 编码后的字符串
     * @return 解码后的结果
     */
    private String decodeBase64(String encodeString) {
        // Malformed Base64 yields an empty string, which every caller treats as having no link.
        String result = "";
        try {
            result = new String(Base64.decode(encodeString.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * dotViews already holds v_dot0, so this adds realCount - dotStartIndex views; for example, 3
     * images add 2 dots for 3 in total, and 1 image adds none.
     */
    private void addDots(int realCount) {
        // 不能等于原dot
        if (realCount > dotStartIndex) {
            int width = ApplicationUtil.dip2px(dotWidth);
            int height = ApplicationUtil.dip2px(dotHeight);
            int marginLeft = ApplicationUtil.dip2px(dotMarginLeft);
            int marginRight = ApplicationUtil.dip2px(dotMarginRight);
            // 设置指示符参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            for (int i = dotStartIndex; i < realCount; i++) {
                View view = new View(context);
                view.setLayoutParams(layoutParams);
                view.setBackgroundResource(R.drawable.sy_dot_normal);
                dotsLayout.addView(view);
                dotViews.add(view);
            }
        }
    }

    private void initAdapter() {
        viewPager.setAdapter(new BannerPagerAdapter());
        // Starts in the middle of the virtual range so the user can swipe both ways; with 3
        // images, 3 * 512 = 1536, and 1536 % 3 = 0 shows the first image.
        currentPosition = imageViews.size() * (loopMultiplier >> 1);
        viewPager.setCurrentItem(currentPosition);
    }

    private void openLink(String url) {
        String link = url;
        if (url.startsWith("Fhttp")) {
            link = url.replace("Fhttp", "http");
        }

        Intent webIntent = new Intent();
        webIntent.setAction("android.intent.action.VIEW");
        webIntent.setData(Uri.parse(link));
        // 确保一定有浏览器
        if (webIntent.resolveActivity(AppSys.getInstance().getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(webIntent, "请选择浏览器");
            AppSys.getInstance().getMainActivity().startActivity(chooser);
        } else {
            ApplicationUtil.showToast(AppSys.getInstance(), "没有匹配的程序");
        }
    }

    /**
     * 需要放在 init 方法之后调用
     *
     * @return 指示符数量
     */
    private int getDotCount() {
        // Returns 1 before attachViewPager so the modulo in the callers never divides by zero.
        if (dotViews != null) {
            return dotViews.size();
        } else {
            return 1;
        }
    }

    private void addPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the dot currently drawn as focused, so only two backgrounds change per
            // selection.
            private int lastSelected = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //ignore
            }

            @Override
            public void onPageSelected(int pos) {
                // The dot follows the virtual page; for example, page 1537 with 3 dots focuses dot
                // 1.
                int focusedIndex = pos % getDotCount();
                dotViews.get(lastSelected).setBackgroundResource(R.drawable.sy_dot_normal);
                dotViews.get(focusedIndex).setBackgroundResource(R.drawable.sy_dot_focused);
                // 自己设置滑动时滚动页面, 需要及时更新currentPosition
                if (!looping) {
                    // While looping, the handler owns currentPosition; after a manual swipe it
                    // syncs here so the next loop continues from the page on screen.
                    currentPosition = pos;
                }
                lastSelected = focusedIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (!autoPlay) {
                    return;
                }

                // 拖动时取消
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A drag stops the timer so it does not jump pages under the finger.
                    pauseLoop();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (!looping) {
                        // IDLE also fires after timer-driven scrolls, but looping is still true
                        // then, so no second timer starts.
                        startLoop(true);
                    }
                }
            }
        });
    }

    /**
     * Replaces ViewPager's private mScroller by reflection so every smooth scroll takes the given
     * duration; if the field cannot be set, the error is printed and the default scroller stays.
     */
    private void setScrollerDuration(ViewPager viewpager, int duration) {
        Field scrollerField;
        try {
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context);
            scroller.setDuration(duration);
            scrollerField.set(viewpager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * After cancelLoop, this returns a fresh manager with no context or views, so the caller must
     * call init again.
     */
    public static BannerNewestManager getInstance() {
        if (SingletonHolder.INSTANCE == null)
            SingletonHolder.INSTANCE = new BannerNewestManager();
        return SingletonHolder.INSTANCE;
    }

    /**
     * Without a prior init, rootView is null and nothing is looked up.
     */
    public BannerNewestManager attachViewPager(int resId) {
        if (rootView == null) {
            return getInstance();
        }
        viewPager = (ViewPager) rootView.findViewById(resId);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);
        rootView.setVisibility(View.VISIBLE);
        // 可自定义, 如发现最后一个 banner 下有多余一个dot，再将该View 删除即可
        View dotLayout = rootView.findViewById(R.id.v_dot0);
        dotViews = new ArrayList<View>();
        // v_dot0 comes from the layout and is dot 0, which is why dotStartIndex starts at 1.
        dotViews.add(dotLayout);
        // 配置浏览页面的滚动速速
        setScrollerDuration(viewPager, scrollDuration);
        // viewPager, 页面滚动监听
        addPageListener(viewPager);
        return getInstance();
    }

    public void cancelLoop() {
        if (loopTask != null) {
            loopTask.cancel();
            loopTask = null;
            loopTimer.cancel();
        }
        looping = false;
        // Drops the singleton so the next getInstance builds a fresh manager.
        SingletonHolder.INSTANCE =  null;
    }

    /**
     * 返回第一个具有Http URL 的Banner 链接
     *
     * @return str_link
     */
    public String getHttpUrl() {
        if (bannerList == null || bannerList.size() < 1) {
            return null;
        }
        int size = bannerList.size();
        String str_link = "";
        // Empty links are skipped; each remaining link is decoded, and "Fhttp" links never match
        // because they do not start with "http".
        for (int i = 0; i < size; i++) {
            str_link = bannerList.get(i).getLink();
            if (TextUtils.isEmpty(str_link)) {
                continue;
            }
            str_link = decodeBase64(str_link);
            if (!TextUtils.isEmpty(str_link) && str_link.startsWith("http")) {
                return str_link;
            }
        }
        return null;
    }

    public BannerNewestManager init(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        return getInstance();
    }

    public void pauseLoop() {

        // Does nothing while the banner is hidden or autoplay is off, leaving looping as it was.
        if (rootView.getVisibility() == View.GONE) {
            return;
        }

        if (!autoPlay) {
            return;
        }

        if (loopTask != null) {
            loopTask.cancel();
            loopTask = null;
            loopTimer.cancel();
        }
        looping = false;
    }

    /**
     * 直接显示在imageView上
     *
     * @param list 图片数据
     */
    public BannerNewestManager setLocalSource(List<Banner> list) {
        bannerList = list;
        // The same list object as bannerList, so click indices line up with imageViews.
        shownBanners = list;

        int realCount = bannerList.size();

        imageViews = new ArrayList<ImageView>();

        for (int i = 0; i < realCount; i++) {
            ImageView imageView;
            int id = bannerList.get(i).getId();
            imageView = new RoundImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Passes an empty URL and the banner's getId() to ImageHelper.loadImage.
            ImageHelper.loadImage("", imageView, id);
            imageViews.add(imageView);
        }
        realCount = imageViews.size();
        addDots(realCount);
        // With two images, the pages on each side of the current one map to the same view; for
        // example, 1535 and 1537 both map to image 1. The two copies give ViewPager distinct views
        // at those positions.
        if (realCount == 2) {
            for (int i = 0; i < realCount; i++) {
                ImageView imageView;
                int id = bannerList.get(i).getId();
                imageView = new RoundImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImage("", imageView, id);
                imageViews.add(imageView);
            }
        }
        initAdapter();
        return getInstance();
    }

    /**
     * 远程显示, 使用 loadImageSafe 展示图片
     *
     * @param list 图片数据
     */
    public BannerNewestManager setRemoteSource(List<Banner> list) {
        bannerList = list;
        // Collects only the banners that get an image, so indices in imageViews, shownBanners and
        // the dots match.
        shownBanners = new ArrayList<Banner>();

        int realCount = bannerList.size();

        imageViews = new ArrayList<ImageView>();

        for (int i = 0; i < realCount; i++) {

            ImageView imageView;
            String strUrl = bannerList.get(i).getImg();

            if (TextUtils.isEmpty(strUrl)) {
                // A banner without an image URL gets no page and no dot.
                continue;
            }

            imageView = new RoundImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageHelper.loadImageSafe(strUrl, imageView, R.drawable.sy_ic_banner_place_hold);
            imageViews.add(imageView);
            shownBanners.add(bannerList.get(i));
        }
        realCount = imageViews.size();
        addDots(realCount);
        // Same two-image duplication as setLocalSource, reading from shownBanners, which holds
        // exactly the two kept banners.
        if (realCount == 2) {
            for (int i = 0; i < realCount; i++) {
                ImageView imageView = null;
                String strUrl = shownBanners.get(i).getImg();

                imageView = new RoundImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImageSafe(strUrl, imageView, R.drawable.sy_ic_photo_loading);
                imageViews.add(imageView);
            }
        }
        initAdapter();
        return getInstance();
    }

    /**
     * @param autoPlay 标记开启或关闭定时循环任务
     */
    public void startLoop(boolean autoPlay) {
        if (rootView == null || rootView.getVisibility() == View.GONE) {
            return;
        }

        // Stored before the checks, so startLoop(false) also makes pauseLoop and the scroll
        // listener do nothing.
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            return;
        }
        // 只有一张图时, 标记无法开始 looper
        if (imageViews.size() == 1) {
            // A single image cannot scroll, so autoplay is switched off.
            this.autoPlay = false;
            return;
        }

        // 开启循环并标记
        if (loopTask == null) {
            loopTask = new LoopTask();
            loopTimer = new Timer();
            // The first tick comes after loopDelay ms and then one every loopPeriod ms.
            loopTimer.schedule(loopTask, loopDelay, loopPeriod);
            looping = true;
        }
    }

    private BannerNewestManager() {
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Also shows or hides the dot row, depending on whether the pager loops.
         */
        @Override
        public int getCount() {
            // 限定个数小于2时, 不进行无限滚动
            if (getRealCount() < 2) {
                dotsLayout.setVisibility(View.GONE);
                return getRealCount();
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
                return getRealCount() * loopMultiplier;
            }
        }

        public int getRealCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 获取真实虚拟区间的位置
            int pos = position % getRealCount();

            // 获取指示符对应的dot index
            int focusedIndex = position % getDotCount();

            ImageView imageView = imageViews.get(pos);

            // if imageView已经在其他容器中,附着先去除
            ViewParent parent = imageView.getParent();
            // destroyItem leaves views attached, so a view reused for a new position must first be
            // detached from where it was.
            if (parent != null) {
                ViewGroup p = (ViewGroup) parent;
                p.removeView(imageView);
            }

            // 设置指示点切换,目标dot位置
            imageView.setTag(focusedIndex);
            imageView.setOnClickListener(clickListener);

            // 挂接VIew
            container.addView(imageView);
            return imageView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                String str_link = shownBanners.get(pos).getLink();
                String str_title = shownBanners.get(pos).getTitle();
                String strUrl;
                // href
                if (TextUtils.isEmpty(str_link))
                    return;

                strUrl = decodeBase64(str_link);

                if (TextUtils.isEmpty(strUrl))
                    return;

                // The order matters: "Fhttp" does not start with "http", so it reaches the third
                // branch and opens in an external browser, while plain http links open in the
                // in-app web page.
                if (strUrl.startsWith("http")) {
                    openWebPage(strUrl, str_title);
                } else if (strUrl.startsWith("android")) {
                    openClassByName(strUrl);
                } else if (strUrl.startsWith("Fhttp")) {
                    openLink(strUrl);
                }
            }
        };

        private void openClassByName(String url) {
            String[] str = url.split("\\//");
            // 取最后的字符串作为类名
            String className = str[str.length - 1];
            if (TextUtils.isEmpty(className))
                return;
            Class clazz;
            try {
                clazz = Class.forName(className);
                ApplicationUtil.jumpToActivity(context, clazz, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void openWebPage(String url, String title) {
            Bundle bd = new Bundle();
            bd.putString("LINK", url);
            bd.putString("TITLE", title);
            LdpZBaseWebActivity.start(context, 1, bd);
            // Stops the timer so the carousel does not advance behind the opened page.
            pauseLoop();
        }

        /**
         * Intentionally empty; instantiateItem detaches reused views itself.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    private class LoopTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so the page change itself happens
            // on the handler's thread.
            synchronized (viewPager) {
                if (looping) {
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    private class FixedSpeedScroller extends Scroller {

        private int scrollDuration = 1200;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public void setDuration(int time) {
            scrollDuration = time;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the duration passed by ViewPager and always uses scrollDuration.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form also uses scrollDuration instead of the Scroller default.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
