// Replacement of ImageWatcher's ImageWatcher: a full-screen picture viewer laid over the
// activity; show() pages through the given pictures (loaded with Glide) starting at the tapped
// one, a tap or the back key closes it.
package com.alice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer over an activity.
 */
public class ImageWatcher extends FrameLayout {

    private final ViewPager pager;
    private final TextView indexView;
    private final List<String> urls = new ArrayList<>();

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setVisibility(GONE);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(16);
        LayoutParams indexLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indexLp.topMargin = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(indexView, indexLp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    /**
     * Shows urlList full screen, starting at the picture of the tapped view i (its place in
     * imageGroupList).
     */
    public void show(ImageView i, List<ImageView> imageGroupList, List<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        urls.clear();
        urls.addAll(urlList);
        int start = imageGroupList == null ? 0 : Math.max(0, imageGroupList.indexOf(i));
        start = Math.min(start, urls.size() - 1);
        pager.setAdapter(new PicturePagerAdapter());
        pager.setCurrentItem(start, false);
        showIndex(start);
        setVisibility(VISIBLE);
        bringToFront();
    }

    /** Closes the viewer if it is showing; returns whether it was (and so consumed the back key). */
    public boolean handleBackPressed() {
        if (getVisibility() == VISIBLE) {
            dismiss();
            return true;
        }
        return false;
    }

    private void dismiss() {
        setVisibility(GONE);
        pager.setAdapter(null);
    }

    private void showIndex(int position) {
        indexView.setText(urls.size() > 1 ? (position + 1) + "/" + urls.size() : "");
    }

    /** One page per picture; a tap on a picture closes the viewer. */
    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Glide.with(container.getContext()).load(urls.get(position)).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** Creates an ImageWatcher laid over an activity's window. */
    public static class Helper {

        private final Activity activity;

        private Helper(Activity activity) {
            this.activity = activity;
        }

        public static Helper with(Activity activity) {
            return new Helper(activity);
        }

        /** Adds a hidden viewer on top of the activity's window and returns it. */
        public ImageWatcher create() {
            ImageWatcher watcher = new ImageWatcher(activity);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(watcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return watcher;
        }
    }
}
