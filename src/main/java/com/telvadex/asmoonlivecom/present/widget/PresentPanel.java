/*
 * A sliding gift panel that shows a catalog of gifts and the user's backpack gifts in one
 * ViewPager, eight gifts per 4-column grid page. Catalog pages come first, then backpack pages or
 * a single empty view, so one selection index, 8 * page + position, covers both and is offset by
 * giftPageCount * 8 on backpack pages. The page change listener sets showingBackpack, which
 * refreshPresentPrice and the send button use to pick a list. A count menu slides in from the
 * right to set presentCount. Gift sends, charge clicks and show and hide events go out through
 * onActionListener. initData loads the backpack over HTTP and builds the pages once the response
 * arrives.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dravifen.lib.app.util.AppUtil;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.BackpackGiftModel;
import com.telvadex.asmoonlivecom.present.adapter.EightAdapter;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.adapter.VpAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物视图
 */
public class PresentPanel extends FrameLayout implements View.OnClickListener {

    /**
     * Index across all pages, computed as 8 * page + grid position; on backpack pages
     * giftPageCount * 8 must be subtracted to index the backpack list.
     */
    private int selectedGiftIndex = 0;
    /**
     * Gift count chosen in the count menu; it starts at 1 and multiplies the price shown to FEMALE
     * users.
     */
    private int presentCount = 1;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView balanceText;
    private List<View> pageDots;
    private List<View> pageViews;
    private onActionListener actionListener;
    private PresentAdapter presentAdapter;
    private TextView backpackTabText;
    private TextView giftTabText;
    private TextView presentButton;
    /**
     * True while the pager is on a page past the catalog pages, including the empty view shown
     * when the backpack has no gifts.
     */
    private boolean showingBackpack;
    /**
     * Number of catalog pages, ceil(catalog size / 8); it is also the pager index of the first
     * backpack page.
     */
    private int giftPageCount;
    private LinearLayout menuLayout;
    private TextView menuNumText;
    private ImageView arrowImage;
    private AnimatorSet showMenuAnimator;
    private AnimatorSet hideMenuAnimator;
    /**
     * Gift prices are divided by this before display, so with the default 100 a price of 150 shows
     * as 1.5.
     */
    private int priceDivisor = 100;
    /**
     * MALE shows the balance in balanceText, while FEMALE shows the price of the selected gift
     * times presentCount.
     */
    private UserMode userMode;
    private ThemeMode themeMode;

    public PresentPanel(Context context) {
        this(context, null);
    }

