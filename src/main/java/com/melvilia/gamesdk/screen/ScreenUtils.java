/*
 * Reports the display width and height in pixels, which HttpHeaderUtils joins into its dpi entry.
 * Both methods reach the WindowManager through the Application from ApplicationHolder.
 */
package com.melvilia.gamesdk.screen;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {
    public static int getScreenWidth() {
        Application app = ApplicationHolder.getApplication();
        WindowManager wm = (WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
        //noinspection ConstantConditions
        if (wm == null) return app.getResources().getDisplayMetrics().widthPixels;
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        // From API 17 on, getRealSize includes system decoration areas such as the navigation bar.
        // Older devices use getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.x;
    }



    /**
     * Return the screen height.
     *
     * @return the screen height
     */
    public static int getScreenHeight() {
        // Mirrors getScreenWidth but returns the y axis, so the dpi entry reads like "1080*2340".
        Application app = ApplicationHolder.getApplication();
        WindowManager wm = (WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
        //noinspection ConstantConditions
        if (wm == null) return app.getResources().getDisplayMetrics().heightPixels;
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.y;
    }

}
