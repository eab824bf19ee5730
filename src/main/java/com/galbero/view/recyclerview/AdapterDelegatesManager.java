package com.galbero.view.recyclerview;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.databinding.ViewDataBinding;

/**
 * The delegates of a MultiItemTypeAdapter; a delegate's view type is the order it was added in.
 */
public class AdapterDelegatesManager<T> {
    private final SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    public AdapterDelegatesManager<T> addDelegate(AdapterDelegate<T> delegate) {
        delegates.put(delegates.size(), delegate);
        return this;
    }

    int getItemViewType(T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalStateException("No delegate for the item at position " + position);
    }

    BaseViewHolder<? extends ViewDataBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate(viewType).onCreateViewHolder(parent);
    }

    void onBindViewHolder(T items, int position, BaseViewHolder<? extends ViewDataBinding> holder) {
        delegate(holder.getItemViewType()).onBindViewHolder(items, position, holder);
    }

    private AdapterDelegate<T> delegate(int viewType) {
        AdapterDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("No delegate for view type " + viewType);
        }
        return delegate;
    }
}