    public PresentPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresentPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * userMode and priceDivisor are stored before the pages are built, because setupPages passes
     * userMode to every page adapter. priceStr becomes the label of the send button.
     */
    public void setAdapter(PresentAdapter presentAdapter, UserMode userMode, int priceDivisor, String priceStr) {
        this.userMode = userMode;
        this.priceDivisor = priceDivisor;
        setAdapter(presentAdapter);
        TextView presentText = (TextView) findViewById(R.id.tv_present);
        presentText.setText(priceStr);

        // FEMALE users get no charge button, and each count label in the menu has its unit text
        // replaced.
        if (userMode == UserMode.FEMALE) {
            findViewById(R.id.tv_charge).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_unit_1)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_2)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_3)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_4)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_5)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_6)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_7)).setText("个");
            ((TextView) findViewById(R.id.tv_unit_8)).setText("个");
        }
    }

    public enum UserMode {
        MALE, FEMALE
    }

    public enum ThemeMode {
        Dark, Light
    }

    /**
     * Returns true when the open menu was closed, so callers treat the click as consumed and do
     * not act on it.
     */
    private boolean hideMenuIfVisible() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenuAnimated();
            return true;
        }
        return false;
    }

    /**
     * Shown only in FEMALE mode. The index checks also reject a selection from the other list, for
     * example a backpack selection while the catalog pages are showing.
     */
    private void refreshPresentPrice() {
        if (userMode == UserMode.FEMALE && null != presentAdapter && presentAdapter.getList() != null) {
            List<Present> gifts;
            int index;
            // backpack pages follow the gift pages, so their indices are offset
            if (showingBackpack) {
                gifts = presentAdapter.getBackpackGifts();
                index = selectedGiftIndex - giftPageCount * 8;
            } else {
                gifts = presentAdapter.getList();
                index = selectedGiftIndex;
            }
            // A backpack selection is at least giftPageCount * 8, which is never below the catalog
            // size, so it is out of range here when the catalog is showing. A catalog selection
            // becomes negative on the backpack side.
            if (null == gifts || index < 0 || index >= gifts.size())
                return;
            Present present = gifts.get(index);

            // With price 150, count 3 and divisor 100, this gives 450 / 100 = 4.5, displayed as
            // "4.5".
            String totalIncome = String.valueOf(toPrice(present.getPrice() * presentCount));
            balanceText.setText(totalIncome);
        }
    }

    /**
     * Divides by priceDivisor and rounds half-up to two decimals, so 1234 / 100 gives 12.34 and 5
     * / 1000 gives 0.01.
     */
    private double toPrice(int value) {
        return BigDecimal.valueOf(((double) value / priceDivisor)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * num and gift_id must be decimal integer strings; otherwise parseInt throws.
     */
    private Present toPresent(BackpackGiftModel model) {
        Present present = new Present();
        present.setNum(Integer.parseInt(model.getNum()));
        present.setImg(model.getPhoto_url());
        present.setId(Integer.parseInt(model.getGift_id()));
        present.setName(model.getName());
        // Type 1 marks a backpack gift. onClick uses it to block sending when num is 0, and
        // refreshBackpackGift uses it to decrement the count.
        present.setType(1);
        return present;
    }

    /**
     * Runs from the constructor, so themeMode is already set by the time onFinishInflate applies
     * the Light backgrounds.
     */
    private void initView(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_present_panel, this, true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PresentPanel);
        // The attribute picks the theme by ordinal and defaults to Dark. A value outside the enum
        // range throws ArrayIndexOutOfBoundsException.
        int themeIndex = array.getInt(R.styleable.PresentPanel_present_theme, 0);
        // The user mode is not read from attributes; it starts as MALE until setAdapter with a
        // UserMode replaces it.
        int userModeIndex = 0;
        themeMode = ThemeMode.values()[themeIndex];
        userMode = UserMode.values()[userModeIndex];
        array.recycle();

        backpackTabText = (TextView) rootView.findViewById(R.id.tv_tab_backpack);
        giftTabText = (TextView) rootView.findViewById(R.id.tv_tab_gift);
        presentButton = (TextView) rootView.findViewById(R.id.tv_present);

        backpackTabText.setOnClickListener(this);
        giftTabText.setOnClickListener(this);

        // The panel starts hidden and appears only through showPanel.
        setVisibility(View.GONE);
    }

    /**
     * Binds views and click listeners once the inflated children exist, then shows the starting
     * count of 1 in the menu button.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) findViewById(R.id.vp);
        dotsLayout = (LinearLayout) findViewById(R.id.layout_ovals);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        menuLayout = (LinearLayout) findViewById(R.id.layout_menu);
        menuNumText = (TextView) findViewById(R.id.tv_menu_num);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        findViewById(R.id.tv_charge).setOnClickListener(this);
        findViewById(R.id.tv_present).setOnClickListener(this);
        findViewById(R.id.layout_blank_0).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.layout_blank_1).setOnClickListener(this);
        findViewById(R.id.layout_blank_2).setOnClickListener(this);

        // Each count item in the menu sends its click to onClick, where its tag supplies the
        // count.
        for (int layout : layoutIds) {
            View view = findViewById(layout);
            view.setOnClickListener(this);
            if (themeMode == ThemeMode.Light)
                view.setBackgroundResource(R.drawable.sy_bg_num_menu_light_selector);
        }

        setNum(presentCount);
    }

    /**
     * The count menu items. onClick casts each item's tag to String and parses it as an int, so
     * every item in the layout needs a numeric tag.
     */
    private final int[] layoutIds = {
            R.id.layout_1,
            R.id.layout_50,
            R.id.layout_5,
            R.id.layout_99,
            R.id.layout_10,
            R.id.layout_520,
            R.id.layout_30,
            R.id.layout_999
    };

    private final int[] textIds = {
            R.id.tv_1,
            R.id.tv_50,
            R.id.tv_5,
            R.id.tv_99,
            R.id.tv_10,
            R.id.tv_520,
            R.id.tv_30,
            R.id.tv_999
    };

    /**
     * Rebuilds every page and the dot indicator from the adapter. Any earlier selection index is
     * kept as it is.
     */
    public void setAdapter(PresentAdapter presentAdapter) {
        this.presentAdapter = presentAdapter;
        setupPages();
        setupIndicator();
    }

    /**
     * Builds the page list in order: catalog grids, then either one empty view or the backpack
     * grids. It then resets the pager to page 0 and installs the listener that tracks the tab.
     */
    private void setupPages() {
        pageViews = new ArrayList<>();
        // For example, 10 catalog gifts give ceil(10 / 8) = 2 pages and 16 gives exactly 2, while
        // an empty catalog gives 0 pages.
        giftPageCount = (int) Math.ceil(presentAdapter.getList().size() / 8f);
        int backpackPageCount = presentAdapter.getBackpackGifts() != null ? (int) Math.ceil(presentAdapter.getBackpackGifts().size() / 8f) : 0;

        for (int i = 0; i < giftPageCount; i++) {
            final int temp = i;
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(4);
            gridView.setGravity(Gravity.CENTER);
            // The page number tells the adapter which slice of eight gifts from the full list to
            // show.
            EightAdapter eightAdapter = new EightAdapter(getContext(), themeMode, userMode, presentAdapter.getList(), temp);
            gridView.setAdapter(eightAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectGift(temp, position);
                    refreshPresentPrice();
                }
            });

            pageViews.add(gridView);
        }

        // Keeps a page at index giftPageCount, so the backpack tab still has a target when there
        // are no backpack gifts.
        if (backpackPageCount == 0) {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
            pageViews.add(emptyView);
        }

        for (int i = 0; i < backpackPageCount; i++) {
            // temp is the page's pager index and goes into selectGift, while i, the index within
            // the backpack pages, picks the adapter's slice of the backpack list. With 2 catalog
            // pages and i = 0, a click on position 1 gives selection 8 * 2 + 1 = 17, which is
            // backpack index 17 - 16 = 1.
            final int temp = giftPageCount + i;
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(4);
            gridView.setGravity(Gravity.CENTER);
            EightAdapter gEightAdapter = new EightAdapter(getContext(), themeMode, userMode, presentAdapter.getBackpackGifts(), i);
            gridView.setAdapter(gEightAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectGift(temp, position);
                    refreshPresentPrice();
                }
            });
            pageViews.add(gridView);
        }

        viewPager.setAdapter(new VpAdapter(pageViews));
        viewPager.setCurrentItem(0);
        // Removes the listener from any earlier build so only one copy of the tab-switching logic
        // runs.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                int length = pageDots.size();

                if (null != pageDots && position < length) {
                    for (int i = 0; i < length; i++) {
                        pageDots.get(i).setBackgroundResource(R.drawable.sy_oval_normal);
                    }
                    pageDots.get(position).setBackgroundResource(R.drawable.sy_oval_selected);
                }

                // Pages at index giftPageCount or later are the backpack side. There the backpack
                // tab is highlighted, the send button uses the backpack style, and balance, charge
                // and menu are hidden.
                if (position > giftPageCount - 1) {
                    backpackTabText.setTextColor(getResources().getColor(R.color.color_theme_purple));
                    giftTabText.setTextColor(getResources().getColor(R.color.text_70));
                    presentButton.setBackgroundResource(R.drawable.sy_shape_gift_send);
                    setViewVisible(false);
                    showingBackpack = true;
                } else {
                    backpackTabText.setTextColor(getResources().getColor(R.color.text_70));
                    giftTabText.setTextColor(getResources().getColor(R.color.color_theme_purple));
                    presentButton.setBackgroundResource(R.drawable.sy_bg_gif_right);
                    setViewVisible(true);
                    showingBackpack = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Slides the menu off to the right by a screen width and turns the arrow back from 180 to 0
     * degrees over 100 ms. The menu becomes GONE only when the slide ends.
     */
    private void hideMenuAnimated() {
        // The set is built on the first call and reused after that, so the screen width is read
        // only once.
        if (null == hideMenuAnimator) {
            hideMenuAnimator = new AnimatorSet();
            int width = ApplicationUtil.getScreenWidth(getContext());
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout, "translationX", 0, width);
            animator.setStartDelay(1);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    menuLayout.setVisibility(View.GONE);
                }
            });

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(arrowImage, "rotation", 180, 0);
            animator1.setStartDelay(1);
            animator1.setDuration(100);
            animator1.setInterpolator(new AccelerateInterpolator());
            hideMenuAnimator.playTogether(animator, animator1);
        }

        hideMenuAnimator.start();
    }

    /**
     * Mirrors hideMenuAnimated. Visibility is set to VISIBLE when the animation starts, so the
     * slide-in can be seen from its first frame.
     */
    private void showMenuAnimated() {
        // Like the hide set, this set is created once and then replayed on later calls.
        if (null == showMenuAnimator) {
            showMenuAnimator = new AnimatorSet();
            int width = ApplicationUtil.getScreenWidth(getContext());
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout, "translationX", width, 0);
            animator.setStartDelay(1);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    menuLayout.setVisibility(View.VISIBLE);
                }

            });

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 180);
            animator1.setStartDelay(1);
            animator1.setDuration(100);
            animator1.setInterpolator(new AccelerateInterpolator());
            showMenuAnimator.playTogether(animator, animator1);
        }

        showMenuAnimator.start();
    }

    /**
     * Adds one dot per page and marks the first as selected, to match the pager's reset to page 0.
     */
    private void setupIndicator() {
        dotsLayout.removeAllViews();
        int pageSize = pageViews.size();
        // With fewer than two pages no dots are shown and pageDots is not rebuilt.
        if (pageSize < 2)
            return;

        pageDots = new ArrayList<>();
        int dotWidth = AppUtil.dip2px(getContext(), 5);
        int dotHeight = AppUtil.dip2px(getContext(), 5);
        int dotLeftMargin = AppUtil.dip2px(getContext(), 2);
        int dotRightMargin = AppUtil.dip2px(getContext(), 2);
        View dotView;
        // All dots share one params object: 5dp square with 2dp on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
        params.setMargins(dotLeftMargin, 0, dotRightMargin, 0);

        for (int i = 0; i < pageSize; i++) {
            dotView = new View(getContext());
            dotView.setLayoutParams(params);
            dotView.setBackgroundResource(R.drawable.sy_oval_normal);
            dotView.setVisibility(View.VISIBLE);
            dotsLayout.addView(dotView);
            pageDots.add(dotView);
        }

        pageDots.get(0).setBackgroundResource(R.drawable.sy_oval_selected);
    }

    /**
     * Turns a page and grid position into the shared index. It clears the selection mark on every
     * grid page, then marks the new cell on its own page.
     */
    private void selectGift(int layoutPosition, int position) {
        // For example, page 1, position 3 gives 8 * 1 + 3 = 11.
        int selectIndex = 8 * layoutPosition + position;
        // Selecting the current index again changes nothing, including index 0 on the first click.
        // The caller still refreshes the price.
        if (selectedGiftIndex == selectIndex)
            return;

        selectedGiftIndex = selectIndex;
        int length = pageViews.size();
        // Empty views are skipped, since only GridView pages have an EightAdapter.
        for (int i = 0; i < length; i++) {
            if (pageViews.get(i) instanceof GridView) {
                EightAdapter adapter = ((EightAdapter) ((GridView) pageViews.get(i)).getAdapter());
                adapter.notifyReset();
            }
        }

        if (pageViews.get(layoutPosition) instanceof GridView) {
            EightAdapter adapter = ((EightAdapter) ((GridView) pageViews.get(layoutPosition)).getAdapter());
            adapter.notifySelected(position);
        }
    }

    /**
     * Shows the balance for male users; otherwise refreshes the price of the selected gift.
     */
    public void setBalance(int balance) {
        if (userMode == UserMode.MALE)
            balanceText.setText(String.valueOf(balance));
        else
            refreshPresentPrice();
    }

    /**
     * show present panel
     */
    public void showPanel() {
        // The panel is made visible every time, but the gift count request and onShowStart run
        // only when a listener is set.
        setVisibility(View.VISIBLE);
        if (null != actionListener) {
            requestGiftCount();
            actionListener.onShowStart();
        }
    }

    /**
     * Fetches the user's info. When code is 200 and data.result is 1, msg.gift_count is parsed,
     * saved on the current user and written to balanceText. A value that does not parse is logged
     * and ignored.
     */
    private void requestGiftCount() {
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                if (isSuccess) {
                    int code = data.optInt("code");
                    if (code == 200) {
                        JSONObject json = data.optJSONObject("data");
                        int result = json.optInt("result");
                        if (result == 1) {
                            String count = json.optJSONObject("msg").optString("gift_count");
                            try {
                                int number = Integer.parseInt(count);
                                AppUser.getInstance().getUser().setGiftCount(number);
                                balanceText.setText(String.valueOf(number));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * cancel present panel
     */
    public void hidePanel() {
        // If the count menu is open, this call only closes it and the panel stays visible.
        if (hideMenuIfVisible()) return;
        hidePanelInternal();
    }

    /**
     * this panel will hide
     */
    public void hidePanelForce() {
        // Hides the panel even while the menu is open, with no menu animation.
        hidePanelInternal();
    }

    /**
     * The pages are built only after the backpack request returns, inside loadBackpack.
     */
    public void initData(PresentAdapter adapter) {
        loadBackpack(adapter);
    }

    /**
     * Requests the backpack for the stored user id. Result 1 converts each entry to a Present and
     * stores the list on the adapter.
     */
    private void loadBackpack(final PresentAdapter adapter) {

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + PreferenceHelper.getInstance().getUserId());

        AppAsyncHttpHelper.httpsGet("/app/user/backpack.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject body) {
                body.toString();
                try {
                    JSONObject jsonObject = body.optJSONObject("data");
                    int code = jsonObject.optInt("result");
                    // Result 2 opens the account dialog and result 3 stops silently; in both cases
                    // the pages are not built. Any other result falls through to setAdapter.
                    if (code == 2) {
                        AppSys.getInstance().showAccountDialog();
                        return;
                    } else if (code == 3) {
                        return;
                    } else if (code == 1) {

                        JSONArray jsonArray = jsonObject.optJSONArray("msg");
                        List<BackpackGiftModel> gifts = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BackpackGiftModel>>() {
                        }.getType());

                        List<Present> presents = new ArrayList<>(gifts.size());
                        for (BackpackGiftModel gift : gifts) {
                            Present present = toPresent(gift);
                            presents.add(present);
                        }
                        adapter.setBackpackGifts(presents);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Also reached after an exception inside the try, such as a missing data object or
                // a non-numeric id. The pages are then built with whatever backpack list the
                // adapter already has.
                setAdapter(adapter);
            }
        });
    }

    /**
     * set present list click listener
     */
    public void setOnItemClickListener(onActionListener l) {
        this.actionListener = l;
    }

    /**
     * onHideEnd fires only after the panel has been set to GONE.
     */
    private void hidePanelInternal() {
        setVisibility(View.GONE);
        if (null != actionListener) {
            actionListener.onHideEnd();
        }
    }

    /**
     * Saves the count, then shows it through a themed string resource rendered as HTML. The null
     * check covers calls made before onFinishInflate binds the view.
     */
    private void setNum(int num) {
        presentCount = num;
        if (null != menuNumText) {
            if (themeMode == ThemeMode.Light)
                menuNumText.setText(Html.fromHtml(getContext().getString(R.string.text_light_menu_num, num)));
            else
                menuNumText.setText(Html.fromHtml(getContext().getString(R.string.text_dark_menu_num, num)));
        }
    }

    /**
     * Menu-related actions (send, charge, tap on blank area 0) first close an open menu and do
     * nothing else. Blank areas 1 and 2 only close the menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_backpack:
                // Goes to the first backpack page, or to the empty view when there are no backpack
                // gifts.
                viewPager.setCurrentItem(giftPageCount);
                break;
            case R.id.tv_tab_gift:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_present:
                // The gift comes from whichever list the current tab shows. A selection from the
                // other tab's list is out of range, so nothing is sent.
                if (hideMenuIfVisible()) return;
                if (null != actionListener && null != presentAdapter) {
                    Present p = null;
                    if (showingBackpack) {
                        List<Present> backpackGifts = presentAdapter.getBackpackGifts();
                        int index = selectedGiftIndex - giftPageCount * 8;
                        if (null == backpackGifts || index >= backpackGifts.size() || index < 0)
                            return;
                        p = backpackGifts.get(index);
                    } else {
                        List<Present> list = presentAdapter.getList();
                        // No lower bound is needed here, because selections made on catalog pages
                        // are never negative.
                        if (null != list && selectedGiftIndex < list.size())
                            p = list.get(selectedGiftIndex);
                    }

                    if (null == p)
                        return;

                    // A backpack gift with none left shows a toast and is not sent.
                    if (p.getType() == 1 && p.getNum() == 0) {
                        ApplicationUtil.showToast(getContext(), "该礼物已送完");
                        return;
                    }
                    // A single gift, or any backpack gift, goes out as the list entry itself. For
                    // larger counts the count is set on the result of copy(), so setCount is never
                    // called on the list entry.
                    if (presentCount == 1 || showingBackpack)
                        actionListener.onPresent(p);
                    else {
                        Present p2 = p.copy();
                        p2.setCount(presentCount);
                        actionListener.onPresent(p2);
                    }
                }
                break;
            case R.id.tv_charge:
                if (hideMenuIfVisible()) return;
                if (null != actionListener)
                    actionListener.onCharge();
                break;
            case R.id.btn_menu:
                if (menuLayout.getVisibility() == View.VISIBLE)
                    hideMenuAnimated();
                else
                    showMenuAnimated();
                break;
            case R.id.layout_1:
            case R.id.layout_50:
            case R.id.layout_5:
            case R.id.layout_99:
            case R.id.layout_10:
            case R.id.layout_520:
            case R.id.layout_30:
            case R.id.layout_999:
                hideMenuAnimated();
                // The tag holds the count as a string; the price is refreshed so FEMALE users see
                // the new total.
                String num = (String) v.getTag();
                setNum(Integer.parseInt(num));
                refreshPresentPrice();
                break;
            case R.id.layout_blank_1:
                hideMenuAnimated();
                break;
            case R.id.layout_blank_0:
                // When the main activity is in front on tab index 3, its bottom tab is shown again
                // before the panel closes.
                if (AppSys.getInstance().currentActivity() instanceof LdpZMainActivity) {
                    LdpZMainActivity activity = AppSys.getInstance().getMainActivity();
                    if (activity.getIndex() == 3) {
                        activity.showBottomTab();
                    }
                }
                hidePanel();
                break;
            case R.id.layout_blank_2:
                hideMenuAnimated();
                break;
        }
    }

    /**
     * Hidden on backpack pages and shown again on catalog pages, whatever their visibility was
     * before.
     */
    private void setViewVisible(boolean visible) {
        findViewById(R.id.tv_balance).setVisibility(visible ? VISIBLE : GONE);
        findViewById(R.id.tv_charge).setVisibility(visible ? VISIBLE : GONE);
        findViewById(R.id.btn_menu).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * present item click listener
     */
    public interface onActionListener {

        /**
         * Called from showPanel after the panel becomes visible.
         */
        void onShowStart();

        /**
         * Called from hidePanelInternal after the panel is set to GONE.
         */
        void onHideEnd();

        /**
         * Called when the charge button is tapped while the menu is closed.
         */
        void onCharge();

        /**
         * Receives the list entry itself for single or backpack gifts, and a copy carrying the
         * count otherwise.
         */
        void onPresent(Present present);
    }

    /**
     * Ignores gifts that are not type 1. For a backpack gift, it decrements the first entry with a
     * matching id and redraws that entry on its page.
     */
    public void refreshBackpackGift(Present present) {
        if (present.getType() == 1) {
            Present temp = null;
            int position = 0;
            if (null != presentAdapter.getBackpackGifts()) {
                for (int i = 0; i < presentAdapter.getBackpackGifts().size(); i++) {
                    if (presentAdapter.getBackpackGifts().get(i).getId() == present.getId()) {
                        temp = presentAdapter.getBackpackGifts().get(i);
                        position = i;
                        // Lowers num by 1 on the stored list entry, so the next send check in
                        // onClick sees the new count.
                        presentAdapter.getBackpackGifts().get(i).setNum(presentAdapter.getBackpackGifts().get(i).getNum() - 1);
                        temp.setNum(presentAdapter.getBackpackGifts().get(i).getNum());
                        break;
                    }
                }
                if (null != temp) {
                    // The entry's page is its list index / 8 plus the catalog page count. For
                    // example, with 2 catalog pages index 9 is on pager page 3.
                    int layoutPosition = position / 8 + giftPageCount;
                    if (pageViews.get(layoutPosition) instanceof GridView) {
                        EightAdapter adapter = ((EightAdapter) ((GridView) pageViews.get(layoutPosition)).getAdapter());
                        adapter.refreshView(temp);
                    }
                }
            }
        }
    }
}
