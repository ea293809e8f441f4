/*
 * Converts dp to pixels using the screen density of the given context.
 */
package com.neusoft.jilinpmi.utils;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DisplayUtils {

    /**
     * dp 转 px，四舍五入，如 density 3 时 7dp 为 21px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: at density 1.5, 5dp
        // gives 7.5 + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
