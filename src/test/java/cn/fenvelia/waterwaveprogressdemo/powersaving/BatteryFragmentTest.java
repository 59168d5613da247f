/*
 * Drives the home page through Device: most tests start MainActivity at a battery level while
 * discharging, then check the readout texts, the water-wave drawable's level and pixels, the
 * message, like and optimize icons, and the app list screen. Battery changes go out as sticky
 * broadcasts and are delivered by idling the main looper. Delayed work, such as the optimize delay
 * or the wave frames, runs only when a test moves the clock with idleFor.
 */
package cn.fenvelia.waterwaveprogressdemo.powersaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvelia.waterwaveprogressdemo.Device;
import cn.fenvelia.waterwaveprogressdemo.MainActivity;
import cn.fenvelia.waterwaveprogressdemo.view1.GetNoSystemAppActivity;

import co1m.lix1ia151o1ng.bat1te.R;

import com.wave.view.drawable.WaterWaveDrawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View home;

    /**
     * Sets activity and home, which text and wave read, so every test that uses those helpers must
     * call this first.
     */
    private void start(int level) {
        activity = Device.start(level, DISCHARGING);
        home = Device.page(activity, 0).getView();
    }

    @Test
    public void batteryBroadcastFillsTheReadout() {
        start(57);
        // Both views show the level as a plain percentage.
        assertEquals("57%", text(R.id.tv_quantity));
        assertEquals("57%", text(R.id.tv_haiShen));
        // 3845 mV shows as volts with one decimal, and 305 tenths shows as whole degrees: 30, not
        // 30.5.
        assertEquals("3.8V", text(R.id.tv_voltage));
        assertEquals("30°C", text(R.id.tv_temperature));
        assertEquals(app.getString(R.string.fine), text(R.id.tv_battery_state));
    }

    @Test
    public void waterLevelFollowsTheBatteryBands() {
        start(100);
        // The pairs fit level times a band factor plus 1: factor 80 at 81 and above, 90 from 80
        // down to 50, and 130 from 40 down; for example 81 gives 81*80+1 = 6481 and 40 gives
        // 40*130+1 = 5201.
        int[][] levels = {{100, 8001}, {81, 6481}, {80, 7201}, {70, 6301}, {50, 4501}, {40, 5201}, {30, 3901}, {10, 1301}};
        for (int[] pair : levels) {
            // One activity serves every pair, and each sticky broadcast replaces the one before
            // it.
            Device.sendBattery(Device.battery(pair[0], DISCHARGING));
            assertEquals("level " + pair[0], pair[1], wave().getLevel());
        }
    }

    @Test
    public void voltageRoundsHalfUpAndHealthPicksItsText() {
        start(57);
        // 3850 mV is exactly 3.85 V and shows as 3.9V, so halves round up.
        Device.sendBattery(Device.battery(57, DISCHARGING).putExtra("voltage", 3850)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals("3.9V", text(R.id.tv_voltage));
        assertEquals(app.getString(R.string.to_hot), text(R.id.tv_battery_state));
        // Each pair is a health value and the string it should show; they run in order, and the
        // last pair passes only because the one before it left the error text on screen.
        int[][] health = {{BatteryManager.BATTERY_HEALTH_DEAD, R.string.no_power},
                {BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, R.string.high_pressure},
                {BatteryManager.BATTERY_HEALTH_UNKNOWN, R.string.error},
                // Health values the code does not list keep the previous text.
                {BatteryManager.BATTERY_HEALTH_COLD, R.string.error}};
        for (int[] pair : health) {
            Device.sendBattery(Device.battery(57, DISCHARGING).putExtra("health", pair[0]));
            assertEquals(app.getString(pair[1]), text(R.id.tv_battery_state));
        }
    }

    /**
     * Needs the native graphics mode on the next annotation, so that drawing writes real pixels
     * for the pixel checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waterWaveFillsTheImageToTheLevelAndMoves() {
        start(50);
        ImageView waveView = (ImageView) home.findViewById(R.id.iv_water_wave);
        assertTrue(waveView.getDrawable() instanceof WaterWaveDrawable);
        // The plain fixed image is the view's background, while the water drawable is the
        // ImageView's own drawable.
        assertEquals(R.drawable.home_fixed_2img, shadowOf(waveView.getBackground()).getCreatedFromResId());
        // Draws only the drawable at its intrinsic size, so the pixels come from the image and the
        // water alone, not from the rest of the view.
        Bitmap first = draw(wave());
        int image = Color.parseColor("#ECEFF1");
        int width = first.getWidth();
        int height = first.getHeight();
        // 4501 of 10000: water below the middle, the bare image above it.
        assertEquals(image, first.getPixel(width / 2, height / 10));
        // Nine tenths down is well under a surface at 45 percent, so this pixel is water drawn
        // over the image; blue above red checks the water's tint.
        int water = first.getPixel(width / 2, height * 9 / 10);
        assertNotEquals(image, water);
        assertTrue(Color.blue(water) > Color.red(water));

        // 500 ms of clock runs about 31 frames of the 16 ms loop, so the wave should have moved
        // and the new drawing must differ from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(first.sameAs(draw(wave())));
    }

    @Test
    public void messageIconOpensAMailChooser() {
        start(57);
        // performClick runs the click listener right away, so the chooser is already recorded when
        // the next line reads it.
        home.findViewById(R.id.iv_message).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@app.example", mail.getDataString());
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is built from the app name, a fixed version and region tag, and the running SDK
        // level.
        assertEquals("Suggections-" + app.getString(R.string.app_name) + "\n(V1.0),US, " + Build.VERSION.SDK_INT,
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeIconOpensTheStorePage() {
        start(57);
        home.findViewById(R.id.iv_dianzang).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Without a store app installed, the tap must not crash the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.iv_dianzang).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optimizeRollsThenOpensTheAppListAndRestoresHome() {
        start(57);
        // The tap switches to the rolling background with an animation, shows the check panel,
        // hides the level text and the button, and fills the water to 10000 at once.
        home.findViewById(R.id.bt_optimize).performClick();
        ImageView waveView = (ImageView) home.findViewById(R.id.iv_water_wave);
        assertEquals(R.drawable.home_roll_img, shadowOf(waveView.getBackground()).getCreatedFromResId());
        assertNotNull(waveView.getAnimation());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_jiance).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_haiShen).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bt_optimize).getVisibility());
        assertEquals(10000, wave().getLevel());
        // The app list opens only after a delay, so nothing has started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Two seconds of clock let the delayed step run: it opens the app list and puts every view
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetNoSystemAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.home_fixed_2img, shadowOf(waveView.getBackground()).getCreatedFromResId());
        assertNull(waveView.getAnimation());
        assertEquals(View.GONE, home.findViewById(R.id.ll_jiance).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_haiShen).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_optimize).getVisibility());
        // 57*90+1 = 5131, the band value for 57, so the level returns to the battery's own value
        // rather than staying at 10000.
        assertEquals(57 * 90 + 1, wave().getLevel());
    }

    @Test
    public void optimizeThenBackWithinTwoSecondsDoesNotCrash() {
        // Built through a controller so the test can destroy the activity while the optimize delay
        // is still pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.sendBattery(Device.battery(57, DISCHARGING));
        Device.page(controller.get(), 0).getView().findViewById(R.id.bt_optimize).performClick();
        // The activity is destroyed before the 2 s delay runs; the delayed step must then neither
        // crash nor start the app list.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void appListShowsOnlyNonSystemApps() {
        // Both packages go into the shadow package manager before the activity reads the installed
        // list in onCreate.
        install("com.example.notes", "Notes", 0);
        install("com.example.systemui", "System UI", ApplicationInfo.FLAG_SYSTEM);
        GetNoSystemAppActivity list = Robolectric.setupActivity(GetNoSystemAppActivity.class);
        // The activity sets a bare ListView as its content, so it is the first child of the
        // content frame.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(listView.getAdapter().getItem(i)));
        }
        assertTrue(labels.toString(), labels.contains("Notes"));
        assertFalse(labels.toString(), labels.contains("System UI"));
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so the list shows these labels, not
        // the package names.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private WaterWaveDrawable wave() {
        return (WaterWaveDrawable) ((ImageView) home.findViewById(R.id.iv_water_wave)).getDrawable();
    }

    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // setBounds also passes the bounds to the image through onBoundsChange, so image and water
        // line up in the bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
