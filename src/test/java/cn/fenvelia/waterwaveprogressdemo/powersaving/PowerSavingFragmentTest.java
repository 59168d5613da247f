/*
 * Exercises the power-saving settings screen the way a user reaches it: from the home page's
 * settings icon into SettingActivity, then taps on its icons and preset texts. Tests assert on the
 * system state behind Robolectric's shadows (Wi-Fi, Bluetooth, ringer mode, brightness settings,
 * airplane mode) and on which drawable resource each icon shows. setUp pins Wi-Fi off, manual
 * brightness and airplane mode off, so every test starts from one known state. The permission
 * tests change the write-settings app op or notification policy access to drive the ask-first
 * paths.
 */
package cn.fenvelia.waterwaveprogressdemo.powersaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvelia.waterwaveprogressdemo.Device;
import cn.fenvelia.waterwaveprogressdemo.MainActivity;
import cn.fenvelia.waterwaveprogressdemo.view1.SettingActivity;

import co1m.lix1ia151o1ng.bat1te.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingFragmentTest {
    private Context app;
    private SettingActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A device always has these; Robolectric's start empty.
        ShadowSettings.setAirplaneMode(false);
        // Manual mode is the starting state; a test that wants automatic mode sets it before
        // openSettings.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The manager state and the sticky broadcast are set together, so a receiver registered
        // later sees the same disabled state the manager reports.
        wifiManager().setWifiEnabled(false);
        wifiBroadcast(WifiManager.WIFI_STATE_DISABLED);
    }

    /** The home page's settings icon opens SettingActivity, which shows the power-saving settings. */
    private void openSettings() {
        // The battery state plays no part in these tests; only the home page's settings icon is
        // needed.
        MainActivity main = Device.start(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Device.page(main, 0).getView().findViewById(R.id.iv_setting_icon).performClick();
        // Robolectric records activity starts instead of performing them, so the recorded intent
        // is used to build the SettingActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Runs the posted fragment transaction and any broadcasts the new receivers got, so the
        // fragment's views exist before lookups.
        Device.idle();
    }

    @Test
    public void settingsIconOpensPowerSavingSettings() {
        openSettings();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof PowerSavingFragment);
        assertTrue(settings.findViewById(R.id.tv_power_saving_state).isShown());
    }

    @Test
    public void iconsShowTheCurrentState() {
        // Every state is set before openSettings, so the icons must reflect what the screen reads
        // when it opens.
        wifiManager().setWifiEnabled(true);
        wifiBroadcast(WifiManager.WIFI_STATE_ENABLED);
        BluetoothAdapter.getDefaultAdapter().enable();
        ShadowSettings.setAirplaneMode(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        openSettings();
        assertIcon(R.drawable.mode_wifi_one, R.id.iv_wifi);
        assertIcon(R.drawable.mode_bluetooth_one, R.id.iv_bluetooth);
        assertIcon(R.drawable.mode_fiy_one, R.id.iv_flight_type);
        assertIcon(R.drawable.mode_light_5one, R.id.iv_window_luminance);
        // A silent ringer shows ring_two on the ringer icon and shake_one on the vibrate icon, so
        // one ringer mode drives both.
        assertIcon(R.drawable.mode_ring_two, R.id.iv_remind);
        assertIcon(R.drawable.mode_shake_one, R.id.iv_shake);
        assertIcon(R.drawable.mode_time_2one, R.id.iv_extinguish_time);
        assertIcon(R.drawable.mode_net_one, R.id.iv_move_data);
        // With these states the power-saving text takes the zitizi color, which is the color the
        // selected preset gets in the preset tests.
        assertEquals(color(R.color.zitizi), text(R.id.tv_power_saving_state).getCurrentTextColor());
    }

    @Test
    public void powerSavingPresetAsksForAccessThenSwitchesToAutoBrightness() {
        openSettings();
        // MODE_ERRORED on the write-settings op makes write access denied for this app.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        text(R.id.tv_power_saving_state).performClick();
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // The request names this package, so the system page opens on this app.
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        assertFalse(isAutoBrightness());

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Long standby is picked first, so the test can check that choosing power saving moves the
        // selection off it and its text returns to hei.
        text(R.id.tv_overlength_state).performClick();
        text(R.id.tv_power_saving_state).performClick();
        assertTrue(isAutoBrightness());
        assertEquals(color(R.color.zitizi), text(R.id.tv_power_saving_state).getCurrentTextColor());
        assertEquals(color(R.color.hei), text(R.id.tv_overlength_state).getCurrentTextColor());
        assertIcon(R.drawable.mode_light_5one, R.id.iv_window_luminance);
    }

    @Test
    public void longStandbyPresetDimsAndTurnsRadiosOff() {
        wifiManager().setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        openSettings();
        text(R.id.tv_overlength_state).performClick();
        assertFalse(isAutoBrightness());
        // Long standby writes manual mode at brightness 5, the lowest step of the brightness
        // icon's cycle.
        assertEquals(5, brightness());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(wifiManager().isWifiEnabled());
        assertIcon(R.drawable.mode_bluetooth_two, R.id.iv_bluetooth);
        assertIcon(R.drawable.mode_wifi_two, R.id.iv_wifi);
        assertIcon(R.drawable.mode_light_0one, R.id.iv_window_luminance);
        assertEquals(color(R.color.zitizi), text(R.id.tv_overlength_state).getCurrentTextColor());
    }

    @Test
    public void customPresetSetsBrightness112AndTurnsRadiosOn() {
        openSettings();
        text(R.id.tv_custom_state).performClick();
        assertFalse(isAutoBrightness());
        // 112 is the middle of the five brightness steps 5, 56, 112, 169 and 220.
        assertEquals(112, brightness());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(wifiManager().isWifiEnabled());
        assertIcon(R.drawable.mode_wifi_one, R.id.iv_wifi);
    }

    @Test
    public void presetsAndBrightnessWithoutWriteAccessOnlyAskForIt() {
        openSettings();
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        int brightnessBefore = brightness();
        // Each of these three taps would write a system setting, so without access each one must
        // only start the write-settings request.
        for (int id : new int[] {R.id.tv_overlength_state, R.id.tv_custom_state, R.id.iv_window_luminance}) {
            settings.findViewById(id).performClick();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    shadowOf(settings).getNextStartedActivity().getAction());
        }
        assertEquals(brightnessBefore, brightness());
        assertFalse(wifiManager().isWifiEnabled());
        // The brightness icon keeps its automatic image because the mode never changed.
        assertIcon(R.drawable.mode_light_5one, R.id.iv_window_luminance);
    }

    @Test
    public void wifiIconSwitchesWifiAndFollowsTheSystemBroadcast() {
        openSettings();
        assertIcon(R.drawable.mode_wifi_two, R.id.iv_wifi);
        // The tap redraws the icon itself, without waiting for a broadcast.
        click(R.id.iv_wifi);
        assertTrue(wifiManager().isWifiEnabled());
        assertIcon(R.drawable.mode_wifi_one, R.id.iv_wifi);

        // Sends the enabled broadcast the system would send, so the screen's tracked state matches
        // the manager before the next tap.
        wifiBroadcast(WifiManager.WIFI_STATE_ENABLED);
        click(R.id.iv_wifi);
        assertFalse(wifiManager().isWifiEnabled());
        assertIcon(R.drawable.mode_wifi_two, R.id.iv_wifi);

        // Broadcasts alone redraw the icon; transitional states leave it.
        wifiBroadcast(WifiManager.WIFI_STATE_ENABLED);
        assertIcon(R.drawable.mode_wifi_one, R.id.iv_wifi);
        // WifiController forwards only the enabled and disabled states.
        wifiBroadcast(WifiManager.WIFI_STATE_DISABLING);
        assertIcon(R.drawable.mode_wifi_one, R.id.iv_wifi);
        wifiBroadcast(WifiManager.WIFI_STATE_DISABLED);
        assertIcon(R.drawable.mode_wifi_two, R.id.iv_wifi);
    }

    @Test
    public void mobileDataTellsWhetherThereIsASim() {
        openSettings();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state is changed after the screen is open, so the tap reads it when clicked.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(R.id.iv_move_data);
        assertEquals(app.getString(R.string.sim), ShadowToast.getTextOfLatestToast());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        click(R.id.iv_move_data);
        assertEquals(app.getString(R.string.phone_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessCyclesThroughItsStepsBackToAuto() {
        openSettings();
        // From automatic mode, each tap goes to manual at the next step; after 220 the next tap
        // returns to automatic, and one more tap starts again at 5.
        for (int level : new int[] {5, 56, 112, 169, 220}) {
            click(R.id.iv_window_luminance);
            assertFalse(isAutoBrightness());
            assertEquals(level, brightness());
        }
        click(R.id.iv_window_luminance);
        assertTrue(isAutoBrightness());
        assertIcon(R.drawable.mode_light_5one, R.id.iv_window_luminance);
        click(R.id.iv_window_luminance);
        assertEquals(5, brightness());
    }

    @Test
    public void screenOffIconCycles() {
        openSettings();
        // The screen-off icon starts on time_2one and cycles through 3, 1 and 2; no system setting
        // is checked here.
        click(R.id.iv_extinguish_time);
        assertIcon(R.drawable.mode_time_3one, R.id.iv_extinguish_time);
        click(R.id.iv_extinguish_time);
        assertIcon(R.drawable.mode_time_1one, R.id.iv_extinguish_time);
        click(R.id.iv_extinguish_time);
        assertIcon(R.drawable.mode_time_2one, R.id.iv_extinguish_time);
    }

    @Test
    public void ringerTogglesSilentWithPolicyAccessElseAsksForIt() {
        openSettings();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without policy access, a tap only opens the policy access settings and leaves the ringer
        // on normal.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        click(R.id.iv_remind);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        click(R.id.iv_remind);
        // With access, taps switch between silent and normal, each with its own toast and icon.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(app.getString(R.string.open_mute), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.mode_ring_two, R.id.iv_remind);
        click(R.id.iv_remind);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(app.getString(R.string.open_ordinary), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.mode_ring_one, R.id.iv_remind);
    }

    @Test
    public void vibrateTogglesRingerModeAndBroadcastRedrawsIcons() {
        openSettings();
        click(R.id.iv_shake);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(app.getString(R.string.open_shake), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.mode_shake_one, R.id.iv_shake);
        click(R.id.iv_shake);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(app.getString(R.string.shut_down_shake), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.mode_shake_two, R.id.iv_shake);

        // The ringer is changed outside the screen and the change broadcast, and both ringer icons
        // must redraw from that alone.
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        Device.idle();
        assertIcon(R.drawable.mode_ring_two, R.id.iv_remind);
        assertIcon(R.drawable.mode_shake_one, R.id.iv_shake);
        // Leaving silent mode changes Do Not Disturb: without policy access the tap asks for it.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        click(R.id.iv_shake);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
        // The ringer stays silent because the tap stopped at the access request.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
    }

    @Test
    public void bluetoothIconSwitchesAdapterAndFollowsStateBroadcasts() {
        openSettings();
        click(R.id.iv_bluetooth);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertIcon(R.drawable.mode_bluetooth_one, R.id.iv_bluetooth);
        // TURNING_OFF already shows the off image, whereas for Wi-Fi the transitional states leave
        // the icon alone.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        Device.idle();
        assertIcon(R.drawable.mode_bluetooth_two, R.id.iv_bluetooth);
        // The broadcast did not touch the adapter, which is still enabled before this tap turns it
        // off.
        click(R.id.iv_bluetooth);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void withoutBluetoothTheIconOnlyTellsSo() {
        // Must run before openSettings: with no adapter the screen shows a toast when it opens,
        // which the asserts below check.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        openSettings();
        assertNull(BluetoothAdapter.getDefaultAdapter());
        assertEquals(app.getString(R.string.no_bluetooth), ShadowToast.getTextOfLatestToast());
        // Cleared so that the toast checked next comes from the tap, not the one shown when the
        // screen opened.
        ShadowToast.reset();
        click(R.id.iv_bluetooth);
        assertEquals(app.getString(R.string.no_bluetooth), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.mode_bluetooth_two, R.id.iv_bluetooth);
    }

    @Test
    public void airplaneIconOnlyTellsTheUser() {
        openSettings();
        // The airplane icon only shows a toast; AIRPLANE_MODE_ON stays 0, as setUp left it.
        click(R.id.iv_flight_type);
        assertEquals(app.getString(R.string.phone_no), ShadowToast.getTextOfLatestToast());
        assertEquals("0", Settings.Global.getString(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    private TextView text(int id) {
        return (TextView) settings.findViewById(id);
    }

    private void assertIcon(int drawable, int view) {
        // getCreatedFromResId tells which drawable resource the icon's current image was loaded
        // from.
        assertEquals(drawable, shadowOf(((ImageView) settings.findViewById(view)).getDrawable()).getCreatedFromResId());
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private void wifiBroadcast(int state) {
        // Sticky like the system's broadcast, so receivers registered later get this state too.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        Device.idle();
    }

    private WifiManager wifiManager() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean isAutoBrightness() {
        // The -1 default makes an unset mode read as not automatic without matching either real
        // mode.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    private int brightness() {
        // -1 stands for a brightness that was never written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * Grants or denies write-settings access by setting the app op for this app's uid and package.
     */
    private void setWriteSettings(int mode) {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }
}
