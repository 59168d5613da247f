package cn.fenvelia.waterwaveprogressdemo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 这是viewPager适配器
 */



public class PageAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;

    /**
     * Keeps the caller's list by reference, so later changes to it show through getItem(position)
     * and getCount().
     */
    public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
