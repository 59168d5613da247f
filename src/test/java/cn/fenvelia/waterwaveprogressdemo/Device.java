/*
 * Test helpers that play the device's part: build a battery-changed intent, post it as a sticky
 * broadcast and drain the main looper, start MainActivity with a given battery state, and look up
 * a pager page. Every helper that changes state ends by idling, so callers can assert right after
 * the call.
 */
package cn.fenvelia.waterwaveprogressdemo;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import co1m.lix1ia151o1ng.bat1te.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The device's part in tests and runs: its battery broadcast, and the app started from its launcher. */
public class Device {

    /** A device's ACTION_BATTERY_CHANGED: 3845 mV, 30.5 °C, health good. */
    public static Intent battery(int level, int status) {
        // Scale 100 makes level read as a percentage; temperature is in tenths of a degree.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level)
                .putExtra("scale", 100)
                .putExtra("status", status)
                .putExtra("voltage", 3845)
                .putExtra("temperature", 305)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);
    }

    /** Sends the battery state as the system's sticky broadcast and delivers it. */
    public static void sendBattery(Intent battery) {
        // Sticky, so a receiver registered later still gets the last state; idling then runs the
        // receivers already registered.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        idle();
    }

    /**
     * Starts MainActivity, as the launcher does, on a device whose battery is at this state. The
     * broadcast goes out once the pages are up: a device posts a sticky broadcast to a new receiver
     * after registerReceiver returns, where Robolectric would deliver it inside the call.
     */
    public static MainActivity start(int level, int status) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        sendBattery(battery(level, status));
        return activity;
    }

    /** A ViewPager page's fragment, found by the tag the pager adapter gives it. */
    public static Fragment page(MainActivity activity, int position) {
        // findFragmentByTag returns null for a page the pager has not created.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /**
     * Runs every task already due on the main looper, such as posted broadcasts and fragment
     * transactions, without moving the clock, so delayed work such as the drawable's 16 ms frames
     * stays pending.
     */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
