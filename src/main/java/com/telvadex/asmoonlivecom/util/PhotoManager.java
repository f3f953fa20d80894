/*
 * Drives an auto-rotating image carousel on a ViewPager, with dot indicators and an n/total label,
 * as a singleton. Callers chain getInstance, init, attachViewPager, a source setter and then
 * startLoop; each step uses fields set by the one before. The adapter reports many times the real
 * page count and starts in the middle, and positions are reduced by modulo to an image and a dot.
 * A Timer task posts to a Handler that advances the page. Dragging pauses it, going idle restarts
 * it, and cancelLoop stops it and drops the singleton.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailGalleryActivity;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.bean.Call;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片管理器
 */
public class PhotoManager {
    /**
     * Length in ms of every page slide, forced through FixedDurationScroller.
     */
    private static final int DEFAULT_SCROLL_DURATION = 1200;
    /**
     * 轮播开始延时
     */
    private static final int DEFAULT_LOOP_START_DELAY = 3000;
    /**
     * 轮播间隔
     */
    private static final int DEFAULT_LOOP_PERIOD = 5000;
    /**
     * 首个默认选中位置
     */
    private static final int DEFAULT_SELECTED_POS = 0;
    /**
     * 在点指示器的集合中, 从哪个索引开始(首个视为不可滑动项)
     */
    private static final int DEFAULT_DOTARRAY_FIRST = 1;

    /**
     * Found in rootView by attachViewPager and null until then. LoopTask also synchronizes on it.
     */
    private ViewPager viewPager;

    /**
     * Shows selected/total, for example 2/5, where the total is the dot count.
     */
    private TextView pageIndicator;
    /**
     * 图片集合
     */
    private List<AlbumRobot> albums;
    /**
     * 点指示器集合
     */
    private List<View> dots;
    /**
     * 实际的图片控件集合
     */
    private List<ImageView> images;
    /**
     * Album index of each remote image, or null when every album has an image.
     */
    private List<Integer> albumPositions;
    /**
     * 根物理视图
     */
    private View rootView;
    /**
     * 点指示器容器
     */
    private LinearLayout dotsLayout;
    /**
     * 图片点击回调(对象)
     */
    private OnPhotoClickCallBack photoClickCallBack;
    /**
     * 自动切页时是否平滑滚动
     */
    private boolean smoothScroll = true;
    /**
     * 轮播标志
     */
    private boolean looping = DEFAULT_LOOPING;
    /**
     * Read on the Timer thread by LoopTask and by the Handler. It is true only while a LoopTask is
     * scheduled.
     */
    private static final boolean DEFAULT_LOOPING = false;
    /**
     * 启/停
     */
    private boolean autoPlayEnabled = true;
    /**
     * 轮播任务
     */
    private LoopTask loopTask;
    /**
     * Timer that runs loopTask
     */
    private Timer loopTimer;
    /**
     * 轮播水平切页事件的开始延时
     */
    private int loopDelay = DEFAULT_LOOP_START_DELAY;
    /**
     * 轮播水平切页事件的间隔时长
     */
    private int loopPeriod = DEFAULT_LOOP_PERIOD;
    /**
     * 循环无限滚动的流畅滚界值
     * 用此放大倍数乘于 images.size() 并作为有效的页数总数
     */
    private int loopMultiplier = LOOP_MULTIPLIER;
    /**
     * With 3 images the adapter reports 3 × 1024 = 3072 pages, and setupAdapter starts at 3 × 512
     * = 1536, leaving about 1536 swipes each way.
     */
    private static final int LOOP_MULTIPLIER = (1024);
    /**
     * 渐变时间
     */
    private int scrollDuration = DEFAULT_SCROLL_DURATION;
    /**
     * 在点指示器的集合中, 从哪个索引开始(首个视为不可滑动项)
     */
    private int firstDotIndex = DEFAULT_DOTARRAY_FIRST;
    /**
     * 点指示器的尺寸与边距(dp)
     */
    private int dotWidth = 5;
    private int dotHeight = 5;
    private int dotMarginLeft = 2;
    private int dotMarginRight = 2;

    /**
     * 当前选中位置(在水平滑动导航图片时, 此位置会发生更新)
     */
    private int currentPosition = 0;
    /**
     * 选中的点指示器索引
     */
    private int selectedIndex = 0;
    /**
     * 轮播水平切页
     */
    private LoopHandler loopHandler = new LoopHandler(this);

