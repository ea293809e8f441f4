/*
 * Forwards every scroll-position change to one registered listener, passing the new and old
 * horizontal and vertical offsets, after ScrollView has done its own handling.
 */
package com.neusoft.jilinpmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ObservableScrollView extends ScrollView {
    /**
     * Set through setOnScrollChangedListener and called from onScrollChanged on each scroll
     * change, with this view as the first argument.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt);
    }
}
