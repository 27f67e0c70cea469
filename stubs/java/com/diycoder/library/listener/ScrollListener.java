// Stand-in for com.diycoder.library's ScrollListener: reports scrolls and asks for more data at the list's end.
package com.diycoder.library.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class ScrollListener extends RecyclerView.OnScrollListener {

    /** Shared by all lists: cleared when a load starts, set again by the caller once a page arrived. */
    private static boolean loadMore = true;

    private final RecyclerView.LayoutManager layoutManager;

    public ScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static void setLoadMore(boolean loadMore) {
        ScrollListener.loadMore = loadMore;
    }

    public abstract void onLoadMore();

    public abstract void onScroll(RecyclerView recyclerView, int dx, int dy);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onScroll(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = layoutManager != null ? layoutManager : recyclerView.getLayoutManager();
        if (dy > 0 && loadMore && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            loadMore = false;
            onLoadMore();
        }
    }
}
