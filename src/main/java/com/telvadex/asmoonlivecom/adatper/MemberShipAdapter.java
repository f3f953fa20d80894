/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with one page
 * per list entry.
 */
package com.telvadex.asmoonlivecom.adatper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MemberShipAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public MemberShipAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The raw list is stored as given and read as fragments. The one-argument constructor keeps an
     * empty list, so getCount reports 0.
     */
    public MemberShipAdapter(FragmentManager fm, List fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
