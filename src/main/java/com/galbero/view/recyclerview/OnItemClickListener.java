package com.galbero.view.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 单击事件监听
 *
 * @see OnItemLongClickListener
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface OnItemClickListener {

    /**
     * 单击事件处理方法
     *
     * @param view 控件对象
     * @param holder 控件持有对象
     * @param position 条目位置
     */
    void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
}
