/*
 * A singleton that runs an auto-scrolling image banner on a ViewPager, with a row of indicator
 * dots. Callers chain init, attachViewPager, then setRemoteSource or setLocalSource, which build
 * the ImageViews, add the dots and install the adapter. startLoop schedules a Timer whose task
 * posts to loopHandler, and the handler advances currentPosition on the handler's thread. A page
 * listener keeps the focused dot in step, pauses on drag and resumes on idle. Clicks decode a
 * Base64 link and open an in-app web page, an activity by class name, or an external browser.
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

@SuppressWarnings("FieldCanBeLocal")
public class BannerSameCityManager {

    private ViewPager viewPager;
    private Context context;
    /**
     * 平滑滚动开关
     */
    private boolean smoothScroll = true;
    /**
     * 循环轮播开关
     */
    private boolean looping = false;
    /**
     * 手动滑动结束后是否自动继续轮播
     */
    private boolean autoResume = true;
    /**
     * 轮播启动延迟时间
     */
    private int loopDelay = 5000;
    /**
     * 轮播间隔时间
     */
    private int loopPeriod = 5000;
    /**
     * 虚拟长度的图片长度【乘以图片张数后为Viewpager虚拟条目数】
     */
    private int virtualCount = 1024;
    /**
     * 滚动动画时长
     */
    private int scrollDuration = 1200;
    /**
     * 控制开关小圆点的数量
     */
    private int minDotCount = 1;
    /**
     * 小圆点dp宽度
     */
    private int dotWidthDp = 5;
    /**
     * 小圆点dp高度
     */
    private int dotHeightDp = 5;
    /**
     * 小圆点左边距
     */
    private int dotMarginLeftDp = 2;
    /**
     * 小圆点右边距
     */
    private int dotMarginRightDp = 2;
    /**
     * 当前页标ID
     */
    private int currentPosition = 0;

    /**
     * Views shown by the adapter. For exactly two banners it holds four entries, the second pair
     * repeating the first, and pages pick a view by position modulo its size.
     */
    private List<ImageView> images;
    private List<Banner> banners;
    /**
     * Banners that produced a view, in the same order as the first entries of images; the click
     * listener indexes it by the tag stored on the clicked view.
     */
    private List<Banner> imageBanners;
    private LinearLayout dotsLayout;
    /**
     * Indicator dots: index 0 is v_dot0 from the layout and addDots appends the rest, so its size
     * equals the banner count when there are two or more, and stays 1 otherwise.
     */
    private List<View> dots;

    /**
     * A non-null loopTask means a timer is scheduled; startLoop checks it to avoid scheduling
     * twice, and pauseLoop and cancelLoop cancel both and clear it.
     */
    private LoopTask loopTask;
    private Timer loopTimer;

    private View rootView;

    /**
     * Runs on the Timer's background thread, so it only posts an empty message; the page change
     * itself happens in loopHandler.
     */
    private class LoopTask extends TimerTask {

        @Override
        public void run() {
            synchronized (viewPager) {
                if (looping) {
                    loopHandler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    /**
     * Private so instances come only from ManagerHolder or getInstance.
     */
    private BannerSameCityManager() {

    }


    /**
     * Holder idiom: the first instance is created when getInstance first touches ManagerHolder.
     */
    private static class ManagerHolder {
        private static BannerSameCityManager manager = new BannerSameCityManager();
    }


    /**
     * Returns an empty string when Base64.decode throws IllegalArgumentException, so callers treat
     * undecodable links the same as missing ones.
     */
    private String decodeBase64(String encode) {
        String decode = "";
        try {
            decode = new String(Base64.decode(encode.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return decode;
    }

    /**
     * Adds dots only for indexes minDotCount..count-1 because the layout already supplies the
     * first; with count 4 it adds three, giving four in total, and with one or no images it adds
     * none.
     */
    private void addDots(int count) {
        if (count <= minDotCount) {
            return;
        }
        int param_width = ApplicationUtil.dip2px(dotWidthDp);
        int param_height = ApplicationUtil.dip2px(dotHeightDp);
        int margin_left = ApplicationUtil.dip2px(dotMarginLeftDp);
        int margin_right = ApplicationUtil.dip2px(dotMarginRightDp);
        // One LayoutParams object is shared by every dot created in this call.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(param_width, param_height);
        params.setMargins(margin_left, 0, margin_right, 0);
        for (int i = minDotCount; i < count; i++) {
            View dot = new View(context);
            dot.setLayoutParams(params);
            // 为每个小圆点设置背景
            dot.setBackgroundResource(R.drawable.sy_dot_normal);
            dotsLayout.addView(dot);
            dots.add(dot);
        }
    }

    /**
     * Starts in the middle of the virtual range so the user can swipe backward a long way; with 3
     * images, 1024 >> 1 = 512 gives 1536, which is 0 modulo 3, so the first banner shows.
     */
    private void setupAdapter() {
        viewPager.setAdapter(new BannerPagerAdapter());
        currentPosition = images.size() * (virtualCount >> 1);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Reuses the same few ImageView objects for every virtual position mapped to them; destroyItem
     * is empty, so the adapter never removes views itself.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        public int getImageCount() {
            return images.size();
        }

        /**
         * The decoded link's prefix chooses the target: "http" opens the in-app web page,
         * "android" starts an activity, "Fhttp" (which does not match "http") goes to an external
         * browser, and anything else is ignored.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is position modulo the dot count; with two banners and four images that
                // is 0 or 1, within imageBanners' two entries.
                int clickPosition = (int) v.getTag();
                String link = imageBanners.get(clickPosition).getLink();
                String title = imageBanners.get(clickPosition).getTitle();
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                link = decodeBase64(link);
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                if (link.startsWith("http")) {
                    openWebPage(link, title);
                } else if (link.startsWith("android")) {
                    openActivityByClassName(link);
                } else if (link.startsWith("Fhttp")) {
                    openExternalLink(link);
                }
            }
        };

        private void openActivityByClassName(String link) {
            String[] parts = link.split("\\//");
            String className = parts[parts.length - 1];
            if (TextUtils.isEmpty(className)) {
                return;
            }
            try {
                Class cls = Class.forName(className);
                ApplicationUtil.jumpToActivity(context, cls, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Also pauses the loop so the banner does not keep scrolling behind the opened page.
         */
        private void openWebPage(String link, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("LINK", link);
            bundle.putString("TITLE", title);
            LdpZBaseWebActivity.start(context, 1, bundle);
            pauseLoop();
        }

        /**
         * Also toggles the dots row. With fewer than two images it returns the real count and
         * hides the dots, so there is no wraparound; otherwise it returns count × virtualCount,
         * e.g. 3 × 1024 = 3072 pages.
         */
        @Override
        public int getCount() {
            if (getImageCount() < 2) {
                dotsLayout.setVisibility(View.GONE);
                return getImageCount();
            }
            dotsLayout.setVisibility(View.VISIBLE);
            return getImageCount() * virtualCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * With two banners, images has 4 entries and dots 2, so position 5 shows view 1 and tags
         * it with dot 1. Four distinct views keep ViewPager's current and neighbouring pages from
         * needing the same view at once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = position % getImageCount();
            int dotIndex = position % getDotCount();
            ImageView imageView = images.get(realPosition);
            // A view still attached to another page must be detached first, since a view can have
            // only one parent.
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                parentViewGroup.removeView(imageView);
            }
            imageView.setTag(dotIndex);
            imageView.setOnClickListener(clickListener);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Falls back to 1 before attachViewPager creates the list, which keeps the modulo in
     * instantiateItem from dividing by zero.
     */
    private int getDotCount() {
        if (dots != null) {
            return dots.size();
        }
        return 1;
    }

    /**
     * ViewPager的滑屏监听
     */
    private void addPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int lastDotIndex = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (!autoResume) {
                    return;
                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pauseLoop();
                } else if (state == ViewPager.SCROLL_STATE_IDLE && !looping) {
                    startLoop(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Moves the focused drawable from the previous dot to position modulo the dot count.
            // While not looping, it stores the position so a later automatic restart continues
            // from the page the user left.
            @Override
            public void onPageSelected(int position) {
                int dotIndex = position % getDotCount();
                dots.get(lastDotIndex).setBackgroundResource(R.drawable.sy_dot_normal);
                dots.get(dotIndex).setBackgroundResource(R.drawable.sy_dot_focused);

                if (!looping) {
                    currentPosition = position;
                }
                lastDotIndex = dotIndex;
            }
        });
    }

    /**
     * 替换Scroller
     */
    private void replaceScroller(ViewPager viewPager, int duration) {
        try {
            Field scrollerField;
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(context);
            scroller.setDuration(duration);
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores any duration ViewPager passes and uses its own, so every animated page change lasts
     * scrollDuration ms (1200 by default).
     */
    private class FixedDurationScroller extends Scroller {

        private int duration = scrollDuration;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }


    /**
     * Replaces every "Fhttp" with "http", then opens a chooser through the app's main activity, or
     * shows a toast when no installed app can handle the URL.
     */
    private void openExternalLink(String linkUrl) {
        linkUrl = linkUrl.startsWith("Fhttp") ? linkUrl.replace("Fhttp", "http") : linkUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkUrl));
        if (intent.resolveActivity(AppSys.getInstance().getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(intent, "请选择浏览器");
            AppSys.getInstance().getMainActivity().startActivity(chooser);
        } else {
            ApplicationUtil.showToast(AppSys.getInstance(), "没有匹配的程序");
        }
    }


    /************************************************************************/
    /********     在以下部分进行页面初始化，暴露了以下方法供外部调用 ************/
    /************************************************************************/


    public static BannerSameCityManager getInstance() {
        if (ManagerHolder.manager == null) {
            ManagerHolder.manager = new BannerSameCityManager();
        }
        return ManagerHolder.manager;
    }

    /**
     * Must come first: context is needed to build image views and dots, and rootView is needed by
     * attachViewPager and the loop methods.
     */
    public BannerSameCityManager init(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        return getInstance();
    }

    /**
     * Does nothing without a root view from init. Otherwise it finds the pager and dots container,
     * seeds dots with v_dot0, and installs the fixed-duration scroller and the page listener.
     */
    public BannerSameCityManager attachViewPager(int vpId) {
        if (null == rootView) {
            return getInstance();
        }
        viewPager = (ViewPager) rootView.findViewById(vpId);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);
        rootView.setVisibility(View.VISIBLE);

        //添加初始dot，方便初始化
        View dot0 = rootView.findViewById(R.id.v_dot0);

        dots = new ArrayList<>();
        dots.add(dot0);
        replaceScroller(viewPager, scrollDuration);
        addPageListener(viewPager);
        return getInstance();
    }

    /**
     * Only banners with a non-empty image URL get a view. For exactly two, a second pair with the
     * same URLs is appended, so images has four while dots stay at two. Needs attachViewPager
     * first for dots and the pager.
     */
    public BannerSameCityManager setRemoteSource(List<Banner> banners) {
        this.banners = banners;
        int imgCount = banners.size();
        images = new ArrayList<>();
        imageBanners = new ArrayList<>();
        for (int i = 0; i < imgCount; i++) {
            String img = this.banners.get(i).getImg();
            if (!TextUtils.isEmpty(img)) {
                imageBanners.add(this.banners.get(i));
                ImageView iv = new RoundImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImageSafe(img, iv, R.drawable.sy_ic_banner_place_hold);
                images.add(iv);
            }
        }
        int bannerLen = images.size();
        addDots(bannerLen);
        //2张图需要复制2份
        if (bannerLen == 2) {
            for (int i = 0; i < bannerLen; i++) {
                String img = imageBanners.get(i).getImg();
                ImageView iv = new RoundImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImageSafe(img, iv, R.drawable.sy_ic_photo_loading);
                images.add(iv);
            }
        }
        setupAdapter();
        return getInstance();
    }

    /**
     * Like setRemoteSource, but each banner supplies a drawable id and every banner gets a view,
     * so imageBanners is the given list itself.
     */
    public BannerSameCityManager setLocalSource(List<Banner> banners) {
        this.banners = banners;
        this.imageBanners = banners;
        int imgCount = banners.size();
        images = new ArrayList<>();
        for (int i = 0; i < imgCount; i++) {
            int id = this.banners.get(i).getId();
            ImageView iv = new RoundImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageHelper.loadImage("", iv, id);
            images.add(iv);
        }
        int bannerLen = images.size();
        addDots(bannerLen);
        //2张图需要复制2份
        if (bannerLen == 2) {
            for (int i = 0; i < bannerLen; i++) {
                int imageId = this.banners.get(i).getId();
                ImageView iv = new RoundImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImage("", iv, imageId);
                images.add(iv);
            }
        }
        setupAdapter();
        return getInstance();
    }

    /**
     * Records autoResume and starts a Timer only if none is running: the first step comes after
     * loopDelay ms, then one every loopPeriod ms. With a single image it also clears autoResume,
     * so a drag will not restart the loop.
     */
    public void startLoop(boolean autoResume) {
        if (rootView == null || rootView.getVisibility() == View.GONE) {
            return;
        }
        this.autoResume = autoResume;
        if (!autoResume) {
            return;
        }
        if (images.size() == 1) {
            this.autoResume = false;
            return;
        }
        if (loopTask == null) {
            loopTask = new LoopTask();
            loopTimer = new Timer();
            loopTimer.schedule(loopTask, loopDelay, loopPeriod);
            looping = true;
        }
    }

    /**
     * Besides stopping the timer, clears the singleton holder so the next getInstance builds a new
     * manager.
     */
    public void cancelLoop() {
        if (loopTask != null) {
            loopTask.cancel();
            loopTask = null;
            loopTimer.cancel();
        }
        looping = false;
        ManagerHolder.manager = null;
    }

    /**
     * Cancels the timer but keeps the singleton, unlike cancelLoop; it does nothing while the root
     * view is gone or autoResume is off.
     */
    public void pauseLoop() {
        if (rootView.getVisibility() == View.GONE) {
            return;
        }
        if (!autoResume) {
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
     * Uses the Looper of the thread that constructs the manager. It checks looping again because a
     * pause can land after a message was already posted.
     */
    private Handler loopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (looping) {
                // Advances one page per tick; starting at 1536 of 3072, the end is 1536 ticks
                // away, over two hours at 5 s each.
                ++currentPosition;
                viewPager.setCurrentItem(currentPosition, smoothScroll);
            }
        }
    };

    /**
     * 获取第一个可用的http链接
     */
    public String getHttpUrl() {
        if (null == banners || banners.size() < 1) {
            return null;
        }
        int bannerLen = banners.size();
        for (int i = 0; i < bannerLen; i++) {
            String link = banners.get(i).getLink();
            if (TextUtils.isEmpty(link)) {
                continue;
            }
            link = decodeBase64(link);
            if (TextUtils.isEmpty(link)) {
                continue;
            }
            if (link.startsWith("http")) {
                return link;
            }
        }
        return null;
    }

}
