/*
 * Keeps the application context in a static field set once in onCreate, so helpers without a
 * Context of their own can reach it, and sets up the shared ImageLoader with its default
 * configuration before any screen uses it.
 */
package com.neusoft.jilinpmi.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import update.UpdateAppUtils;

/**
 * The application: hands out the application context (StoreUtils, ToastUtils, ...) and sets up the
 * image loader and the update dialog.
 */
public class SZApplication extends Application {

    /**
     * Null until onCreate runs, and getContext() hands out whatever is stored here.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        UpdateAppUtils.init(this);
    }
}
