// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The classic header: a line of text telling the pull state, with a spinner while refreshing.
 */
public class ClassicsHeader extends LinearLayout {

    private static final String TEXT_PULLING = "下拉可以刷新";
    private static final String TEXT_RELEASE = "释放立即刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_FINISH = "刷新完成";
    private static final String TEXT_FAILED = "刷新失败";

    private final ProgressBar progress;
    private final TextView title;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));
        int padding = dp(10);
        setPadding(padding, padding, padding, padding);

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        LayoutParams progressParams = new LayoutParams(dp(20), dp(20));
        progressParams.rightMargin = dp(10);
        addView(progress, progressParams);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setText(TEXT_PULLING);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The first colour is the background, the second the text. */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            title.setTextColor(colors[1]);
        }
    }

    /** Shows the text of the layout's new state. */
    public void onStateChanged(RefreshState state) {
        progress.setVisibility(state == RefreshState.Refreshing ? View.VISIBLE : View.GONE);
        switch (state) {
            case None:
            case PullDownToRefresh:
                title.setText(TEXT_PULLING);
                break;
            case ReleaseToRefresh:
                title.setText(TEXT_RELEASE);
                break;
            case Refreshing:
                title.setText(TEXT_REFRESHING);
                break;
            default:
                break;
        }
    }

    /** Shows how the refresh ended. */
    public void onFinish(boolean success) {
        progress.setVisibility(View.GONE);
        title.setText(success ? TEXT_FINISH : TEXT_FAILED);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
