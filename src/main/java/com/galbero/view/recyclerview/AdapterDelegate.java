/*
 * Per-view-type strategy for a multi-type list: each delegate inflates its own holder, binds an
 * item at a position into it, and says whether it handles that item.
 */
package com.galbero.view.recyclerview;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

public abstract class AdapterDelegate<T> {
    protected abstract BaseViewHolder<? extends ViewDataBinding> onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(T item, int position, BaseViewHolder<? extends ViewDataBinding> holder);

    protected abstract boolean isForViewType(T item, int position);
}
