/*
 * Draws an image and fills it from the bottom with a shape topped by a sine wave, clipped to the
 * image's opaque pixels. setVisible starts and stops a 16 ms loop of run, which shifts the wave's
 * phase and, in indeterminate mode, steps the rising level; each step invalidates so draw
 * repaints. The fill height comes from Drawable.setLevel unless indeterminate is set. The three
 * wave setters do not invalidate and take effect on the next frame.
 */
package com.wave.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 水波纹Drawable：在图片上按level（0到10000，空到满）从下往上画出水，水面是一道移动的波浪。
 * 可见时自己每帧推动波浪；setIndeterminate(true)时水位不跟随level，而是反复自己上涨。
 */
public class WaterWaveDrawable extends Drawable implements Runnable {
    /** 每帧间隔，毫秒 */
    private static final long FRAME_DELAY = 16;
    private static final int MAX_LEVEL = 10000;
    /** 不确定模式下每帧上涨的level */
    private static final int RISE_STEP = 50;

    private final Drawable image;
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int waveAmplitude;
    /**
     * Starts at 1 and must stay above 0, since it divides the phase in draw and is the modulus in
     * run.
     */
    private int waveLength = 1;
    private int waveSpeed;
    /**
     * Phase shift in pixels, kept in 0 to waveLength-1 by run; adding it to x slides the wave left
     * as it grows.
     */
    private int waveOffset;
    private boolean indeterminate;
    /**
     * Level used in indeterminate mode; it steps 0, 50, ..., 10000 and then returns to 0.
     */
    private int risingLevel;
    /**
     * Makes setVisible schedule the frame loop once, however many times it is called with true.
     */
    private boolean running;

    public WaterWaveDrawable(Context context, int imageResId) {
        image = context.getResources().getDrawable(imageResId);
        waterPaint.setColor(0xCC4FC3F7);
        // 只在图片不透明的地方画水
        waterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        risingLevel = 0;
        invalidateSelf();
    }

    /** 波浪振幅，像素 */
    public void setWaveAmplitude(int waveAmplitude) {
        this.waveAmplitude = waveAmplitude;
    }

    /** 波长，像素 */
    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
    }

    /** 每帧移动的像素 */
    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int level = indeterminate ? risingLevel : getLevel();
        // The separate layer makes SRC_ATOP compose the water against the image alone, not against
        // what the canvas held before, so the water stays inside the image's shape.
        int saveCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null,
                Canvas.ALL_SAVE_FLAG);
        image.draw(canvas);
        // At level 0 no path is drawn, so an empty drawable shows just the image.
        if (level > 0) {
            // Example: bounds 0 to 200 high at level 4501 give a surface at 200 - 200 * 0.4501,
            // about 110, so water fills the lower 45 percent, with the wave swinging by the
            // amplitude above and below that line.
            float surface = bounds.bottom - bounds.height() * (float) level / MAX_LEVEL;
            wavePath.reset();
            wavePath.moveTo(bounds.left, bounds.bottom);
            // One vertex per pixel column: the path starts at bottom-left, follows the wave, goes
            // down to bottom-right and closes along the bottom edge.
            for (int x = bounds.left; x <= bounds.right; x++) {
                // One full sine period spans waveLength pixels; with length 100 and offset 25, the
                // first column gets angle π/2 and sits a full amplitude below the surface line,
                // since screen y grows downward.
                double angle = 2 * Math.PI * (x - bounds.left + waveOffset) / waveLength;
                wavePath.lineTo(x, surface + (float) (waveAmplitude * Math.sin(angle)));
            }
            wavePath.lineTo(bounds.right, bounds.bottom);
            wavePath.close();
            canvas.drawPath(wavePath, waterPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /** 推动一帧，并安排下一帧 */
    @Override
    public void run() {
        // A shift of exactly one wavelength looks the same, so the modulo keeps the wave
        // continuous; length 100 and speed 30 give offsets 0, 30, 60, 90, 20.
        waveOffset = (waveOffset + waveSpeed) % waveLength;
        if (indeterminate) {
            // 涨满后从空重新开始
            risingLevel = (risingLevel + RISE_STEP) % (MAX_LEVEL + RISE_STEP);
        }
        invalidateSelf();
        // Rescheduling from inside run keeps the loop going; with no Callback attached,
        // scheduleSelf does nothing and the loop stops.
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Removing the pending run on hide stops the loop, since run is the only thing that
        // schedules the next frame.
        if (visible && !running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        } else if (!visible && running) {
            running = false;
            unscheduleSelf(this);
        }
        return super.setVisible(visible, restart);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Invalidates at once so a new level shows without waiting for the next frame, and reports
        // the change by returning true.
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The image shares the water's bounds, so the SRC_ATOP clip lines up with it.
        image.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the image's, which is what the tests use to size their bitmap.
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the image; the water paint keeps its own color.
        image.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because pixels outside the image's shape stay see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
