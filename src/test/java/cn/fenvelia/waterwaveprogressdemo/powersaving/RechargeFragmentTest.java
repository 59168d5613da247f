/*
 * Robolectric tests for the recharge page of the launched MainActivity. The tests check its level
 * text, remaining-time text, state text and battery artwork. start builds the activity through
 * Device with an initial level and status and keeps the root view of page index 1. battery then
 * pushes later updates through Device, and the page is expected to refresh in place. Every view
 * lookup goes through page, so each test must call start before battery or any read helper.
 */
package cn.fenvelia.waterwaveprogressdemo.powersaving;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvelia.waterwaveprogressdemo.Device;
import cn.fenvelia.waterwaveprogressdemo.MainActivity;

import co1m.lix1ia151o1ng.bat1te.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {
    private static final int UNKNOWN = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private static final int NOT_CHARGING = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
    private static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    /**
     * Application context used to resolve the expected strings and colors, so the assertions
     * follow the resources rather than hard-coded text.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private View page;

    private void start(int level, int status) {
        MainActivity activity = Device.start(level, status);
        // page stays null until start runs, and the read helpers below would then throw
        // NullPointerException.
        page = Device.page(activity, 1).getView();
    }

    private void battery(int level, int status) {
        Device.sendBattery(Device.battery(level, status));
    }

    @Test
    public void chargingPageShowsLevelTimeAndState() {
        start(50, CHARGING);
        assertEquals("50%", text(R.id.tv_shenxia_count));
        assertEquals(time(1, 40), text(R.id.tv_chongman_time));
        assertEquals(app.getString(R.string.zhengzai), text(R.id.tv_chongdian_state));
        assertEquals(app.getString(R.string.chongman_time), text(R.id.tv_yuji));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_buttom_item).getVisibility());

        // No restart here: the same views must change after the update. Going from charging to
        // discharging at 50 flips the label, the state text and the bottom layout together.
        battery(50, DISCHARGING);
        assertEquals(time(6, 15), text(R.id.tv_chongman_time));
        assertEquals(app.getString(R.string.fandian), text(R.id.tv_chongdian_state));
        assertEquals(app.getString(R.string.predict_need), text(R.id.tv_yuji));
        assertEquals(View.GONE, page.findViewById(R.id.rl_buttom_item).getVisibility());
    }

    @Test
    public void remainingTimeFormulasByStatusAndBand() {
        start(90, CHARGING);
        // The expectations imply different per-percent rates. Charging from 50 gives 100 minutes
        // and from 90 gives 16, so the rate is not a single flat one.
        assertEquals(time(0, 16), text(R.id.tv_chongman_time));
        battery(100, CHARGING);
        assertEquals(app.getString(R.string.chongdianed), text(R.id.tv_chongman_time));
        assertEquals(app.getString(R.string.power_man), text(R.id.tv_chongdian_state));
        assertEquals(View.GONE, page.findViewById(R.id.tv_yuji).getVisibility());
        battery(90, DISCHARGING);
        // Discharging at 90 expects 900 minutes, 10 per percent. At 50 (6h15) and at 30 not
        // charging (3h45), the expectation is 7.5 minutes per percent.
        assertEquals(time(15, 0), text(R.id.tv_chongman_time));
        battery(30, NOT_CHARGING);
        assertEquals(time(3, 45), text(R.id.tv_chongman_time));
        assertEquals(app.getString(R.string.meiyou_power), text(R.id.tv_chongdian_state));
        // A level of 0 gives no charging estimate, and the page keeps the previous one.
        battery(0, CHARGING);
        assertEquals("0%", text(R.id.tv_shenxia_count));
        assertEquals(time(3, 45), text(R.id.tv_chongman_time));
    }

    @Test
    public void bottomLayoutShowsOnlyWhileChargingOrFull() {
        start(50, NOT_CHARGING);
        View bottom = page.findViewById(R.id.rl_buttom_item);
        assertEquals(View.GONE, bottom.getVisibility());
        battery(100, FULL);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(app.getString(R.string.power_man), text(R.id.tv_chongdian_state));
        // Unknown status leaves the layout as it was.
        battery(50, UNKNOWN);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(app.getString(R.string.weizhi_state), text(R.id.tv_chongdian_state));
        // Discharging hides the layout first, so the following unknown status shows that unknown
        // keeps whichever visibility came before.
        battery(50, DISCHARGING);
        battery(50, UNKNOWN);
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void batteryPiecesFollowTheLevelBand() {
        start(10, CHARGING);
        // The two leftmost pieces are checked as fixed in every band. The other pieces change as
        // the level crosses 10, 50, 70 and 100.
        assertPieces(R.drawable.battery_2_1, R.color.beijing, R.drawable.battery_3_1, R.color.beijing, R.drawable.battery_1yes);
        battery(50, CHARGING);
        assertPieces(R.drawable.battery_2_2, R.color.huibai, R.drawable.battery_1_2, R.color.beijing, R.drawable.battery_1yes);
        battery(70, CHARGING);
        assertPieces(R.drawable.battery_2_2, R.color.huibai, R.drawable.battery_3_2, R.color.huibai, R.drawable.battery_1yes);
        battery(100, CHARGING);
        assertPieces(R.drawable.battery_2_2, R.color.huibai, R.drawable.battery_3_2, R.color.huibai, R.drawable.battery_2yes);
    }

    private void assertPieces(int left1, int middle, int right1, int right2, int right3) {
        assertEquals(R.drawable.battery_1_2, image(R.id.iv_zuo3));
        assertEquals(app.getResources().getColor(R.color.huibai), color(R.id.iv_zuo2));
        assertEquals(left1, image(R.id.iv_zuo1));
        assertEquals(app.getResources().getColor(middle), color(R.id.iv_zhongjian));
        assertEquals(right1, image(R.id.iv_you1));
        assertEquals(app.getResources().getColor(right2), color(R.id.iv_you2));
        assertEquals(right3, image(R.id.iv_you3));
    }

    private int image(int id) {
        // The Robolectric shadow reports the resource id the drawable was inflated from, so pieces
        // are compared by resource id, not by pixels.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int color(int id) {
        // Assumes the background is a ColorDrawable; any other background fails the test with a
        // ClassCastException.
        return ((ColorDrawable) page.findViewById(id).getBackground()).getColor();
    }

    private String time(int hours, int minutes) {
        // Plain concatenation with no zero padding, so time(15, 0) yields 15, the hour string, 0
        // and the minute string.
        return hours + app.getString(R.string.xioashi) + minutes + app.getString(R.string.fenzhong);
    }

    private String text(int id) {
        // getText returns a CharSequence, so toString is needed for assertEquals against String to
        // compare contents.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
