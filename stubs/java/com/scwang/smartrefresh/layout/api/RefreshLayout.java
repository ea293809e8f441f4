// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh container.
 */
public interface RefreshLayout {

    /** Colours of the header: the first is its background, the second its text. */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);

    /** Replaces the header view. */
    RefreshLayout setRefreshHeader(@NonNull ClassicsHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the running refresh as a success after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running refresh now, showing success or failure in the header. */
    RefreshLayout finishRefresh(boolean success);

    RefreshState getState();
}
