/*
 * Supplies the pages of a fragment pager from one list, which both getItem and getCount read, so
 * valid positions run from 0 to size minus 1; the one-argument constructor leaves that list empty,
 * giving zero pages.
 */
package com.telvadex.asmoonlivecom.adatper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private List <Fragment> fragments = new ArrayList <> ();

    public HomeFragmentAdapter(FragmentManager fm) {
        super (fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get (position);
    }

    @Override
    public int getCount() {
        return fragments.size ();
    }

    public HomeFragmentAdapter(FragmentManager fm,List<Fragment>fragments){
        super(fm);
        // The caller's list is kept by reference, not copied, so later changes to it change what
        // the pager sees.
        this.fragments = fragments;
    }
}
