/*
 * Supplies a pager with a list of fragments, returning each one by position and using the list
 * size as the page count.
 */
package com.telvadex.asmoonlivecom.adatper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankPagerAdapter extends FragmentPagerAdapter
{
    private List<Fragment> fragments;
    
    public RankPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
        // The constructor without a list starts with an empty list, so the pager has no pages.
        this.fragments = new ArrayList<>();
    }
    
    public RankPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments)
    {
        super(fragmentManager);
        // The list is stored as passed, so a null list makes getCount throw.
        this.fragments = fragments;
    }
    
    @Override
    public int getCount()
    {
        return fragments.size();
    }
    
    @Override
    public Fragment getItem(int i)
    {
        return fragments.get(i);
    }
}
