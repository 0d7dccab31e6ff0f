/*
 * Reads pixel sizes from the context's display metrics, and keeps one process-wide timestamp to
 * spot taps closer together than FAST_CLICK_MS.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

/**
 * Screen sizes and a guard against double taps.
 */
public class ScreenUtils {

    /** A tap this soon (ms) after the previous one counts as a fast click. */
    public static final long FAST_CLICK_MS = 500;
    /**
     * Starting one window back means the very first tap is never fast.
     */
    private static long lastClickTime = -FAST_CLICK_MS;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5
        // truncates to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return true for a tap less than {@link #FAST_CLICK_MS} after the previous one
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The time is stored on every call, fast or not, so taps 300 ms apart all count as fast
        // after the first; a clock equal to the last tap gives false.
        boolean fast = now > lastClickTime && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }
}
