/*
 * Spaces items in a linear list. Every item gets the spacing on its leading edge and on both
 * cross-axis sides, and only the last item also gets it on its trailing edge. As a result, gaps
 * between items equal the outer margins instead of doubling.
 */
package com.galbero.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 对于 RecyclerView 使用 Linear 布局
 */
@SuppressWarnings("unused")
public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public LinearSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Works only with LinearLayoutManager or a subclass; any other manager makes this cast
        // throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // With no layout manager attached, the default zero offsets apply.
        if (layoutManager == null) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        // 判断滑动方向
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) { // 垂直滑动
            // 判断是否为最后一条 Item
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                // 添加一条偏移量为 @spacing 的边距
                outRect.bottom = spacing;
            }
            // 设置每个 Item 四周的偏移量
            outRect.top = spacing;
            // For example, with spacing 8 the items sit 8 apart and 8 in from each side, and the
            // last item also gets 8 below it.
            outRect.left = spacing;
            outRect.right = spacing;
        } else { // 水平滑动
            // 判断是否为最后一条 Item
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                // 添加一条偏移量为 @spacing 的边距
                outRect.right = spacing;
            }
            // 设置每个 Item 四周的偏移量
            outRect.top = spacing;
            // Same pattern turned sideways: left separates items, and top and bottom pad the row.
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }
}
