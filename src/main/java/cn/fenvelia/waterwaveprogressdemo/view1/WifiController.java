/*
 * Turns the system's Wi-Fi state broadcast into listener calls with 1 for enabled and 3 for
 * disabled. The receiver is registered in the constructor and stays registered until release, so
 * each instance needs exactly one release call, because unregistering a receiver that is not
 * registered throws.
 */
package cn.fenvelia.waterwaveprogressdemo.view1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * 监听系统WiFi状态广播，开启时回调1，关闭时回调3
 */
public class WifiController {
    private final Context context;
    private final WifiStateListener listener;
    /**
     * The receiver reads the listener field, which is already assigned by the time the constructor
     * registers it.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 开启中、关闭中等过渡状态不回调
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_ENABLED:
                    listener.onWifiStateChanged(1);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    listener.onWifiStateChanged(3);
                    break;
            }
        }
    };

    public WifiController(Context context, WifiStateListener listener) {
        this.context = context;
        this.listener = listener;
        // WIFI_STATE_CHANGED_ACTION is sticky, so the current state is delivered soon after
        // registration and gives the listener an initial 1 or 3.
        context.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    /** 注销广播，与构造时的注册成对 */
    public void release() {
        context.unregisterReceiver(wifiStateReceiver);
    }
}
