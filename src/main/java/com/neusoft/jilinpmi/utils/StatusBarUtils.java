/*
 * Switches a screen's status bar between drawn-over and inset modes and sets its icon colour. It
 * always ORs in or masks out single system UI flags, so flags set elsewhere survive.
 */
package com.neusoft.jilinpmi.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：透明、沉浸、文字颜色
 */
public class StatusBarUtils {

    /**
     * 设置页面根布局是否为系统栏留出空间（fitsSystemWindows）
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup winContent = activity.findViewById(android.R.id.content);
        // Needs setContentView() to have run: the first child of android.R.id.content is the
        // screen's root view, and before that getChildAt(0) is null.
        winContent.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps the
        // insets the same when bars show or hide.
        int option = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        // The translucent flag would lay a tinted scrim over the bar, and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, so the
        // transparent colour shows the content beneath.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 状态栏文字和图标：dark 为 true 时深色（浅色背景用），false 时浅色。需要 Android 6.0 及以上
     */
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        // Below Android 6.0 the call does nothing, and the icons keep the system colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }
}
