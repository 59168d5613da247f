/*
 * Renders the two pages to PNG files: it starts MainActivity through Device with battery values
 * taken from system properties, then draws the window's decor view into a bitmap once per page.
 * The fixed 360x640 dp qualifier sets the image size, and native graphics makes the drawing
 * produce real pixels.
 */
package cn.fenvelia.waterwaveprogressdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import co1m.lix1ia151o1ng.bat1te.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (README: "Start the app"): MainActivity on a device whose sticky
 * battery broadcast has -Dlevel (default 57) and -Dstatus (default 2, charging), and saves the home
 * page and the charging page as target/page1.png and target/page2.png.
 * Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Device.start(Integer.getInteger("level", 57),
                Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING));
        screenshot(activity, "target/page1.png");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        Device.idle();
        screenshot(activity, "target/page2.png");
    }

    private static void screenshot(MainActivity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is already laid out by this point, so its size is the window's; ARGB_8888
        // keeps alpha.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it;
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
