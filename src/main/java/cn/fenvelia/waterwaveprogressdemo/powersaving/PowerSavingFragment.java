/*
 * Shows the phone's power-related settings as icons and lets the user change them: Wi-Fi, mobile
 * data, screen brightness, a screen-timeout step, ringer, vibrate, Bluetooth and airplane mode.
 * Three preset labels (power saving, overlength, custom) each apply a bundle of brightness,
 * Bluetooth and Wi-Fi changes and highlight their own label. onCreateView registers the Bluetooth
 * and ringer receivers, binds the views and reads the current system state into the icons. onClick
 * writes system settings and updates the icons, and onDestroy unregisters both receivers and
 * releases the Wi-Fi controller. For the brightness, timeout, ringer and vibrate controls the icon
 * currently shown is itself the state, so each click compares drawables to decide the next step.
 */
package cn.fenvelia.waterwaveprogressdemo.powersaving;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvelia.waterwaveprogressdemo.view1.SettingsHelper;
import cn.fenvelia.waterwaveprogressdemo.view1.WifiController;
import cn.fenvelia.waterwaveprogressdemo.view1.WifiStateListener;

import co1m.lix1ia151o1ng.bat1te.R;

import java.lang.reflect.Method;

/**
 * Acts as its own click handler for every icon and label, and as the WifiStateListener handed to
 * WifiController, so Wi-Fi state changes come back through onWifiStateChanged.
 */
public class PowerSavingFragment extends Fragment implements View.OnClickListener, WifiStateListener {


    /**
     * Last known Wi-Fi state, 1 for on and 0 for off, written only by onWifiStateChanged. Being
     * static it outlives this fragment instance and is shared by all of them. It starts at 0, so
     * the first screen shows Wi-Fi off until a state change is reported.
     */
    private static int wifiState;
    private View rootView;
    private TextView tv_power_saving_state, tv_overlength_state, tv_custom_state;
    private ImageView iv_wifi/*无线上网*/, iv_move_data/*移动数据*/, iv_window_luminance/*窗口亮度*/,
            iv_extinguish_time/*熄灯时间*/, iv_remind/*提醒*/, iv_shake/*震动*/, iv_bluetooth/*蓝牙*/, iv_flight_type;/*飞行模式*/
    private WifiController wifiController;
    private WifiManager wifiManager;
    private ContentResolver contentResolver;
    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Cached flags: isBluetoothEnabled overwrites bluetoothEnabled only when an adapter exists,
     * and otherwise returns whatever value it already held.
     */
    private boolean bluetoothEnabled, mobileDataEnabled;
    /**
     * bluetoothState is written by the Bluetooth receiver as "on" or "off", and only when the
     * state settles.
     */
    private String bluetoothState, airplaneMode;
    private int ringerMode;