    /**
     * Runs on the looper of the thread that constructed the manager. Each message moves the
     * carousel one page forward unless the manager is gone or looping is off.
     */
    private static class LoopHandler extends Handler {
        /**
         * 使用弱引用持有manager, 避免Handler导致内存泄漏
         */
        private WeakReference<PhotoManager> managerRef;

        public LoopHandler(PhotoManager manager) {
            this.managerRef = new WeakReference<PhotoManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // A message arriving after pauseLoop or cancelLoop is dropped here, because both clear
            // looping.
            if (manager.looping) {
                manager.currentPosition++;
                manager.viewPager.setCurrentItem(manager.currentPosition, manager.smoothScroll);
            }
        }
    }

    /**
     * 设置适配器, 并定位到中间位置以便双向循环滑动
     */
    private void setupAdapter() {
        this.viewPager.setAdapter(new PhotoPagerAdapter());
        // Starting at size × 512 keeps position % size at 0, so the first image shows. With one
        // image getCount is 1 and ViewPager clamps the item to 0.
        this.currentPosition = images.size() * (loopMultiplier >> 1);
        this.viewPager.setCurrentItem(currentPosition);
    }

    /**
     * 画点视图
     */
    private void addDots(int size) {
        // The first dot is v_dot0 from the layout, so only size minus 1 views are made. With 3
        // images, dots 1 and 2 are added for a total of 3; size 0 or 1 adds none.
        if (size > firstDotIndex) {
            int w = ApplicationUtil.dip2px(dotWidth);
            int h = ApplicationUtil.dip2px(dotHeight);
            int l = ApplicationUtil.dip2px(dotMarginLeft);
            int r = ApplicationUtil.dip2px(dotMarginRight);
            // One LayoutParams object is shared by every new dot.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.setMargins(l, 0, r, 0);
            View dot;
            for (int num = firstDotIndex; num < size; num++) {
                dot = new View(rootView.getContext());
                dot.setLayoutParams(params);
                dot.setBackgroundResource(R.drawable.sy_dot_normal);
                dot.setVisibility(View.VISIBLE);
                dotsLayout.addView(dot);
                this.dots.add(dot);
            }
        }
    }

    /**
     * 点标记个数
     */
    private int getDotCount() {
        // Falls back to 1 so the modulo in instantiateItem and onPageSelected never divides by
        // zero before dots exists.
        return this.dots != null ? this.dots.size() : 1;
    }

