package com.galbero.view.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over the list T whose items are drawn by the delegates registered in delegatesManager:
 * each position takes the view type of the first delegate that claims it.
 *
 * @param <T> 数据类型
 */
public class MultiItemTypeAdapter<T extends List<?>> extends RecyclerView.Adapter<BaseViewHolder<? extends ViewDataBinding>> {
    protected final Context context;
    protected T dataList;
    protected final AdapterDelegatesManager<T> delegatesManager = new AdapterDelegatesManager<>();

    public MultiItemTypeAdapter(Context context) {
        this.context = context;
    }

    public MultiItemTypeAdapter(Context context, T dataList) {
        this(context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(dataList, position);
    }

    @NonNull
    @Override
    public BaseViewHolder<? extends ViewDataBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<? extends ViewDataBinding> holder, int position) {
        delegatesManager.onBindViewHolder(dataList, position, holder);
    }
}
