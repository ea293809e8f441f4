/*
 * Plays one animated resource. setMovieResource decodes it as a GIF Movie, or falls back to its
 * Drawable, and requests a new layout. onMeasure sizes the view to the content, and onDraw picks
 * the frame from the time since the first draw, centres it and schedules the next frame.
 * setMovieResource must be called before the view is measured, since the size comes from whichever
 * of the two is set.
 */
package com.neusoft.jilinpmi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 的 View（android.graphics.Movie），按原大小居中绘制。
 * 资源解不出 GIF（Movie 为 null，如 XML 动画图）时，改为绘制该资源的 Drawable，
 * 并按时间转动它的 level（rotate 等随 level 变化的图即成动画）。
 */
public class GifView extends View {
    // GIF 没有时长时，或绘制普通图时，一圈动画的毫秒数
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie mMovie;
    private Drawable mDrawable;
    private long mMovieStart;

    public GifView(Context context) {
        // Only the Context constructor exists, so the view is created in code.
        super(context);
        // Movie 不能画在硬件加速的画布上
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置要播放的 GIF 资源
     */
    public void setMovieResource(int movieResId) {
        try (InputStream is = getResources().openRawResource(movieResId)) {
            // An IOException while reading or closing the stream leaves no Movie and leads to the
            // Drawable fallback.
            mMovie = Movie.decodeStream(is);
        } catch (IOException e) {
            mMovie = null;
        }
        mDrawable = mMovie == null ? ContextCompat.getDrawable(getContext(), movieResId) : null;
        // Zero marks a fresh start, so the next onDraw restarts the animation from its first
        // frame.
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    private int contentWidth() {
        return mMovie != null ? mMovie.width() : mDrawable.getIntrinsicWidth();
    }

    private int contentHeight() {
        return mMovie != null ? mMovie.height() : mDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact size from the parent; otherwise it uses the content size,
        // capped by any AT_MOST limit.
        setMeasuredDimension(resolveSize(contentWidth(), widthMeasureSpec),
                resolveSize(contentHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie != null && mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_MOVIE_DURATION;
        // Elapsed time wraps at the duration: 2500 ms into a 1000 ms cycle gives 500, which for a
        // Drawable is level 5000, half a turn.
        int time = (int) ((now - mMovieStart) % duration);
        // Centred; a view smaller than the content gives negative offsets, which crop both sides
        // evenly.
        int left = (getWidth() - contentWidth()) / 2;
        int top = (getHeight() - contentHeight()) / 2;
        if (mMovie != null) {
            // setTime selects the frame shown at that offset in the cycle.
            mMovie.setTime(time);
            mMovie.draw(canvas, left, top);
        } else {
            // level 0..10000 对应一圈
            mDrawable.setLevel(time * 10000 / DEFAULT_MOVIE_DURATION);
            // Bounds are set on every frame, so the drawable stays centred after the view is
            // resized.
            mDrawable.setBounds(left, top, left + contentWidth(), top + contentHeight());
            mDrawable.draw(canvas);
        }
        // 只在可见时才会再次绘制，动画随之停下
        postInvalidateOnAnimation();
    }
}
