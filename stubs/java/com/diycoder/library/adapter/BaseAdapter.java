// Stand-in for com.diycoder.library's BaseAdapter: a RecyclerView adapter over a data list with a load-more footer.
package com.diycoder.library.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_ITEM = 0;
    static final int TYPE_HEADER = -1;
    static final int TYPE_FOOTER = -2;

    protected final Context context;
    private final List<T> data = new ArrayList<>();
    private boolean hasMoreData = true;
    private boolean hasFooter = true;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /** position is the adapter position; getItemData(position) gives its item. */
    public abstract void onBindItemViewHolder(VH holder, int position);

    int headerCount() {
        return 0;
    }

    RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        throw new IllegalStateException("no header");
    }

    void bindHeader(RecyclerView.ViewHolder holder, int position) {
    }

    public List<T> getData() {
        return data;
    }

    public T getItemData(int position) {
        return data.get(position - headerCount());
    }

    /** Replaces the list when reset is true, else appends to it. */
    public void setDataList(List<T> list, boolean reset) {
        List<T> items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        if (reset) {
            data.clear();
        }
        data.addAll(items);
    }

    public void setHasMoreDataAndFooter(boolean hasMoreData, boolean hasFooter) {
        this.hasMoreData = hasMoreData;
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    private boolean showFooter() {
        return hasFooter && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return headerCount() + data.size() + (showFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return position >= headerCount() + data.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeader(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            bindHeader(holder, position);
        } else if (type == TYPE_FOOTER) {
            ((ViewGroup) holder.itemView).getChildAt(0).setVisibility(hasMoreData ? View.VISIBLE : View.GONE);
        } else {
            onBindItemViewHolder((VH) holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            // header and footer take a whole row
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_ITEM ? 1 : grid.getSpanCount();
                }
            });
        }
    }
}
