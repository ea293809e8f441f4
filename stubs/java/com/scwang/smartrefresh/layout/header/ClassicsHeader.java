// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The classic header: a line of text telling the pull state.
 */
public class ClassicsHeader extends AppCompatTextView {

    private static final String TEXT_PULLING = "下拉可以刷新";
    private static final String TEXT_RELEASE = "释放立即刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_FINISH = "刷新完成";
    private static final String TEXT_FAILED = "刷新失败";

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        // A single line of text; the library's header also shows an arrow, a progress icon and the
        // last update time.
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(60 * getResources().getDisplayMetrics().density));
        setText(TEXT_PULLING);
    }

    /** The first colour is the background, the second the text. */
    public void setPrimaryColors(int... colors) {
        // Needs two colours here, unlike the library's header, which also takes just one.
        setBackgroundColor(colors[0]);
        setTextColor(colors[1]);
    }

    /** Shows the text of the layout's new state (the finished one's text comes from onFinish). */
    public void onStateChanged(RefreshState state) {
        if (state == RefreshState.ReleaseToRefresh) {
            setText(TEXT_RELEASE);
        } else if (state == RefreshState.Refreshing) {
            setText(TEXT_REFRESHING);
        } else if (state != RefreshState.RefreshFinish) {
            setText(TEXT_PULLING);
        }
    }

    /** Shows how the refresh ended. */
    public void onFinish(boolean success) {
        setText(success ? TEXT_FINISH : TEXT_FAILED);
    }
}
