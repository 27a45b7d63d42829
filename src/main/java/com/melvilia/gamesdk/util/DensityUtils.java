/*
 * Converts dp to whole pixels using the display density of the application held by
 * ApplicationHolder.
 */
package com.melvilia.gamesdk.util;

import com.melvilia.gamesdk.screen.ApplicationHolder;

public class DensityUtils {
    /**
     * dp转px
     *
     * @param dp dp
     * @return px
     */
    public static int dpToPx(float dp) {
        float density = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * density + 0.5f);
    }

}
