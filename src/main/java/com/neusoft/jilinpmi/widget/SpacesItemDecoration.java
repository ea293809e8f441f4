/*
 * Gives each RecyclerView item a fixed gap of space pixels on its left and below it, and leaves
 * the top and right offsets as they are.
 */
package com.neusoft.jilinpmi.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距：每项左侧和下方留出 space 像素（右侧间距由 RecyclerView 的右内边距补齐）
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // With space 10, every item is shifted 10 px right and the next row starts 10 px lower.
        outRect.left = space;
        outRect.bottom = space;
    }
}
