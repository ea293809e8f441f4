/*
 * Listens for connectivity broadcasts and reports only changes. Each new state from
 * NetworkUtils.getNetWorkState is compared with the last one kept. A change goes to the listener
 * if one is set; without a listener, a change to no network shows a toast instead.
 */
package com.neusoft.jilinpmi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.neusoft.jilinpmi.R;

/**
 * 网络状态变化监听
 */

public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts at -2 so the first reported state has something to be compared with. It is updated
     * only when a change is delivered or toasted.
     */
    private int lastNetWorkState = -2;

    public NetBroadcastReceiver(){

    }
    public NetBroadcastReceiver(NetworkInfoListener networkInfoListener){
        this.networkInfoListener = networkInfoListener;
    }

    public NetworkInfoListener networkInfoListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // intent里面包含是否网络连接
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int currentNetWorkState = NetworkUtils.getNetWorkState(context);
            if (networkInfoListener != null && currentNetWorkState != lastNetWorkState) {
                this.lastNetWorkState = currentNetWorkState;
                networkInfoListener.netWorkState(currentNetWorkState);
            }else if (NetworkUtils.NETWORK_NONE == currentNetWorkState && currentNetWorkState != lastNetWorkState){
                this.lastNetWorkState = currentNetWorkState;
                ToastUtils.makeText(R.string.net_error);
            }
        }
    }

    public interface NetworkInfoListener {
        void netWorkState(int currentNetWorkState);
    }
}