    /**
     * 设置默认滑动时长
     */
    private void setScrollDuration(ViewPager view, int duration) {
        try {
            // Swaps ViewPager's private mScroller by reflection. If the field is missing or
            // inaccessible, the error is only logged and the default scroll speed stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(rootView.getContext());
            scroller.setDuration(duration);
            scrollerField.set(view, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores any duration the ViewPager asks for and uses its own, which is set before the
     * scroller is installed.
     */
    private class FixedDurationScroller extends Scroller {
        private int duration = DEFAULT_SCROLL_DURATION;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * 切页事件设置
     */
    private void attachPageListener(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastFocusIndex = DEFAULT_SELECTED_POS;

            @Override
            public void onPageScrollStateChanged(int state) {
                // With auto play off, drags and releases leave the timer alone.
                if (!autoPlayEnabled) {
                    return;
                }
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    // Dragging cancels the timer so no automatic page change fights the swipe.
                    // Idle then starts a fresh one, which waits loopDelay again before its first
                    // move.
                    pauseLoop();
                } else if (ViewPager.SCROLL_STATE_IDLE == state) {
                    if (!looping) {
                        startLoop(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reduces the adapter position to a dot, so with 3 dots position 1537 selects dot
                // 1. The previous dot is reset before the new one is highlighted.
                selectedIndex = position % getDotCount();
                dots.get(lastFocusIndex).setBackgroundResource(R.drawable.sy_dot_normal);
                dots.get(selectedIndex).setBackgroundResource(R.drawable.sy_dot_focused);
                if (!looping) {
                    // Only manual swipes write currentPosition here, so the next automatic step
                    // continues from where the user left off.
                    currentPosition = position;
                }
                lastFocusIndex = selectedIndex;

                // The total is the dot count, one per distinct image.
                pageIndicator.setText((selectedIndex + 1) + "/" + getDotCount());
            }
        });
    }

    private static class SingletonHolder {
        private static PhotoManager instance = new PhotoManager();
    }

    public static PhotoManager getInstance() {
        // cancelLoop sets the holder's instance to null, so a new manager is built here on the
        // next call.
        if (SingletonHolder.instance == null) {
            SingletonHolder.instance = new PhotoManager();
        }
        return SingletonHolder.instance;
    }

    /**
     * 缺省设定
     */
    private PhotoManager() {
    }

    /**
     * Stops the timer, resets the selected dot to the first one and forgets the singleton. This
     * object keeps its views, but later getInstance calls get a fresh manager.
     */
    public void cancelLoop() {
        this.selectedIndex = DEFAULT_SELECTED_POS;
        if (this.loopTask != null) {
            this.loopTask.cancel();
            this.loopTimer.cancel();
            this.loopTask = null;
        }
        this.looping = false;
        SingletonHolder.instance = null;
    }

    /**
     * Stores the root view and returns the singleton for chaining. The root must contain the
     * pager, tv_photo_page, ll_dots and v_dot0.
     */
    public PhotoManager init(View v) {
        this.rootView = v;
        return getInstance();
    }

    public PhotoManager attachViewPager(int viewId) {
        // Without a root view the call changes nothing.
        if (this.rootView == null) {
            return getInstance();
        }
        this.viewPager = (ViewPager) this.rootView.findViewById(viewId);
        this.pageIndicator = (TextView) this.rootView.findViewById(R.id.tv_photo_page);
        this.dotsLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_dots);
        this.rootView.setVisibility(View.VISIBLE);
        // Restarts the dot list with the layout's own first dot, matching the firstDotIndex of 1
        // used by addDots.
        this.dots = new ArrayList<View>();
        View dot = this.rootView.findViewById(R.id.v_dot0);
        this.dots.add(dot);
        // Must run before a source is set, since addDots writes into dotsLayout and dots.
        setScrollDuration(this.viewPager, scrollDuration);
        attachPageListener(this.viewPager);
        return getInstance();
    }

    /**
     * 设置多张本地图片(使用占位图)
     */
    public PhotoManager setLocalSource(List<AlbumRobot> srcs) {
        this.albums = srcs;
        // A null albumPositions means image i belongs to album i, which the click handler relies
        // on.
        this.albumPositions = null;
        int count = srcs.size();
        this.images = new ArrayList<ImageView>();
        ImageView image;
        for (int num = 0; num < count; num++) {
            image = new ImageView(rootView.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every image shows only the placeholder; album paths are not loaded.
            ImageHelper.loadImage("", image, R.drawable.sy_bg_home_place_holder);
            this.images.add(image);
        }
        int size = this.images.size();
        addDots(size);
        // Dots are added before padding, so two images give 2 dots over 4 views. instantiateItem
        // detaches a view from its old parent, so two views alone would be pulled between
        // neighbouring pages.
        if (size == 2) {
            // 只有两张时再补两张, 保证循环滑动时视图不重复
            for (int i=0;i<size;i++) {
                ImageView image2 = new ImageView(rootView.getContext());
                image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImage("", image2, R.drawable.sy_bg_home_place_holder);
                this.images.add(image2);
            }
        }
        setupAdapter();
        return getInstance();
    }

    /**
     * 设置多张网络图片(跳过无路径的项)
     */
    public PhotoManager setRemoteSource(List<AlbumRobot> srcs) {
        this.albums = srcs;
        int count = srcs.size();
        this.images = new ArrayList<ImageView>();
        // Records, for each image, the album index it came from, since albums with an empty path
        // get no image.
        this.albumPositions = new ArrayList<Integer>();
        for (int num = 0; num < count; num++) {
            String path = this.albums.get(num).getPath();
            if (!TextUtils.isEmpty(path)) {
                ImageView image = new ImageView(rootView.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.loadImageSafe(path, image, R.drawable.vnmk_bg_loading_default_square);
                this.images.add(image);
                // For paths a, empty and b, this gives two images with albumPositions 0 and 2.
                this.albumPositions.add(num);
            }
        }
        addDots(this.images.size());
        if (this.images.size() == 2) {
            // 只有两张时再补两张, 保证循环滑动时视图不重复
            for (int i = 0; i < 2; i++) {
                ImageView image2 = new ImageView(rootView.getContext());
                image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The extra two reload the first two kept albums, so pages 2 and 3 repeat images 0
                // and 1, matching position % 2 for the dots.
                ImageHelper.loadImageSafe(this.albums.get(this.albumPositions.get(i)).getPath(), image2, R.drawable.vnmk_bg_loading_default_square);
                this.images.add(image2);
            }
        }
        setupAdapter();
        return getInstance();
    }


    /**
     * 设置图片点击回调对象
     */
    public void setOnPhotoClickCallBack(OnPhotoClickCallBack callback) {
        // Must be set before any image is tapped, since the click handler calls it without a null
        // check.
        this.photoClickCallBack = callback;
    }

    /**
     * 图片点击回调接口, 提供跳转相册详情所需的数据
     */
    public interface OnPhotoClickCallBack {

        int getIdentity();

        int getStatus();

        Call getCallTarget();
    }

    /**
     * 轮播图片适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        /**
         * 获取实际数量
         */
        public int getRealCount() {
            return images.size();
        }

        @Override
        public int getCount() {
            // Fewer than 2 images gives the plain count, so a single image cannot be swiped;
            // otherwise the count is multiplied by loopMultiplier.
            return getRealCount() < 2 ? getRealCount() : getRealCount() * loopMultiplier;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Left empty: views stay in images and are reused by instantiateItem, which detaches them
         * from any parent first.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view comes from position % image count and the tag from position % dot count.
            // These differ only when two images were padded to four.
            int realPosition = position % getRealCount();
            int dotIndex = position % getDotCount();

            View view = images.get(realPosition);
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            view.setTag(dotIndex);
            view.setOnClickListener(clickListener);
            container.addView(view);
            return view;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到相册详情
                Bundle bundle = new Bundle();
                Call callTarget = photoClickCallBack.getCallTarget();
                int identity = photoClickCallBack.getIdentity();
                int status = photoClickCallBack.getStatus();
                // Uses selectedIndex, not the tapped view, and sends a 1-based album index. With
                // albumPositions 0 and 2 and dot 1 selected, position is 3.
                bundle.putInt("position", (albumPositions != null ? albumPositions.get(selectedIndex) : selectedIndex) + 1);
                bundle.putInt("identity", identity);
                bundle.putInt("status", status);
                bundle.putSerializable("call_target", callTarget);
                // The whole album list is sent, so the cast fails unless the list given to the
                // source setter is Serializable.
                bundle.putSerializable("album", (Serializable) albums);
                ApplicationUtil.jumpToActivity(viewPager.getContext(), LdpZUserDetailGalleryActivity.class, bundle);
            }
        };

    }

    /**
     * 开启轮播动画
     * auto 是否自动播放
     */
    public void startLoop(boolean auto) {
        // Does nothing without a root view or when it is GONE. Otherwise the label is refreshed
        // even if auto play stays off.
        if (this.rootView == null || this.rootView.getVisibility() == View.GONE) {
            return;
        }
        this.pageIndicator.setText((selectedIndex + 1) + "/" + getDotCount());
        this.autoPlayEnabled = auto;
        if (!this.autoPlayEnabled) {
            return;
        }
        // One image turns auto play off, so the page listener stops reacting too.
        if (this.images.size() == 1) {
            this.autoPlayEnabled = false;
            return;
        }
        // An existing task is kept, so repeated calls do not stack timers. A cancelled Timer
        // cannot be reused, so each start creates a new one.
        if (this.loopTask == null) {
            this.loopTask = new LoopTask();
            this.loopTimer = new Timer();
            // The first step comes after loopDelay, 3000 ms, then every loopPeriod, 5000 ms, on
            // the Timer's own thread.
            this.loopTimer.schedule(this.loopTask, this.loopDelay, this.loopPeriod);
            this.looping = true;
        }
    }

    /**
     * 暂停轮播动画,需要再开启时, 只需调用本类中的start方法
     */
    public void pauseLoop() {
        if (this.rootView == null || this.rootView.getVisibility() == View.GONE) {
            return;
        }
        // Returns early when auto play is off, leaving looping and any task as they are.
        if (!this.autoPlayEnabled) {
            return;
        }
        if (this.loopTask != null) {
            this.loopTask.cancel();
            this.loopTimer.cancel();
            this.loopTask = null;
        }

        this.looping = false;
    }

    private class LoopTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message; the Handler makes the page
            // change on its looper thread.
            synchronized (viewPager) {
                if (looping) {
                    loopHandler.obtainMessage().sendToTarget();
                }
            }
        }
    }
}
