/*
 * Shows a dialog with four leaderboard pages (day, week, month, all) built from one JSON string
 * passed in through newInstance. onCreate reads the string from the arguments. onCreateView wires
 * the tabs, the pager listener and the indicator width. onViewCreated parses the JSON into one
 * LinearLayout per key of rankKeys and hands the pages to RankPagerAdapter. The page index ties
 * the parts together: index i is rankKeys[i], the i-th tab in onClick and updateTabColors, and the
 * i-th slot the indicator slides to.
 */
package com.telvadex.asmoonlivecom.present;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Left margin in pixels of the indicator at page 0, set from 16dp in onCreateView;
     * updateIndicatorPosition adds the per-page shift to it.
     */
    private int indicatorOffset = 0;
    private TextView dayTab ,weekTab ,monthTab ,totalTab ;
    private View indicator ,space;
    private ViewPager viewPager ;
    private RankPagerAdapter pagerAdapter;
    private String rankJson;
    /**
     * Order matters: each key's array becomes the page at the same index, matching the tab order
     * day, week, month, total.
     */
    private String[] rankKeys = new String[]{"day_rank","week_rank","month_rank","all_rank"};
    /**
     * Stores the raw rank JSON under "RANK" so onCreate can read it back, including after the
     * fragment is recreated from its arguments.
     */
    public static RankDialog newInstance(String rankinfo){
        RankDialog rankDialog = new RankDialog();
        Bundle bundle = new Bundle();
        bundle.putString("RANK",rankinfo);
        rankDialog.setArguments(bundle);
        return rankDialog;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        if (getArguments()!=null){
            rankJson = getArguments().getString("RANK");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.rank);
        indicatorOffset = ApplicationUtil.dip2px(16);
        View view = inflater.inflate(R.layout.layout_rank, container ,false);
        dayTab = view.findViewById(R.id.tv_day);
        weekTab = view.findViewById(R.id.tv_week);
        monthTab = view.findViewById(R.id.tv_month);
        totalTab = view.findViewById(R.id.tv_total);
        indicator = view.findViewById(R.id.indicator);
        space = view.findViewById(R.id.space);
        viewPager = view.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator only while a swipe is in progress; frames with a zero offset
                // leave the margin from the last mid-scroll frame.
                if (positionOffset!=0&&positionOffsetPixels!=0){
                    updateIndicatorPosition(position,positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dayTab.setOnClickListener(this);
        weekTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        totalTab.setOnClickListener(this);
        // Must run after the tab views are found, since it reads dayTab and indicator.
        syncIndicatorWidth();
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no JSON the pager gets no adapter and stays empty.
        if (rankJson!=null){
            try {
                // getJSONArray throws if any of the four keys is missing or not an array; the
                // catch then skips setting the adapter, so one bad key leaves all four pages
                // blank.
                JSONObject json = new JSONObject(rankJson);
                List<View> pageViews = new ArrayList<>();
                for (int i=0; i<rankKeys.length; i++){
                    pageViews.add(createRankList(json.getJSONArray(rankKeys[i])));
                }
                pagerAdapter = new RankPagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds one page as a vertical list of inflated rows, each showing rank number, avatar and
     * nickname. A null array, an empty one, or one holding no JSON objects yields a single
     * centered placeholder text instead.
     */
    private View createRankList(JSONArray ranks){
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        if (ranks!=null){
            int len = ranks.length();
            for (int i = 0; i<len; i++){
                JSONObject json = ranks.optJSONObject(i);
                if (json!=null){
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rank_item,container,false);
                    TextView num = itemView.findViewById(R.id.tv_num);
                    TextView name = itemView.findViewById(R.id.tv_name);
                    ImageView icon = itemView.findViewById(R.id.iv_avatar);
                    ImageHelper.loadCircleImage(json.optString("head_image"),icon,R.drawable.sy_ic_head_male);
                    // The number comes from the array index, so a skipped non-object entry leaves
                    // a gap; if index 1 is not an object, the rows read 1, 3, 4.
                    num.setText((i+1)+"");
                    name.setText(json.optString("nickname"));
                    container.addView(itemView);
                }
            }
        }
        if (container.getChildCount()==0){
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setText("暂无数据~");
            tv.setTextSize(16);
            tv.setTextColor(ContextCompat.getColor(getContext(),R.color.text_66));
            container.addView(tv);
        }
        return container;
    }

    /**
     * The tab has no width until it has been laid out, so the width is copied in a global-layout
     * callback. The listener removes itself after the first call so it runs once. The method was
     * renamed in API 16, hence the version check.
     */
    private void syncIndicatorWidth() {
        dayTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = dayTab.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                params.width = width;
                indicator.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dayTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dayTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }
    /**
     * Slides the indicator by one tab width plus one gap per page. For example, with
     * indicatorOffset 48px, a 100px tab, a 20px gap, position 1 and offset 0.5, the margin is 48 +
     * 1.5 × 120 = 228px. It relies on the tabs and gaps all being as wide as dayTab and space.
     */
    private void updateIndicatorPosition(int position, float offset) {
        int spaceWidth = space.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        params.leftMargin = (int) (indicatorOffset + (position + offset) * (params.width + spaceWidth));
        indicator.setLayoutParams(params);
    }
    
    /**
     * Resets all four tabs, then highlights one; positions outside 0–3 leave every tab in the
     * default color.
     */
    private void updateTabColors(int position) {
        int defaultColor = ContextCompat.getColor(getContext() , R.color.text_66);
        int selectedColor = ContextCompat.getColor(getContext() , R.color.text_pink);
        dayTab.setTextColor(defaultColor);
        weekTab.setTextColor(defaultColor);
        monthTab.setTextColor(defaultColor);
        totalTab.setTextColor(defaultColor);
        switch (position) {
            case 0:
                dayTab.setTextColor(selectedColor);
                break;
            case 1:
                weekTab.setTextColor(selectedColor);
                break;
            case 2:
                monthTab.setTextColor(selectedColor);
                break;
            case 3:
                totalTab.setTextColor(selectedColor);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_day:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_week:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_month:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_total:
                viewPager.setCurrentItem(3);
                break;
        }
    }
    /**
     * Holds the prebuilt page views for the life of the adapter. destroyItem detaches a view and
     * instantiateItem re-attaches the same instance, and the view itself serves as the page key,
     * which is why isViewFromObject compares by identity.
     */
    private class RankPagerAdapter extends PagerAdapter {
        private List<View> pageViews ;
        RankPagerAdapter(List<View> pages) {
            pageViews = pages;
        }
        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if ( pageViews != null) {
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }
            return null;
        }
    }
}
