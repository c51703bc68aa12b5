/*
 * Pager adapter for support-library fragments. It keeps fragments and their tab titles in two
 * parallel lists, filled through addFragment before the adapter is attached, and records the page
 * the pager last marked primary.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to manage the tabs. It holds the fragments to arrange in the ViewPager
 */
public class FragmentTabAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Fragment currentFragment;

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        // Adds at the same index in both lists, so getItem(i) and getPageTitle(i) always refer to
        // the same tab.
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Stays null until setPrimaryItem is first called.
     */
    public Fragment getCurrentFragment(){
        return this.currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The reference only changes when a different page object becomes primary. The base
        // handling still runs either way.
        if (getCurrentFragment() != object){
            currentFragment = ((Fragment)object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
