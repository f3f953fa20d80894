/*
 * Shows one ranking view whose type comes from the fragment arguments, builds one pager page per
 * key in rankTypeKeys, and lets the user send gifts to ranked users. The rank data loads once the
 * view exists and the fragment is visible, whichever happens second. The JSON reply becomes pages:
 * each non-empty array becomes a ListView with a podium header for the first three entries and a
 * RankItemAdapter for the rest. For type 2, a support button or adapter row sets the target
 * fields. The gift list then loads once, and the PresentPanel toggles through switchPanel. A sent
 * or broadcast gift from the target plays an SVGA animation.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.RankItemAdapter;
import com.telvadex.asmoonlivecom.adatper.UserChatAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.receiver.PresentReceiver;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.SVGAUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the tab click handler, the PresentPanel action listener (show/hide, charge and present
 * callbacks) and the RankItemAdapter popup listener, so every gift flow ends in this fragment's
 * shared target and panel state.
 */
public class RankInfoFragment extends BaseFragment implements View.OnClickListener, PresentPanel.onActionListener
        , RankItemAdapter.OnPopupPanelListener {

    /**
     * Three tab labels match pager pages 0, 1 and 2, but allTab is hidden in initViews, so users
     * normally see only the day and month tabs.
     */
    private TextView dayTab, monthTab, allTab;
    private View indicatorView;
    private ViewPager viewPager;
    /**
     * Zero means "not yet computed"; initIndicatorBase fills it in lazily with 18dp in pixels
     * before any indicator math.
     */
    private int indicatorBaseMargin = 0;
    /**
     * Last left margin computed while the pager scrolled, reapplied in onResume; zero means no
     * scroll has happened yet, so onResume leaves the layout alone.
     */
    private int resumeLeftMargin = 0;
    private TextView noRankView;

    /**
     * Read from the "type" argument and sent as sub_type. A value of 1 hides the support buttons
     * and turns on the no-rank hint. A value of 2 turns on gifting and the present receiver.
     */
    private int rankType;
    /**
     * Each key names a JSON array in the response's data object; the array order fixes page order,
     * so page 0 is the day list and page 1 the month list, matching the tab indices used in
     * onClick and updateTabColors.
     */
    private static final String[] rankTypeKeys = {"day_rank", "month_rank"};
    /**
     * userVisible and viewCreated together gate loadRankData: onCreateView loads if the hint
     * already arrived, and setUserVisibleHint loads if the view already exists, so each visible
     * hint after creation triggers a fresh request.
     */
    private boolean userVisible;
    private boolean viewCreated;

    /**
     * Kept across reloads so the rebuilt pager returns to the page the user was on.
     */
    private int currentTab = 0;

    /**
     * Counts from the response's "list" object; for rankType 1, a zero listDay or listMonth shows
     * noRankView on the matching page.
     */
    private int listDay, listWeek, listMonth, listAll;
    private CircleLoadingDialog loadingDialog;

    /**
     * The gift recipient, set by a header support click or popupPanel; when non-empty it must be a
     * decimal integer, because several methods pass it to Integer.parseInt.
     */
    private String targetUserId;
    private String targetHeadUrl;
    private String targetNickname;

    private PresentPanel presentPanel;
    /**
     * Null until the gift list loads successfully; clicks use this to choose between loading the
     * list (which then opens the panel) and simply toggling the panel.
     */
    private PresentAdapter presentAdapter;
    /**
     * Set by the panel callbacks onShowStart and onHideEnd, not by switchPanel, so it follows the
     * panel's animation state.
     */
    private boolean panelShown;
    private SVGAImageView svgaView;

    /**
     * Blocks a second send request while one is in flight; set just before the request and cleared
     * at the start of its callback whatever the outcome.
     */
    private boolean sendingGift = false;

    /**
     * Created and registered at most once, on the first successful rank response with rankType 2,
     * and unregistered in onDestroy.
     */
    private PresentReceiver presentReceiver;
    private PresentReceiver.OnReceiveListener receiveListener = new PresentReceiver.OnReceiveListener() {
        @Override
        public void onReceive(int callId, Present present) {
            // Plays the received gift's animation only when its sender is the current target; e.g.
            // target "1024" with sender 1024 plays, sender 77 is ignored, and nothing happens
            // before a target is chosen.
            if (present != null && !TextUtils.isEmpty(targetUserId)) {
                int id = Integer.parseInt(targetUserId);//接收礼物目标userId
                int senderId = present.getSenderUid();
                if (senderId == id) {
                    //发送对象是目标用户
                    SVGAUtils.getInstance().addGiftData(present,svgaView,getActivity());
                }
            }
        }
    };

    /**
     * Stores the type in the arguments Bundle rather than a field, so it survives the framework
     * re-creating the fragment.
     */
    public static RankInfoFragment getInstance(int type) {
        RankInfoFragment rankInfoFragment = new RankInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        rankInfoFragment.setArguments(bundle);
        return rankInfoFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_info, container, false);
        Bundle bundle = getArguments();
        // Without arguments rankType stays 0, which matches neither the type 1 nor the type 2
        // branches.
        if (bundle != null) {
            rankType = bundle.getInt("type");
        }
        initViews(view);
        // Covers the case where the visible hint arrived before the view existed;
        // setUserVisibleHint alone could not load then.
        if (userVisible) {
            loadRankData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Before the view exists only userVisible is recorded; onCreateView performs the deferred
        // load.
        if (viewCreated && isVisibleToUser) {
            loadRankData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the indicator back at its last scrolled position when the fragment resumes.
        if (resumeLeftMargin != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
            layoutParams.leftMargin = resumeLeftMargin;
            indicatorView.setLayoutParams(layoutParams);
        }
    }

    private void initViews(View rootView) {
        dayTab = rootView.findViewById(R.id.tv_day);
        monthTab = rootView.findViewById(R.id.tv_month);
        allTab = rootView.findViewById(R.id.tv_all);
        indicatorView = rootView.findViewById(R.id.v_indicator);
        viewPager = rootView.findViewById(R.id.vp_rank_info);
        noRankView = rootView.findViewById(R.id.tv_no_on_rank);

        presentPanel = rootView.findViewById(R.id.panel);
        svgaView = rootView.findViewById(R.id.svga_super_gift);

        allTab.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero offset means the page is settled, so the indicator keeps the margin from
                // the last in-between frame rather than being recomputed.
                if (positionOffset != 0 && positionOffsetPixels != 0) {
                    updateIndicatorOffset(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int i) {
                updateTabColors(i);
                currentTab = i;

                // For rankType 1, noRankView follows the selected page's count; e.g. listDay 0 and
                // listMonth 5 show the hint on page 0 and hide it on page 1.
                if (rankType == 1) {
                    // 日榜和月榜需要处理未上榜
                    if (currentTab == 0) {
                        noRankView.setVisibility(listDay == 0 ? View.VISIBLE : View.GONE);
                    } else if (currentTab == 1) {
                        noRankView.setVisibility(listMonth == 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Puts the indicator at the base margin before any scroll has happened.
        resetIndicatorPosition();


        dayTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        allTab.setOnClickListener(this);


        // Set last, so a later visible hint only loads after every view field has been looked up.
        viewCreated = true;
    }

    /**
     * Dismisses the loading dialog first. A transport failure shows the network error. Success
     * needs code 200, a data object and result 1, and then rebuilds every page. Any other reply
     * falls through to a toast of the server's "desc".
     */
    private void onRankResponse(boolean success, JSONObject json) {
        AppLog.d("aaa", "rank--->" + json);
        dismissLoading();
        if (!success) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        } else {
            int code = json.optInt("code");
            if (code == 200) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    int result = data.optInt("result");
                    if (result == 1) {
                        JSONObject listJson = data.optJSONObject("list");
                        // The counts are stored before the pages are built so the noRankView
                        // checks below and in onPageSelected see the new values.
                        listDay = listJson.optInt("list_day");
                        listWeek = listJson.optInt("list_week");
                        listMonth = listJson.optInt("list_month");
                        listAll = listJson.optInt("list_all");
                        List<View> views = new ArrayList<>();
                        // Adds exactly one view per key, either a list or the empty layout, so
                        // page indices stay aligned with the tabs even when an array is missing.
                        for (String key : rankTypeKeys) {
                            JSONArray array = data.optJSONArray(key);
                            if (array != null && array.length() > 0) {
                                ListView listView = new ListView(getActivity());
                                View headerView = createHeaderView(listView, array);
                                listView.addHeaderView(headerView);
                                // the first three entries are shown in the header
                                JSONArray listArray = new JSONArray();
                                // The header takes indices 0 to 2; e.g. a 5-entry array gives the
                                // adapter entries 3 and 4, and 3 or fewer entries give it an empty
                                // array.
                                if (array.length() > 3) {
                                    for (int i = 3; i < array.length(); i++) {
                                        listArray.put(array.opt(i));
                                    }
                                }
                                listView.setDivider(null);
                                RankItemAdapter adapter = new RankItemAdapter(getActivity(), listArray, rankType);
                                listView.setAdapter(adapter);
                                listView.setVerticalScrollBarEnabled(false);
                                // Only rankType 2 lets adapter rows open the gift panel and
                                // listens for present broadcasts. RECEIVER_NOT_EXPORTED keeps the
                                // receiver from getting broadcasts sent by other apps.
                                if (rankType == 2) {
                                    adapter.setOnPopupPanelListener(this);
                                    if (presentReceiver == null) {
                                        presentReceiver = new PresentReceiver();
                                        presentReceiver.setOnReceiveListener(receiveListener);
                                        IntentFilter intentFilter = new IntentFilter("com.sercet.chat.present");
                                        ContextCompat.registerReceiver(getActivity(), presentReceiver, intentFilter,
                                                ContextCompat.RECEIVER_NOT_EXPORTED);
                                    }
                                }
                                views.add(listView);
                            } else {
                                views.add(LayoutInflater.from(getActivity()).inflate(R.layout.rank_info_empty, null, false));
                            }
                        }
                        // A new adapter replaces the old pages. Re-selecting currentTab may not
                        // fire onPageSelected, for example when it is already page 0, so tab
                        // colors and noRankView are set directly below.
                        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(views);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(currentTab);
                        updateTabColors(currentTab);
                        if (rankType == 1) {
                            // 日榜和月榜需要处理未上榜
                            if (currentTab == 0) {
                                noRankView.setVisibility(listDay == 0 ? View.VISIBLE : View.GONE);
                            } else if (currentTab == 1) {
                                noRankView.setVisibility(listMonth == 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                        // Returning here skips the "desc" toast below, which is meant for replies
                        // that are not successful.
                        return;
                    }
                }
            }
            ApplicationUtil.showToast(getActivity(), json.optString("desc"));
        }
    }

    /**
     * Fills up to three podium slots from array indices 0, 1 and 2 and hides the slots past the
     * array's length; e.g. a 2-entry array hides the third slot. The views are found by id, so the
     * layout decides where each slot sits.
     */
    private View createHeaderView(ListView parentView, JSONArray array) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_normal_rank_header
                , parentView, false);
        RelativeLayout relativeLayout2 = view.findViewById(R.id.rl_guard_rank_2);
        RelativeLayout relativeLayout1 = view.findViewById(R.id.rl_guard_rank_1);
        RelativeLayout relativeLayout3 = view.findViewById(R.id.rl_guard_rank_3);
        ImageView headIv2 = view.findViewById(R.id.iv_anchor2);
        ImageView headIv1 = view.findViewById(R.id.iv_anchor1);
        ImageView headIv3 = view.findViewById(R.id.iv_anchor3);
        TextView nameTv2 = view.findViewById(R.id.tv_anchor_name_2);
        TextView nameTv1 = view.findViewById(R.id.tv_anchor_name_1);
        TextView nameTv3 = view.findViewById(R.id.tv_anchor_name_3);
        TextView support2 = view.findViewById(R.id.tv_support2);
        TextView support1 = view.findViewById(R.id.tv_support1);
        TextView support3 = view.findViewById(R.id.tv_support3);
        // Support buttons, which open the gift panel, are hidden for rankType 1.
        support1.setVisibility(rankType == 1 ? View.GONE : View.VISIBLE);
        support2.setVisibility(rankType == 1 ? View.GONE : View.VISIBLE);
        support3.setVisibility(rankType == 1 ? View.GONE : View.VISIBLE);
        String userId1;
        String userId2;
        String userId3;


        int length = array.length();
        if (length > 0) {
            JSONObject object = array.optJSONObject(0);
            // The placeholder drawable depends on rankType, not on the entry's own data.
            ImageHelper.loadCircleImage(object.optString("head_image"), headIv1, rankType == 1 ? R.drawable.sy_ic_head_male :
                    R.drawable.sy_ic_head_female);
            nameTv1.setText(object.optString("nickname"));
            userId1 = object.optString("user_id");
            // Opens the user's details only when the current user's sex is 1 and rankType is not
            // 1; any other combination ignores the tap.
            headIv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUser.getInstance().getUser().getSex() == 1) {
                        if (rankType != 1)
                            jumpToUserDetails(userId1);
                    }
                }
            });
            relativeLayout1.setVisibility(View.VISIBLE);
            // Makes this entry the gift target. The first such click anywhere fetches the gift
            // list, and its callback opens the panel. Later clicks only toggle the panel.
            support1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    targetUserId = object.optString("user_id");
                    targetHeadUrl = object.optString("head_image");
                    targetNickname = object.optString("nickname");
                    if (presentAdapter == null) {
                        loadPresentList();
                    } else {
                        switchPanel();
                    }
                }
            });
        } else {
            relativeLayout1.setVisibility(View.GONE);
        }

        if (length > 1) {
            // Second podium slot, same handling as the first with array index 1.
            JSONObject object = array.optJSONObject(1);
            ImageHelper.loadCircleImage(object.optString("head_image"), headIv2, rankType == 1 ? R.drawable.sy_ic_head_male :
                    R.drawable.sy_ic_head_female);
            nameTv2.setText(object.optString("nickname"));
            userId2 = object.optString("user_id");
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("userId2:").append(userId2);
            headIv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUser.getInstance().getUser().getSex() == 1) {
                        if (rankType != 1)
                            jumpToUserDetails(userId2);
                    }
                }
            });
            relativeLayout2.setVisibility(View.VISIBLE);
            support2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    targetUserId = object.optString("user_id");
                    targetHeadUrl = object.optString("head_image");
                    targetNickname = object.optString("nickname");
                    if (presentAdapter == null) {
                        loadPresentList();
                    } else {
                        switchPanel();
                    }
                }
            });
        } else {
            relativeLayout2.setVisibility(View.GONE);
        }


        if (length > 2) {
            // Third podium slot, same handling as the first with array index 2.
            JSONObject object = array.optJSONObject(2);
            ImageHelper.loadCircleImage(object.optString("head_image"), headIv3, rankType == 1 ? R.drawable.sy_ic_head_male :
                    R.drawable.sy_ic_head_female);
            nameTv3.setText(object.optString("nickname"));
            relativeLayout3.setVisibility(View.VISIBLE);
            userId3 = object.optString("user_id");
            headIv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUser.getInstance().getUser().getSex() == 1) {
                        if (rankType != 1)
                            jumpToUserDetails(userId3);
                    }
                }
            });
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("userId3:").append(userId3);
            support3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    targetUserId = object.optString("user_id");
                    targetHeadUrl = object.optString("head_image");
                    targetNickname = object.optString("nickname");
                    if (presentAdapter == null) {
                        loadPresentList();
                    } else {
                        switchPanel();
                    }
                }
            });
        } else {
            relativeLayout3.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Shows the non-cancelable loading dialog and requests the ranking for this rankType;
     * onRankResponse dismisses the dialog whatever the result.
     */
    private void loadRankData() {
        showLoadingDialog();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("sub_type", "" + rankType);
        AppAsyncHttpHelper.httpsGet("/app/index/ranking.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                onRankResponse(success, response);
            }
        });
    }

    /**
     * Calls initIndicatorBase first so the base margin is never 0 in the formula, and stores the
     * result in resumeLeftMargin for onResume.
     */
    private void updateIndicatorOffset(int position, float positionOffset) {
        initIndicatorBase();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        // Moves the indicator by one tab pitch (its width plus the base margin) per page; the +0.5
        // rounds to the nearest pixel. With a 54 px base margin and a 60 px indicator at position=0,
        // positionOffset=0.5: 54 + 0.5 × 114 + 0.5 = 111.5, stored as 111.
        int baseX = (int) (indicatorBaseMargin + (position + positionOffset) * (layoutParams.width + indicatorBaseMargin) + 0.5);
        layoutParams.leftMargin = baseX;
        resumeLeftMargin = baseX;
        indicatorView.setLayoutParams(layoutParams);
    }

    /**
     * Resets all three tabs to the unselected color, then whitens the tab at index i; an index
     * outside 0–2 leaves every tab unselected.
     */
    private void updateTabColors(int i) {
        int textColor = ContextCompat.getColor(getActivity(), R.color.text_cc);
        int selectColor = ContextCompat.getColor(getActivity(), R.color.white);
        dayTab.setTextColor(textColor);
        monthTab.setTextColor(textColor);
        allTab.setTextColor(textColor);

        switch (i) {
            case 0:
                dayTab.setTextColor(selectColor);
                break;
            case 1:
                monthTab.setTextColor(selectColor);
                break;
            case 2:
                allTab.setTextColor(selectColor);
                break;
            default:
        }
    }

    /**
     * Computed once; any later call sees a positive value and keeps it.
     */
    private void initIndicatorBase() {
        if (indicatorBaseMargin <= 0) {
            indicatorBaseMargin = ApplicationUtil.dip2px(18);
        }
    }

    /**
     * Unlike updateIndicatorOffset, this does not touch resumeLeftMargin.
     */
    private void resetIndicatorPosition() {
        initIndicatorBase();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        layoutParams.leftMargin = indicatorBaseMargin;
        indicatorView.setLayoutParams(layoutParams);
    }

    /**
     * Only changes the page; the pager's onPageSelected then updates colors, currentTab and
     * noRankView.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_day) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.tv_month) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.tv_all) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Returns early on a null or empty id; otherwise opens the details screen with the id under
     * "USER_ID".
     */
    private void jumpToUserDetails(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userId);
        ApplicationUtil.jumpToActivity(getActivity(), LdpZUserDetailsActivity.class, bundle);
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so failure and success
     * paths can both call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * One dialog is created lazily and reused for every reload; it cannot be cancelled, so it
     * stays until the response arrives.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CircleLoadingDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Serves prebuilt page views. instantiateItem attaches a view and returns it as the page key.
     * isViewFromObject matches by identity, and destroyItem detaches the same view. A view in the
     * list must not already have a parent when the pager attaches it.
     */
    private class ViewListPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            if (views != null) {
                view = views.get(position);
                container.addView(view);
            }
            return view;
        }
    }

    @Override
    public void onCharge() {
        if (!TextUtils.isEmpty(targetUserId)) {
            LdpZMembershipActivity.start(getActivity(), 1, Integer.parseInt(targetUserId));
        } else {
            LdpZMembershipActivity.start(getActivity(), 1, 0);
        }
        if (presentPanel != null && panelShown) {
            switchPanel();
        }
    }

    /**
     * Stores the sent gift as an outgoing message of content type 6 in the local conversation with
     * the target, saved under the current user's id. It then tells the main activity's chat
     * manager to reload, if that activity exists. Requires targetUserId to be numeric.
     */
    private void addGiftChatMessage(String content) {
        //添加消息模拟数据
        ChatMessage chatMessage = new ChatMessage(Integer.parseInt(targetUserId));
        chatMessage.mContent = content;
        chatMessage.mContentType = 6;
        chatMessage.mVoiceTime = 0;
        chatMessage.mPhotoType = 0;
        chatMessage.mTime = System.currentTimeMillis();
        chatMessage.mIsMine = true;

        ChatUser user = new ChatUser();
        user.mId = Integer.parseInt(targetUserId);
        user.mHeadImageUrl = targetHeadUrl;
        user.mNickname = targetNickname;
        user.mMsgList.add(chatMessage);
        DaoUtils.getChatTargetManager().saveTargetLastMessage2(AppUser.getInstance().getUser().getId(), user,
                chatMessage);
        if (AppSys.getInstance().getMainActivity() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().loadChatData(false);
        }

    }

    /**
     * Returns null for a null array. Non-object elements are skipped, e.g. three elements with one
     * null give two presents. Missing fields default to 0 or "" through the org.json opt getters.
     */
    private List<Present> parsePresents(JSONArray jsonArray) {
        if (jsonArray != null) {
            List<Present> presents = new ArrayList<>();
            int length = jsonArray.length();
            JSONObject jsonObject;
            for (int i = 0; i < length; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Present present = new Present();
                    present.setId(jsonObject.optInt("id"));
                    present.setName(jsonObject.optString("name"));
                    present.setPrice(jsonObject.optInt("price"));
                    present.setImg(jsonObject.optString("img"));
                    present.setEffect_url(jsonObject.optString("effect_url"));
                    presents.add(present);
                }
            }
            return presents;
        }
        return null;
    }

    /**
     * Fetches the gift catalog. With at least one present it builds presentAdapter, sets up the
     * panel by the user's sex, registers this fragment as listener and opens the panel. Any
     * failure leaves presentAdapter null, so the next support click retries.
     */
    private void loadPresentList() {
        AppAsyncHttpHelper.httpsGet("/app/paycall/gift_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSucess, JSONObject data) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("requestPresentList:").append(data);
                if (!isSucess) {
                    ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
                } else {
                    int code = data.optInt("code");
                    if (code == 200) {
                        JSONObject json = data.optJSONObject("data");
                        if (json != null) {
                            int result = json.optInt("result");
                            if (result == 1) {
                                JSONArray jsonArray = json.optJSONArray("msg");
                                if (jsonArray != null) {
                                    StringBuilder stringBuilder1 = new StringBuilder();
                                    stringBuilder1.append("onHttpListener: ").append(System.currentTimeMillis());
                                    List<Present> presents = parsePresents(jsonArray);
                                    if (presents != null && presents.size() > 0) {
                                        presentAdapter = new PresentAdapter(getActivity(), presents);
                                        // Sex 1 uses initData; any other value puts the panel in
                                        // female mode with the configured ratio and the given
                                        // button label.
                                        if (AppUser.getInstance().getUser().getSex() == 1) {
                                            presentPanel.initData(presentAdapter);
                                        } else {
                                            presentPanel.setAdapter(presentAdapter, PresentPanel.UserMode.FEMALE
                                                    , AppSys.getInstance().getUserConfigManager().getRatio(), "索要");
                                        }
                                        presentPanel.setOnItemClickListener(RankInfoFragment.this);
                                        switchPanel();
                                        StringBuilder stringBuilder2 = new StringBuilder();
                                        stringBuilder2.append("onHttpListener: ").append(System.currentTimeMillis());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    ApplicationUtil.showToast(getActivity(), data.optString("desc"));
                }
            }
        });
    }

    /**
     * Chooses hide or show from panelShown. While the panel is shown, the main activity's bottom
     * tab is hidden and the parent RankListFragment pager cannot be swiped. Hiding restores both.
     */
    public void switchPanel() {
        if (presentPanel != null) {
            LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
            RankListFragment rankListFragment = mainActivity.getRankListFragment();
            if (panelShown) {
                presentPanel.hidePanel();
                mainActivity.showBottomTab();
                if (rankListFragment != null) {
                    rankListFragment.setViewPagerScroll(true);
                }
            } else {
                presentPanel.showPanel();
                mainActivity.hideBottomTab();
                if (rankListFragment != null) {
                    rankListFragment.setViewPagerScroll(false);
                }
            }
        }
    }

    @Override
    public void onShowStart() {
        // Set when showing starts, so a toggle issued during the show animation chooses hide.
        panelShown = true;
    }

    @Override
    public void onHideEnd() {
        // Also shows the bottom tab, which covers hides the panel starts by itself rather than
        // through switchPanel.
        panelShown = false;
        AppSys.getInstance().getMainActivity().showBottomTab();

    }

    /**
     * A null present is ignored. Only users with sex 1 send, with no callback and no pid.
     */
    @Override
    public void onPresent(Present present) {
        if (present == null)
            return;
        if (AppUser.getInstance().getUser().getSex() == 1) {
            sendPresent(present, null, 0);
        }
    }

    /**
     * Checks the locally cached balance before the in-flight guard. For example, price 20 and
     * count 3 need 60, so a balance of 50 opens the membership screen with a toast and sends no
     * request. Backpack presents (type 1) send num 1, the type goes as is_backpack, and pid is
     * sent only when non-zero.
     */
    public void sendPresent(Present present, final UserChatAdapter.ISendResentSuccess callBack, final int pid) {
        final int balance = AppUser.getInstance().getUser().getGiftCount();
        final int needPrice = present.getPrice() * present.getCount();
        if (balance < needPrice) {
            if (!TextUtils.isEmpty(targetUserId)) {
                LdpZMembershipActivity.start(getActivity(), 1, Integer.parseInt(targetUserId));
            } else {
                LdpZMembershipActivity.start(getActivity(), 1, 0);
            }
            ApplicationUtil.showToast(getActivity(), getResources().getString(R.string.no_money_tip));
            return;
        }
        if (sendingGift) {
            return;
        }
        sendingGift = true;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + targetUserId);
        params.put("gid", "" + present.getId());
        if (present.getType() == 1) {
            params.put("num", "1");
        } else {
            params.put("num", "" + present.getCount());
        }
        params.put("is_backpack", "" + present.getType());
        if (pid != 0) {
            params.put("pid", "" + pid);
        }
        AppAsyncHttpHelper.httpsGet("/app/paycall/send_gift.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSucess, JSONObject data) {
                // Cleared before any checks so every outcome, including failures, allows the next
                // send.
                sendingGift = false;
                if (!isSucess) {
                    ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
                } else {
                    int code = data.optInt("code");
                    if (code == 200) {
                        // The animation plays only once result confirms the send.
                        JSONObject json = data.optJSONObject("data");
                        if (json != null) {
                            int result = json.optInt("result");
                            if (result == 1) {
                                SVGAUtils.getInstance().addGiftData(present,svgaView,getActivity());
                                // The new balance is derived from the balance captured before the
                                // request, not re-read from the server. Backpack presents (type 1)
                                // cost no coins.
                                AppUser.getInstance().getUser().setGiftCount(present.getType() == 1 ? balance : balance - needPrice);
                                presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
                                addGiftChatMessage(present.getName() + "x" + present.getCount() + "<nu>" + present.getImg());
                                presentPanel.refreshBackpackGift(present);
                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                                ApplicationUtil.showToast(getActivity(), "送礼成功");
                            } else if (result == 3) {
                                if (!TextUtils.isEmpty(targetUserId)) {
                                    LdpZMembershipActivity.start(getActivity(), 1, Integer.parseInt(targetUserId));
                                } else {
                                    LdpZMembershipActivity.start(getActivity(), 1, 0);
                                }
                                ApplicationUtil.showToast(getActivity(), getResources().getString(R.string.no_money_tip));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The receiver was registered on the activity, so it is unregistered there and the field
     * cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presentReceiver != null) {
            getActivity().unregisterReceiver(presentReceiver);
            presentReceiver = null;
        }
    }

    /**
     * Called from RankItemAdapter rows; sets the target like a header support click, then loads
     * the gift list on first use or toggles the panel.
     */
    @Override
    public void popupPanel(String userId, String headUrl, String nickname) {
        targetUserId = userId;
        targetHeadUrl = headUrl;
        targetNickname = nickname;
        if (presentAdapter == null) {
            loadPresentList();
        } else {
            switchPanel();
        }
    }
}
