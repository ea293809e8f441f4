// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when a refresh starts (pull released past the header, or autoRefresh).
 */
public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
