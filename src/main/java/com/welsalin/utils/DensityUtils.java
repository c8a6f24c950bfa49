/*
 * Converts dp to pixels by multiplying by the display density, with no rounding. For example, at
 * density 2.0, 16 dp gives 32.0 px.
 */
package com.welsalin.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static float dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }
}