    /*监听蓝牙变化*/
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_one);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            bluetoothState = "on";
                            iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_one);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_two);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            bluetoothState = "off";
                            iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_two);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*监听铃声模式变化*/
    private BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                updateRingerIcons(audioManager.getRingerMode());
            }
        }
    };

    /**
     * @introduce：初始化控件
     * @param: [view]
     * @return： void
     */
    private void bindViews(View view) {
        tv_power_saving_state = (TextView) view.findViewById(R.id.tv_power_saving_state);
        tv_overlength_state = (TextView) view.findViewById(R.id.tv_overlength_state);
        tv_custom_state = (TextView) view.findViewById(R.id.tv_custom_state);
        iv_wifi = (ImageView) view.findViewById(R.id.iv_wifi);
        iv_move_data = (ImageView) view.findViewById(R.id.iv_move_data);
        iv_window_luminance = (ImageView) view.findViewById(R.id.iv_window_luminance);
        iv_extinguish_time = (ImageView) view.findViewById(R.id.iv_extinguish_time);
        iv_remind = (ImageView) view.findViewById(R.id.iv_remind);
        iv_shake = (ImageView) view.findViewById(R.id.iv_shake);
        iv_bluetooth = (ImageView) view.findViewById(R.id.iv_bluetooth);
        iv_flight_type = (ImageView) view.findViewById(R.id.iv_flight_type);
        iv_wifi.setOnClickListener(this);
        iv_move_data.setOnClickListener(this);
        iv_window_luminance.setOnClickListener(this);
        iv_extinguish_time.setOnClickListener(this);
        iv_remind.setOnClickListener(this);
        iv_shake.setOnClickListener(this);
        iv_bluetooth.setOnClickListener(this);
        iv_flight_type.setOnClickListener(this);
    }

    /*检测SIM卡是否可用*/
    public static boolean isSimReady(Context context) {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN: // 状态未知
                result = false;
                break;
        }
        return result;
    }

    /**
     * Sends the three preset labels to onClick as well. This needs bindViews to have run first, or
     * the fields are still null.
     */
    private void bindClickListeners() {
        tv_power_saving_state.setOnClickListener(this);
        tv_overlength_state.setOnClickListener(this);
        tv_custom_state.setOnClickListener(this);
    }

    /**
     * Sets only the icons the given mode touches. For example, NORMAL switches the ringer icon to
     * mode_ring_one and leaves the vibrate icon as it was. SILENT sets both icons, and any other
     * value changes nothing.
     */
    private void updateRingerIcons(int ringerMode) {
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                iv_remind.setImageResource(R.drawable.mode_ring_one);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                iv_shake.setImageResource(R.drawable.mode_shake_one);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                iv_remind.setImageResource(R.drawable.mode_ring_two);
                iv_shake.setImageResource(R.drawable.mode_shake_one);
                break;
        }
    }

    /**
     * @introduce：初始化当前的状态
     * @param: []
     * @return： void
     */
    private void initState() {
        initWifi();
        initBluetooth();
        initMobileData();
        initFlightMode();
        initLuminance();
        initRingerMode();
        updateExtinguishIcon();
        refreshLabelColors();
    }

    private IntentFilter createBluetoothFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Gives the labels and timeout icon the same look as the power-saving preset in onClick,
     * without writing any system setting.
     */
    private void refreshLabelColors() {
        tv_power_saving_state.setTextColor(getResources().getColor(R.color.zitizi));
        tv_overlength_state.setTextColor(getResources().getColor(R.color.hei));
        tv_custom_state.setTextColor(getResources().getColor(R.color.hei));
        iv_extinguish_time.setImageResource(R.drawable.mode_time_2one);
    }

    /**
     * Creates the WifiController with this fragment as its listener and caches the WifiManager
     * that the Wi-Fi and preset clicks use. The icon comes from the static wifiState rather than
     * from a fresh query. A value other than 0 or 1 would leave the layout's own icon in place.
     */
    private void initWifi() {
        wifiController = new WifiController(getActivity(), this);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        switch (wifiState) {
            case 1:
                iv_wifi.setImageResource(R.drawable.mode_wifi_one);
                break;
            case 0:
                iv_wifi.setImageResource(R.drawable.mode_wifi_two);
                break;
        }
    }

    /**
     * Depends on bluetoothAdapter having been fetched first, which onCreateView does just before
     * initState. With no adapter, isBluetoothEnabled shows a toast and the cached false picks the
     * off icon.
     */
    private void initBluetooth() {
        bluetoothEnabled = isBluetoothEnabled();
        if (bluetoothEnabled) {
            iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_one);
        } else {
            iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_two);
        }
    }

    private void updateExtinguishIcon() {
        iv_extinguish_time.setImageResource(R.drawable.mode_time_2one);
    }

    /**
     * Enabled data maps to mode_net_two and disabled to mode_net_one, the reverse of the Wi-Fi
     * icon numbering.
     */
    private void initMobileData() {
        mobileDataEnabled = isMobileDataEnabled(getActivity());
        if (mobileDataEnabled) {
            iv_move_data.setImageResource(R.drawable.mode_net_two);
        } else {
            iv_move_data.setImageResource(R.drawable.mode_net_one);
        }
    }

    /**
     * Caches the ContentResolver that the airplane-mode click reads again later. The flag is read
     * as a string: "0" picks mode_fiy_two, "1" picks mode_fiy_one, and any other text leaves the
     * icon unchanged.
     */
    private void initFlightMode() {
        contentResolver = getActivity().getContentResolver();
        airplaneMode = Settings.System.getString(contentResolver, Settings.Global.AIRPLANE_MODE_ON);
        if (airplaneMode.equals("0")) {
            iv_flight_type.setImageResource(R.drawable.mode_fiy_two);
        } else if (airplaneMode.equals("1")) {
            iv_flight_type.setImageResource(R.drawable.mode_fiy_one);
        }
    }

    /**
     * Both branches pick mode_light_5one, so the brightness icon always starts at the automatic
     * step of the cycle driven by onClick.
     */
    private void initLuminance() {
        boolean isAutoMode = SettingsHelper.isAutoBrightness(getActivity());
        if (isAutoMode) {
            iv_window_luminance.setImageResource(R.drawable.mode_light_5one);
        } else {
            iv_window_luminance.setImageResource(R.drawable.mode_light_5one);
        }
    }

    /**
     * Caches audioManager, which the ringer and vibrate clicks later use to change the mode, so
     * this must run before those clicks. Silent mode sets both icons, and vibrate or normal sets
     * only the icon it concerns.
     */
    private void initRingerMode() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                iv_remind.setImageResource(R.drawable.mode_ring_two);
                iv_shake.setImageResource(R.drawable.mode_shake_one);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                iv_shake.setImageResource(R.drawable.mode_shake_one);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                iv_remind.setImageResource(R.drawable.mode_ring_one);
                break;
        }
    }

    /*1：显示WiFi开启，3：显示WiFi关闭*/
    @Override
    public void onWifiStateChanged(int state) {
        switch (state) {
            case 1:
                iv_wifi.setImageResource(R.drawable.mode_wifi_one);
                wifiState = 1;
                break;
            case 3:
                iv_wifi.setImageResource(R.drawable.mode_wifi_two);
                wifiState = 0;
                break;
        }
    }

    /*
    * 获取蓝牙状态的判断：开启为true，未开启为false；
    */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_bluetooth), Toast.LENGTH_SHORT).show();
        } else {
            bluetoothEnabled = bluetoothAdapter.isEnabled();
        }
        return bluetoothEnabled;
    }

    /**
     * Looks up getDataEnabled by reflection on the runtime class of the TelephonyManager.
     * getDeclaredMethod searches only that class's own declared methods, not inherited ones.
     */
    public boolean isMobileDataEnabled(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class telephonyClass = telephonyManager.getClass();
        Method method;
        try {
            method = telephonyClass.getDeclaredMethod("getDataEnabled");
            if (null != method) {
                // The boxed Boolean from invoke is unboxed by the cast.
                return (boolean) method.invoke(telephonyManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each preset needs WRITE_SETTINGS on API 23 and above. Without it the click only
            // opens the system page for this package. Because the whole block sits inside the
            // version check, the presets do nothing below API 23.
            case R.id.tv_power_saving_state:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!android.provider.Settings.System.canWrite(getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Power-saving preset: highlights its own label, shows timeout step 2 and
                        // returns brightness to automatic mode, which matches the automatic
                        // brightness icon.
                        tv_power_saving_state.setTextColor(getResources().getColor(R.color.zitizi));
                        tv_overlength_state.setTextColor(getResources().getColor(R.color.hei));
                        tv_custom_state.setTextColor(getResources().getColor(R.color.hei));
                        iv_extinguish_time.setImageResource(R.drawable.mode_time_2one);
                        iv_window_luminance.setImageResource(R.drawable.mode_light_5one);
                        SettingsHelper.startAutoBrightness(getActivity());
                    }
                }

                break;
            case R.id.tv_overlength_state:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!android.provider.Settings.System.canWrite(getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Overlength preset: fixes brightness at 5 in manual mode and turns off
                        // Bluetooth and Wi-Fi. The icons change at once without waiting for
                        // broadcasts. wifiState itself is updated only when onWifiStateChanged
                        // reports the change.
                        tv_power_saving_state.setTextColor(getResources().getColor(R.color.hei));
                        tv_overlength_state.setTextColor(getResources().getColor(R.color.zitizi));
                        tv_custom_state.setTextColor(getResources().getColor(R.color.hei));
                        iv_extinguish_time.setImageResource(R.drawable.mode_time_1one);
                        iv_window_luminance.setImageResource(R.drawable.mode_light_0one);
                        SettingsHelper.stopAutoBrightness(getActivity());
                        SettingsHelper.setBrightness(getActivity(), 5);
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.disable();
                        }
                        iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_two);
                        wifiManager.setWifiEnabled(false);
                        iv_wifi.setImageResource(R.drawable.mode_wifi_two);
                    }
                }

                break;
            case R.id.tv_custom_state:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!android.provider.Settings.System.canWrite(getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Custom preset: manual brightness 112, the same level as the
                        // mode_light_2one step of the brightness cycle, with Bluetooth and Wi-Fi
                        // turned on.
                        tv_power_saving_state.setTextColor(getResources().getColor(R.color.hei));
                        tv_overlength_state.setTextColor(getResources().getColor(R.color.hei));
                        tv_custom_state.setTextColor(getResources().getColor(R.color.zitizi));
                        iv_extinguish_time.setImageResource(R.drawable.mode_time_3one);
                        iv_window_luminance.setImageResource(R.drawable.mode_light_2one);
                        SettingsHelper.stopAutoBrightness(getActivity());
                        SettingsHelper.setBrightness(getActivity(), 112);
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.enable();
                        }
                        wifiManager.setWifiEnabled(true);
                        iv_wifi.setImageResource(R.drawable.mode_wifi_one);
                    }
                }
                break;
            /*wifi*/
            case R.id.iv_wifi:
                // The toggle direction comes from the static wifiState, not from asking
                // WifiManager. So after a preset changes Wi-Fi, the next click follows whatever
                // state the callback last reported.
                if (wifiState == 0) {
                    wifiManager.setWifiEnabled(true);
                    iv_wifi.setImageResource(R.drawable.mode_wifi_one);
                } else if (wifiState == 1) {
                    wifiManager.setWifiEnabled(false);
                    iv_wifi.setImageResource(R.drawable.mode_wifi_two);
                }
                break;
            /*移动数据*/
            case R.id.iv_move_data:
                // Whether or not data is on, this shows the same toast and changes no setting. The
                // reflection lookup result is only cached in mobileDataEnabled.
                if (isSimReady(getActivity())) {
                    mobileDataEnabled = isMobileDataEnabled(getActivity());
                    if (mobileDataEnabled) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.phone_no), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.phone_no), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.sim), Toast.LENGTH_SHORT).show();
                }
                break;
            /*窗口亮度*/
            case R.id.iv_window_luminance:
                // Same WRITE_SETTINGS gate as the presets, because brightness is a system setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!android.provider.Settings.System.canWrite(getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // The icon on screen holds the brightness step, found by comparing the
                        // current drawable's ConstantState with each resource. Each click moves
                        // one step, for example 5one gives 0one at brightness 5, then 56, 112, 169
                        // and 220, and then 4one returns to 5one and automatic mode. An icon that
                        // matches none of them leaves the click with no effect.
                        if (iv_window_luminance.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.mode_light_5one).getConstantState())) {
                            iv_window_luminance.setImageResource(R.drawable.mode_light_0one);
                            SettingsHelper.stopAutoBrightness(getActivity());
                            SettingsHelper.setBrightness(getActivity(), 5);
                        } else if (iv_window_luminance.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.mode_light_0one).getConstantState())) {
                            iv_window_luminance.setImageResource(R.drawable.mode_light_1one);
                            SettingsHelper.stopAutoBrightness(getActivity());
                            SettingsHelper.setBrightness(getActivity(), 56);
                        } else if (iv_window_luminance.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.mode_light_1one).getConstantState())) {
                            iv_window_luminance.setImageResource(R.drawable.mode_light_2one);
                            SettingsHelper.stopAutoBrightness(getActivity());
                            SettingsHelper.setBrightness(getActivity(), 112);
                        } else if (iv_window_luminance.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.mode_light_2one).getConstantState())) {
                            iv_window_luminance.setImageResource(R.drawable.mode_light_3one);
                            SettingsHelper.stopAutoBrightness(getActivity());
                            SettingsHelper.setBrightness(getActivity(), 169);
                        } else if (iv_window_luminance.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.mode_light_3one).getConstantState())) {
                            iv_window_luminance.setImageResource(R.drawable.mode_light_4one);
                            SettingsHelper.stopAutoBrightness(getActivity());
                            SettingsHelper.setBrightness(getActivity(), 220);
                        } else if (iv_window_luminance.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.mode_light_4one).getConstantState())) {
                            iv_window_luminance.setImageResource(R.drawable.mode_light_5one);
                            SettingsHelper.startAutoBrightness(getActivity());
                        }
                    }
                }
                break;
            /*熄灯时间*/
            case R.id.iv_extinguish_time:
                // Cycles the timeout icon 1 → 2 → 3 → 1. Only the icon changes; no system setting
                // is written here.
                if (iv_extinguish_time.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_time_1one).getConstantState())) {
                    iv_extinguish_time.setImageResource(R.drawable.mode_time_2one);
                } else if (iv_extinguish_time.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_time_2one).getConstantState())) {
                    iv_extinguish_time.setImageResource(R.drawable.mode_time_3one);
                } else if (iv_extinguish_time.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_time_3one).getConstantState())) {
                    iv_extinguish_time.setImageResource(R.drawable.mode_time_1one);
                }
                break;
            /*提醒*/
            case R.id.iv_remind:
                // From API 24, changing the ringer to or from silent needs notification-policy
                // access. Without it the click opens that settings page and returns before
                // touching the ringer.
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        getActivity().startActivity(intent);
                        return;
                    }
                }
                // Ring icon one means sound is on, so the click goes silent and also shows the
                // vibrate icon as one. Ring icon two goes back to normal. The ringer broadcast
                // then runs updateRingerIcons as well.
                if (iv_remind.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_ring_one).getConstantState())) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    iv_remind.setImageResource(R.drawable.mode_ring_two);
                    iv_shake.setImageResource(R.drawable.mode_shake_one);
                    Toast.makeText(getActivity(), getResources().getString(R.string.open_mute), Toast.LENGTH_SHORT).show();
                } else if (iv_remind.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_ring_two).getConstantState())) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    iv_remind.setImageResource(R.drawable.mode_ring_one);
                    Toast.makeText(getActivity(), getResources().getString(R.string.open_ordinary), Toast.LENGTH_SHORT).show();
                }
                break;
            /*震动*/
            case R.id.iv_shake:
                // Leaving silent mode changes Do Not Disturb, which from API 24 needs notification
                // policy access, as the ringer icon asks for it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                        && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        && !((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                        .isNotificationPolicyAccessGranted()) {
                    getActivity().startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    return;
                }
                // Vibrate icon one switches the ringer to normal and shows icon two, and icon two
                // switches to vibrate. The ringer icon is not set here directly; it follows
                // through the ringer-mode receiver when the mode change is broadcast.
                if (iv_shake.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_shake_one).getConstantState())) {
                    iv_shake.setImageResource(R.drawable.mode_shake_two);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Toast.makeText(getActivity(), getResources().getString(R.string.shut_down_shake), Toast.LENGTH_SHORT).show();
                } else if (iv_shake.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.mode_shake_two).getConstantState())) {
                    iv_shake.setImageResource(R.drawable.mode_shake_one);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.open_shake), Toast.LENGTH_SHORT).show();
                }
                break;
            /*蓝牙*/
            case R.id.iv_bluetooth:
                // Refreshes the cached flag first. With no adapter, isBluetoothEnabled has already
                // shown its toast and the click stops.
                bluetoothEnabled = isBluetoothEnabled();
                if (bluetoothAdapter == null) {
                    break;
                }
                // enable and disable return before the adapter finishes changing, so the icon is
                // set at once and the Bluetooth receiver sets it again as the state moves.
                if (bluetoothEnabled) {
                    bluetoothAdapter.disable();
                    iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_two);
                } else {
                    bluetoothAdapter.enable();
                    iv_bluetooth.setImageResource(R.drawable.mode_bluetooth_one);
                }
                break;
            /*飞行模式*/
            case R.id.iv_flight_type:
                // Uses the ContentResolver cached by initFlightMode, so this click relies on
                // initState having run. Both known values show the same toast, and airplane mode
                // itself is never changed.
                airplaneMode = Settings.System.getString(contentResolver,
                        Settings.Global.AIRPLANE_MODE_ON);
                if (airplaneMode.equals("0")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.phone_no), Toast.LENGTH_SHORT).show();
                } else if (airplaneMode.equals("1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.phone_no), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the adapter must be fetched before initState, whose initBluetooth
        // reads it, and bindViews must come before bindClickListeners and initState.
        rootView = inflater.inflate(R.layout.fragment_power_saving, container, false);
        /*监听蓝牙的变化*/
        getActivity().registerReceiver(bluetoothStateReceiver, createBluetoothFilter());
        /*监听铃声的变化*/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        getActivity().registerReceiver(ringerModeReceiver, intentFilter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bindViews(rootView);
        bindClickListeners();
        initState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters the two receivers registered in onCreateView, then releases the controller
        // created by initWifi, if one was made.
        getActivity().unregisterReceiver(bluetoothStateReceiver);
        getActivity().unregisterReceiver(ringerModeReceiver);
        super.onDestroy();
        if (wifiController != null) {
            wifiController.release();
        }
    }

}
