// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout.constant;

/**
 * The state of a refresh layout's header.
 */
public enum RefreshState {
    /** Header closed, nothing going on. */
    None(false),
    /** The user is pulling; letting go now closes the header again. */
    PullDownToRefresh(false),
    /** The user pulled past the header's height; letting go starts a refresh. */
    ReleaseToRefresh(false),
    /** The header is open and the refresh listener is at work until finishRefresh is called. */
    Refreshing(true),
    /** finishRefresh was called: the header shows the result and closes. */
    RefreshFinish(false);

    /** True while the header is open for a refresh that has not been finished yet. */
    public final boolean isOpening;

    /**
     * Takes only isOpening; the library's states carry more flags and also cover loading more.
     */
    RefreshState(boolean isOpening) {
        this.isOpening = isOpening;
    }
}
