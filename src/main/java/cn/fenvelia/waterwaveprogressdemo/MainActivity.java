/*
 * Builds the main screen as a ViewPager whose adapter is given two fragments, the battery home
 * page first and the charging page second, and hands it the support FragmentManager that will own
 * those fragments.
 */
package cn.fenvelia.waterwaveprogressdemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.fenvelia.waterwaveprogressdemo.adapter.PageAdapter;
import cn.fenvelia.waterwaveprogressdemo.powersaving.BatteryFragment;
import cn.fenvelia.waterwaveprogressdemo.powersaving.RechargeFragment;

import co1m.lix1ia151o1ng.bat1te.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：第一页省电首页，第二页充电页
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tests expect BatteryFragment at page 0 and RechargeFragment at page 1, so the order
        // of these adds matters.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new BatteryFragment());
        fragments.add(new RechargeFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), fragments));
    }
}
