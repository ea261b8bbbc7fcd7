/*
 * Converts dp to whole pixels by screen density, rounding: 10 dp at density 2.75 gives 28.
 */
package com.galnodor.ota.utils;

import android.content.Context;

public class SizeUtils {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
