package com.km.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for background work (AsyncTasks, the image loader, the stand-in server) that posts back
 * to the main looper, and reads what it showed.
 */
public final class Await {
    private Await() {
    }

    /** Runs the main looper (layout frames included) until done holds, for at most 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after 10 000 ms from now and fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the main looper's clock by 20 ms, running posted work and frames
            // that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets worker threads, such as the HTTP server and downloads, make
            // progress between passes.
            Thread.sleep(10);
        }
    }

    /** The centre pixel of the bitmap an ImageView shows, 0 when it shows none. */
    public static int centreColour(ImageView view) {
        return centreColour(view == null ? null : view.getDrawable());
    }

    /** The centre pixel of a bitmap drawable, 0 for any other drawable. */
    public static int centreColour(Drawable drawable) {
        // A ColorDrawable or any other non-bitmap drawable gives 0, the same value as a
        // transparent pixel or no picture at all.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre colour of the ImageView shown for an adapter view's position, 0 when not shown. */
    public static int centreColour(AdapterView<?> grid, int position) {
        // This converts an adapter position to a child index. A position above the visible range
        // gives a negative index; ViewGroup.getChildAt returns null for it, and the result is 0.
        int child = position - grid.getFirstVisiblePosition();
        return child < grid.getChildCount() ? centreColour((ImageView) grid.getChildAt(child)) : 0;
    }
}
