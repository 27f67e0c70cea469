// Stand-in for com.diycoder.library's HeaderAdapter: BaseAdapter with one header row before the items.
package com.diycoder.library.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class HeaderAdapter<T, H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder> extends BaseAdapter<T, VH> {

    public HeaderAdapter(Context context) {
        super(context);
    }

    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(H holder, int position);

    @Override
    int headerCount() {
        return 1;
    }

    @Override
    RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        return onCreateHeaderViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    void bindHeader(RecyclerView.ViewHolder holder, int position) {
        onBindHeaderViewHolder((H) holder, position);
    }
}
