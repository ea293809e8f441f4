/*
 * Returns the current display width in pixels from the context's resources, which follows the
 * current orientation.
 */
package com.neusoft.jilinpmi.utils;

import android.content.Context;

/**
 * 屏幕信息
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
