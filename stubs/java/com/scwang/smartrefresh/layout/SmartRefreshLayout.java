// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh container with one ClassicsHeader child and one content child (as in the XML).
 * Pulling down while the content is at its top moves both down; letting go past the header's height opens the
 * header, switches to {@link RefreshState#Refreshing} and calls the OnRefreshListener; finishRefresh closes it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** Content movement per pixel of finger movement. */
    private static final float DRAG_RATE = 0.5f;
    /** How long the header shows the result before it closes. */
    private static final int FINISH_HOLD_MS = 300;

    private final int touchSlop;
    private ClassicsHeader header;
    private View content;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private int[] primaryColors;
    /** How far the header is pulled out while the user drags. */
    private int dragOffset;
    private float downY;
    private boolean dragging;

    private final Runnable finishSuccess = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };

    private final Runnable closeHeader = new Runnable() {
        @Override
        public void run() {
            setState(RefreshState.None);
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else {
                content = child;
            }
        }
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        primaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColors.length; i++) {
            primaryColors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        // Needs a ClassicsHeader child from the XML, or header is null here; the library falls
        // back to a default header when none is given.
        header.setPrimaryColors(primaryColors);
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(@NonNull ClassicsHeader newHeader) {
        removeView(header);
        header = newHeader;
        addView(newHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (primaryColors != null) {
            newHeader.setPrimaryColors(primaryColors);
        }
        newHeader.onStateChanged(state);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(finishSuccess);
        postDelayed(finishSuccess, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        finish(success);
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    /**
     * Opens the header and starts a refresh as if the user had pulled; false when one is already going on.
     */
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        startRefresh();
        return true;
    }

    // ---- refresh flow ----

    private void setState(RefreshState newState) {
        if (state != newState) {
            state = newState;
            header.onStateChanged(newState);
        }
        applyOffset();
    }

    /** Moves header and content down by the pull: the header's height while open, the drag while pulling. */
    private void applyOffset() {
        int offset = state == RefreshState.Refreshing || state == RefreshState.RefreshFinish ? header.getHeight()
                : state == RefreshState.None ? 0 : dragOffset;
        // Jumps straight to the new offset; the library animates opening, closing and the rebound
        // after a release.
        header.setTranslationY(offset - header.getHeight());
        content.setTranslationY(offset);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void finish(boolean success) {
        if (state != RefreshState.Refreshing) {
            return;
        }
        removeCallbacks(finishSuccess);
        setState(RefreshState.RefreshFinish);
        header.onFinish(success);
        postDelayed(closeHeader, FINISH_HOLD_MS);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header's height is known from now on (a refresh may have started before).
        applyOffset();
    }

    // ---- touch ----

    /** Follows a gesture; true while it is a pull of the header, which this layout then takes from its content. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && isEnabled() && state == RefreshState.None
                        && !content.canScrollVertically(-1)) {
                    dragging = true;
                    downY += touchSlop;
                }
                if (dragging) {
                    dragOffset = (int) Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                    setState(dragOffset >= header.getHeight()
                            ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else {
                        setState(RefreshState.None);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached for the whole gesture once intercepted, or when no child took its start.
        track(ev);
        return true;
    }
}
