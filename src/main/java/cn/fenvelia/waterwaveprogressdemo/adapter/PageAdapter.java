package cn.fenvelia.waterwaveprogressdemo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.s;

import java.util.List;

/**
 * 这是viewPager适配器
 */



public class PageAdapter extends s {

    List<Fragment> fragments;

    /**
     * Keeps the caller's list by reference, so later changes to it show through a(position) and
     * b().
     */
    public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
