// A small working stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers here.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh container with one ClassicsHeader child (added if the XML has none) and one content child.
 * Pulling down while the content is at its top moves both down; letting go past the header's height opens the
 * header, switches to {@link RefreshState#Refreshing} and calls the OnRefreshListener; finishRefresh closes it.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Content movement per pixel of finger movement. */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 250;
    /** How long the header shows the result before it closes. */
    private static final int FINISH_HOLD_MS = 300;

    private final int touchSlop;
    private ClassicsHeader header;
    private View content;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private int[] primaryColors;
    private int offset;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private ValueAnimator animator;

    private final Runnable finishSuccess = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };

    private final Runnable closeHeader = new Runnable() {
        @Override
        public void run() {
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
        if (header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
    }

    private void findChildren() {
        header = null;
        content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                if (header == null) {
                    header = (ClassicsHeader) child;
                }
            } else if (content == null) {
                content = child;
            }
        }
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        primaryColors = colors;
        if (header != null) {
            header.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(@NonNull ClassicsHeader newHeader) {
        if (header != null) {
            removeView(header);
        }
        addView(newHeader, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        findChildren();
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
        postDelayed(finishSuccess, Math.max(0, delayed));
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
        if (state != RefreshState.None || header == null || content == null) {
            return false;
        }
        startRefresh();
        return true;
    }

    // ---- refresh flow ----

    private void setState(RefreshState newState) {
        if (state != newState) {
            state = newState;
            if (header != null) {
                header.onStateChanged(newState);
            }
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateTo(headerHeight(), null);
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
        if (header != null) {
            header.onFinish(success);
        }
        postDelayed(closeHeader, FINISH_HOLD_MS);
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else {
            closeHeader.run();
        }
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        if (header != null) {
            header.setTranslationY(newOffset);
        }
        if (content != null) {
            content.setTranslationY(newOffset);
        }
    }

    private void animateTo(int target, final Runnable onEnd) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator running = ValueAnimator.ofInt(offset, target);
        running.setDuration(ANIMATION_MS);
        running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        running.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == running) {
                    animator = null;
                }
                if (!canceled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator = running;
        running.start();
    }

    // ---- touch ----

    private boolean canStartPull() {
        return isEnabled() && header != null && content != null && state == RefreshState.None
                && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canStartPull()) {
                    dragging = true;
                    dragStartY = downY + touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: keep the gesture if a pull may start.
                downY = ev.getY();
                dragging = false;
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && canStartPull()) {
                        dragging = true;
                        dragStartY = downY + touchSlop;
                    } else {
                        return true;
                    }
                }
                int next = (int) Math.max(0, (ev.getY() - dragStartY) * DRAG_RATE);
                moveTo(next);
                setState(next >= headerHeight() && headerHeight() > 0
                        ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (header == null || content == null) {
            findChildren();
        }
        int width = 0;
        int height = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        if (header != null) {
            MarginLayoutParams lp = (MarginLayoutParams) header.getLayoutParams();
            header.measure(getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, header.getMeasuredWidth());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            content.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + content.getMeasuredWidth(),
                    top + lp.topMargin + content.getMeasuredHeight());
        }
        if (header != null) {
            MarginLayoutParams lp = (MarginLayoutParams) header.getLayoutParams();
            int headerHeight = header.getMeasuredHeight();
            header.layout(left + lp.leftMargin, top - headerHeight,
                    left + lp.leftMargin + header.getMeasuredWidth(), top);
            // A refresh started before the first layout opens to the now known header height.
            if (state == RefreshState.Refreshing && animator == null && offset != headerHeight) {
                moveTo(headerHeight);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No animation runs while detached: a refresh stays open, anything else closes at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (state == RefreshState.Refreshing) {
            moveTo(headerHeight());
        } else {
            removeCallbacks(closeHeader);
            moveTo(0);
            setState(RefreshState.None);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
