/*
 * Adds layout-based holder creation on top of the delegate contract, inflating a fixed
 * data-binding layout and leaving binding and type matching to subclasses.
 */
package com.galbero.view.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseAdapterDelegate<T> extends AdapterDelegate<T> {
    private final int layoutId;

    public BaseAdapterDelegate(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    protected BaseViewHolder<? extends ViewDataBinding> onCreateViewHolder(ViewGroup parent) {
        // Uses the parent's context, so no context has to be stored. The view is not attached
        // because RecyclerView attaches it.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                layoutId, parent, false);
        return new BaseViewHolder<>(binding);
    }
}
