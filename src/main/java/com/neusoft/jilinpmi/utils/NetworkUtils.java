/*
 * Sorts the device's active network, as ConnectivityManager reports it, into none, mobile or
 * Wi-Fi. Only NETWORK_NONE is visible outside this class.
 */
package com.neusoft.jilinpmi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {
    // 没有连接网络
    public static final int NETWORK_NONE = -1;
    // 移动网络
    private static final int NETWORK_MOBILE = 0;
    // 无线网络
    private static final int NETWORK_WIFI = 1;

    /**
     * 当前网络状态：-1 无网络，0 移动网络（及其他已连接的网络），1 WiFi
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission; a null result means
        // there is no default network.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, falls through to NETWORK_MOBILE.
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }
}
