package com.neusoft.jilinpmi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.neusoft.jilinpmi.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 的 View（android.graphics.Movie）。属性：gif 资源，paused 是否暂停。
 * 资源解不出 GIF（Movie 为 null，如 XML 动画图）时，改为绘制该资源的 Drawable，
 * 并按时间转动它的 level（rotate 等随 level 变化的图即成动画）。
 */
public class GifView extends View {
    // GIF 没有时长时，或绘制普通图时，一圈动画的毫秒数
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie mMovie;
    private Drawable mDrawable;
    private long mMovieStart;
    private int mCurrentAnimationTime = 0;

    private float mLeft;
    private float mTop;
    private float mScale = 1f;
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    private boolean mPaused = false;
    private boolean mVisible = true;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie 不能画在硬件加速的画布上
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView);
            int movieResourceId = array.getResourceId(R.styleable.GifView_gif, -1);
            mPaused = array.getBoolean(R.styleable.GifView_paused, false);
            array.recycle();
            if (movieResourceId != -1) {
                setMovieResource(movieResourceId);
            }
        }
    }

    /**
     * 设置要播放的 GIF 资源
     */
    public void setMovieResource(int movieResId) {
        mMovie = decodeMovie(movieResId);
        mDrawable = null;
        if (mMovie == null) {
            try {
                mDrawable = ContextCompat.getDrawable(getContext(), movieResId);
            } catch (Resources.NotFoundException e) {
                mDrawable = null;
            }
        }
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        requestLayout();
        invalidate();
    }

    private Movie decodeMovie(int movieResId) {
        InputStream is = null;
        try {
            is = getResources().openRawResource(movieResId);
            return Movie.decodeStream(is);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth;
        int contentHeight;
        if (mMovie != null) {
            contentWidth = mMovie.width();
            contentHeight = mMovie.height();
        } else if (mDrawable != null) {
            contentWidth = Math.max(mDrawable.getIntrinsicWidth(), 0);
            contentHeight = Math.max(mDrawable.getIntrinsicHeight(), 0);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
            return;
        }

        // 内容比可用空间大时等比缩小
        float scaleW = 1f;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.UNSPECIFIED && contentWidth > maximumWidth && maximumWidth > 0) {
            scaleW = (float) contentWidth / (float) maximumWidth;
        }
        float scaleH = 1f;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED && contentHeight > maximumHeight && maximumHeight > 0) {
            scaleH = (float) contentHeight / (float) maximumHeight;
        }
        mScale = 1f / Math.max(scaleH, scaleW);
        mMeasuredMovieWidth = (int) (contentWidth * mScale);
        mMeasuredMovieHeight = (int) (contentHeight * mScale);
        setMeasuredDimension(resolveSize(mMeasuredMovieWidth, widthMeasureSpec),
                resolveSize(mMeasuredMovieHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null && mDrawable == null) {
            return;
        }
        if (!mPaused) {
            updateAnimationTime();
        }
        if (mMovie != null) {
            mMovie.setTime(mCurrentAnimationTime);
            canvas.save();
            canvas.scale(mScale, mScale);
            mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
            canvas.restore();
        } else {
            // level 0..10000 对应一圈
            mDrawable.setLevel((int) ((long) mCurrentAnimationTime * 10000 / DEFAULT_MOVIE_DURATION));
            mDrawable.setBounds((int) mLeft, (int) mTop,
                    (int) mLeft + mMeasuredMovieWidth, (int) mTop + mMeasuredMovieHeight);
            mDrawable.draw(canvas);
        }
        if (!mPaused) {
            invalidateView();
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie != null ? mMovie.duration() : 0;
        if (duration <= 0) {
            duration = DEFAULT_MOVIE_DURATION;
        }
        mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
    }

    private void invalidateView() {
        if (mVisible) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }
}
