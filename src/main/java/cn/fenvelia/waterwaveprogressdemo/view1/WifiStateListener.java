/*
 * Callback for WifiController, which passes only 1 for enabled and 3 for disabled.
 */
package cn.fenvelia.waterwaveprogressdemo.view1;

/**
 * WiFi状态回调：1 开启，3 关闭
 */
public interface WifiStateListener {
    void onWifiStateChanged(int state);
}
