/*
 * Shows a ranking screen as a pager of two RankInfo2Fragment pages, created with 2 and then 1,
 * plus a GuardRankFragment page that is added only for users whose noble value is 1. onCreateView
 * inflates the layout and hands it to initViews, which builds the page list, attaches it through
 * the child fragment manager and registers this fragment as the click listener of all three tabs.
 * onClick asks the main activity to show its bottom tab, then switches page by tab and restyles
 * the tabs so the chosen one is highlighted.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.adatper.RankPagerAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class RankList2Fragment extends BaseFragment implements View.OnClickListener {
    private MyViewPager viewPager;
    private RankInfo2Fragment rankFragment1;
    private RankInfo2Fragment rankFragment2;
    private GuardRankFragment guardRankFragment;
    private RankPagerAdapter pagerAdapter;
    private TextView starTab;
    private TextView fortuneTab;
    private TextView cpTab;
    private List<Fragment> fragments;


    private void initViews(View view) {
        viewPager = view.findViewById(R.id.vp_rank_list);
        starTab = view.findViewById(R.id.tv_star);
        fortuneTab = view.findViewById(R.id.tv_fortune);
        cpTab = view.findViewById(R.id.tv_cp);

        // The list order sets the page indexes: index 0 is the type-2 page and index 1 the type-1
        // page, so in onClick the star tab opens the instance created with 2.
        rankFragment2 = RankInfo2Fragment.getInstance(2);
        rankFragment1 = RankInfo2Fragment.getInstance(1);
        guardRankFragment = GuardRankFragment.getInstance();

        fragments = new ArrayList<>();
        fragments.add(rankFragment2);
        fragments.add(rankFragment1);
        // The guard page and its tab appear only in this branch; without it the list holds two
        // pages and index 2 has no page of its own.
        if (AppUser.getInstance().getUser().getNoble() == 1){
            fragments.add(guardRankFragment);
            cpTab.setVisibility(View.VISIBLE);
        }

        // Pages go through getChildFragmentManager so they are owned by this fragment and follow
        // its lifecycle.
        pagerAdapter = new RankPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScroll(false);
        // The limit is the page count minus one (1 for two pages, 2 for three), so every page
        // stays attached and switching tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);


        starTab.setOnClickListener(this);
        fortuneTab.setOnClickListener(this);
        cpTab.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_list2, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The main activity may not be registered yet, so the bottom-tab call is guarded; it runs
        // on every tab click before the page changes.
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.showBottomTab();
        }
        // Each case sets all three tabs explicitly, selected one to the white rounded background
        // with purple text and the others to no background with white text, so a new tab needs a
        // line in every case.
        switch (v.getId()) {
            case R.id.tv_star:
                viewPager.setCurrentItem(0);
                starTab.setBackgroundResource(R.drawable.sy_shape_corner100_white);
                // Colors are read through getActivity(), so clicks must arrive while the fragment
                // is attached.
                starTab.setTextColor(getActivity().getResources().getColor(R.color.color_theme_purple));
                fortuneTab.setBackground(null);
                fortuneTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                cpTab.setBackground(null);
                cpTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
            case R.id.tv_fortune:
                viewPager.setCurrentItem(1);

                fortuneTab.setBackgroundResource(R.drawable.sy_shape_corner100_white);
                fortuneTab.setTextColor(getActivity().getResources().getColor(R.color.color_theme_purple));
                starTab.setBackground(null);
                starTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                cpTab.setBackground(null);
                cpTab.setTextColor(getActivity().getResources().getColor(R.color.white));

                break;
            case R.id.tv_cp:
                viewPager.setCurrentItem(2);
                cpTab.setBackgroundResource(R.drawable.sy_shape_corner100_white);
                cpTab.setTextColor(getActivity().getResources().getColor(R.color.color_theme_purple));
                starTab.setBackground(null);
                starTab.setTextColor(getActivity().getResources().getColor(R.color.white));

                fortuneTab.setBackground(null);
                fortuneTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
        }
    }
}
