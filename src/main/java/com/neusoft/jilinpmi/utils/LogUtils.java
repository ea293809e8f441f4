/*
 * Wraps the platform log calls so that every message is dropped unless Constants.DEBUG is true.
 * When it is true, the tag and message go to android.util.Log unchanged, e(Throwable) prints the
 * stack trace and p writes to standard output.
 */
package com.neusoft.jilinpmi.utils;

import android.util.Log;

import com.neusoft.jilinpmi.apiservice.Constants;

/**
 * log开关
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable cause) {
        if (Constants.DEBUG) {
            Log.e(tag, msg, cause);
        }
    }

    public static void w(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable cause) {
        if (Constants.DEBUG) {
            Log.w(tag, msg, cause);
        }
    }


    public static void d(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.d(tag, msg);
        }
    }


    public static void v(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void e(Throwable e) {
        if (Constants.DEBUG) {
            e.printStackTrace();
        }
    }

    /**
     * With DEBUG on, a null obj throws NullPointerException from toString. With DEBUG off, the
     * object is not touched.
     */
    public static void p(Object obj) {
        if (Constants.DEBUG) {
            System.out.println(obj.toString());
        }
    }
}
