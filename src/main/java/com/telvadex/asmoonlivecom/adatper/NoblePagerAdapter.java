/*
 * Pages a list of fragments for a ViewPager, with the count and the lookup by position going
 * straight to that list. The list is either the one the caller passes in or an empty one when the
 * one-argument constructor is used.
 */
package com.telvadex.asmoonlivecom.adatper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoblePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public NoblePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public NoblePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
