package com.galbero.view.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 长按事件监听
 *
 * @see OnItemClickListener
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface OnItemLongClickListener {
    /**
     * 长按事件处理方法
     *
     * @param view 控件对象
     * @param holder 控件持有对象
     * @param position 条目位置
     * @return 是否消耗掉当前事件
     */
    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
}
