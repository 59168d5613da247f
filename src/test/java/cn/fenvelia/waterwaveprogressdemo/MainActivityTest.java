/*
 * Checks the pager's wiring: on launch page 0 is a visible BatteryFragment holding the water-wave
 * view, and moving to page 1 shows the RechargeFragment with its counter text view.
 */
package cn.fenvelia.waterwaveprogressdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.fenvelia.waterwaveprogressdemo.powersaving.BatteryFragment;
import cn.fenvelia.waterwaveprogressdemo.powersaving.RechargeFragment;

import co1m.lix1ia151o1ng.bat1te.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsHomePageAndSwipeReachesChargingPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        Fragment home = Device.page(activity, 0);
        assertTrue(home instanceof BatteryFragment);
        // isShown needs the view and all of its ancestors to be visible and attached, so this
        // proves the home page is the one on screen.
        assertTrue(home.getView().isShown());
        assertNotNull(home.getView().findViewById(R.id.iv_water_wave));

        pager.setCurrentItem(1);
        // Runs what setCurrentItem posted so the pager has settled before its position and page 1
        // are read.
        Device.idle();
        assertEquals(1, pager.getCurrentItem());
        Fragment charging = Device.page(activity, 1);
        assertTrue(charging instanceof RechargeFragment);
        assertNotNull(charging.getView().findViewById(R.id.tv_shenxia_count));
    }
}
