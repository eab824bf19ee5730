/*
 * Builds a single-layout adapter: each constructor registers one delegate with the inherited
 * delegatesManager, which inflates the given layout through data binding and hands every bind to
 * the subclass's convert. The delegate is typed on the list type T, so convert receives the data
 * as T plus the position and picks out the element itself.
 */
package com.galbero.view.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.List;

/**
 * 快速构建适配器
 *
 * @param <T> 数据类型
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BaseAdapter<T extends List<?>> extends MultiItemTypeAdapter<T> {
    public BaseAdapter(Context context, @LayoutRes int layoutId) {
        super(context);
        addDelegate(context, layoutId);
    }

    public BaseAdapter(Context context, T dataList, @LayoutRes int layoutId) {
        super(context, dataList);
        addDelegate(context, layoutId);
    }

    private void addDelegate(Context context, @LayoutRes int layoutId) {
        delegatesManager.addDelegate(new AdapterDelegate<T>() {
            @Override
            protected BaseViewHolder<? extends ViewDataBinding> onCreateViewHolder(ViewGroup parent) {
                // Inflates with the constructor's context rather than the parent's, and passes
                // false because RecyclerView attaches the item view itself.
                ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, parent, false);
                return new BaseViewHolder<>(binding);
            }

            @Override
            protected void onBindViewHolder(T dataList, int position, BaseViewHolder<? extends ViewDataBinding> viewHolder) {
                // Qualified call so the outer adapter's convert runs, not a member of the
                // anonymous delegate.
                BaseAdapter.this.convert(viewHolder, dataList, position);
            }

            @Override
            protected boolean isForViewType(T dataList, int position) {
                // Claims every position, so this one layout is used for all items.
                return true;
            }
        });
    }

    /**
     * 绘制 Item
     *
     * @param viewHolder 保存 Item 控件的持有类
     * @param dataList   数据
     * @param position   位置
     */
    protected abstract void convert(BaseViewHolder<? extends ViewDataBinding> viewHolder, T dataList, int position);
}
