/*
 * Static wrappers over Settings.System for screen brightness: one reads whether the mode is
 * automatic, two switch the mode, and one writes a raw brightness value. Each write needs
 * write-settings access, which the power-saving tests check is requested before any of these calls
 * happen.
 */
package cn.fenvelia.waterwaveprogressdemo.view1;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统亮度设置
 */
public class SettingsHelper {

    /** 是否自动调节亮度，未设置时按手动 */
    public static boolean isAutoBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** 开启自动调节亮度 */
    public static void startAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /** 关闭自动调节亮度 */
    public static void stopAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /** 设置亮度，0到255 */
    public static void setBrightness(Context context, int brightness) {
        // The value is written as given with no clamping, so keeping it within 0 to 255 is the
        // caller's job.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
