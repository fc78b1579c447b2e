/*
 * Supplies the tab fragments for a ViewPager. The tab count comes from the constructor, and each
 * position builds a new fragment, with position 0 showing Tab3 and position 1 showing Tab1.
 */
package com.mellatro.myapplication;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Any position past 5 returns null, so mNumOfTabs must not exceed 6.
        Fragment fragment = null;
        // FragmentStatePagerAdapter calls getItem when it holds no fragment for that position, so
        // each call must build a fresh instance.
        switch (position) {
            case 0:
                fragment = new Tab3();
                break;
            case 1:
                fragment = new Tab1();
                break;
            case 2:
                fragment = new Tab2();
                break;
            case 3:
                fragment = new PlaylistTab();
                break;
            case 4:
                fragment = new favoritestab();
                break;
            case 5:
                fragment = new TabGenres();
                break;
        }

        return  fragment;
    }
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
