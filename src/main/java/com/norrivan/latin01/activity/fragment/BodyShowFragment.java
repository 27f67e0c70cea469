/*
 * Shows a two-column grid of body shows that loads from the server page by page, with
 * pull-to-refresh and load-more on scroll. The shared page counter drives both paths: onRefresh
 * resets it to 1 and calls loadData(true) to replace the list, while onLoadMore raises it and
 * calls loadData(false) to append. Each response passes the blacklist and block filters before it
 * reaches the adapter, and the block filter runs again when the detail screen returns. Scroll
 * direction is passed on to the host, so the fragment must be attached to a CMainActivity.
 */
package com.norrivan.latin01.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.diycoder.library.decoration.GridSpacingItemDecoration;
import com.diycoder.library.listener.ScrollListener;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.customview.ErrorView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.utils.UserFilterUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.adapter.CBodyShowRecyclerAdapter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class BodyShowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = BodyShowFragment.class.getSimpleName();

	/**
	 * Set in onAttach by casting the host; attaching to any other activity type throws
	 * ClassCastException, and onScroll depends on this reference.
	 */
	private CMainActivity activity;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ErrorView errorView;
    private CBodyShowRecyclerAdapter adapter;
    /**
     * Server page number, starting at 1; after two load-more calls the next request asks for page
     * 3, and onRefresh sets it back to 1.
     */
    private int page = 1;

    private RecyclerView.LayoutManager layoutManager;

    private ScrollListener scrollListener = new ScrollListener(layoutManager) {
		@Override
		public void onLoadMore() {
			page += 1;
			loadData(false);
		}
        // Only the sign of dy matters: negative dy (scrolling back toward the start) calls
        // inFromBottom, positive dy calls outFromBottom, and zero calls neither.
        @Override
        public void onScroll(RecyclerView recyclerView, int dx, int dy) {
            if (dy < 0)
                activity.inFromBottom();
            if (dy > 0)
                activity.outFromBottom();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CMainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c_fragment_body_show, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = $(R.id.c_fragment_body_show_swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.c_theme_color);

        recyclerView = $(R.id.c_fragment_body_show_recycler_view);
        errorView = $(R.id.c_fragment_body_show_error_view);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ViewUtil.dpToPx(5.0F), true));
        adapter = new CBodyShowRecyclerAdapter(getActivity());
		adapter.setResultFragment(this);
        recyclerView.setAdapter(adapter);

        loadData(true);
    }

	/**
	 * Request code matched in onActivityResult for results that come back from the body show
	 * detail screen.
	 */
	public static final int c_RequestCodeForBodyShowDetail = 1;

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case c_RequestCodeForBodyShowDetail:
				if (data != null) {
					// A missing position extra yields -1, which skips the scroll; a missing
					// blacklist extra defaults to true, so the list is filtered again unless the
					// detail screen sends false.
					int position = data.getIntExtra("ResultPosition", -1);
					boolean needRefresh = data.getBooleanExtra("blacklist", true);
					if (position != -1) {
						recyclerView.scrollToPosition(position);
					}
					Log.d(TAG,"onActivityResult needRefresh = " + needRefresh);
					if (needRefresh) {
						// drop body shows of users that were blocked in the detail screen
						adapter.setDataList(UserFilterUtil.filterBlockBodyShow(adapter.getData()), true);
						adapter.notifyDataSetChanged();
					}
				}
		}
	}

    /**
     * resetData true replaces the adapter's list and false appends to it; every view change in the
     * callbacks is posted through the host's runOnUiThread.
     */
    private void loadData(final boolean resetData) {
        ServerUtil_BodyShow.Home(page, new IServerRequestHandler<List<BodyShow>>() {
            @Override
            public void success(final List<BodyShow> data) {
                // the fragment may have been detached while the request was running
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Brings the list back if an earlier failure had swapped it out for the
                        // error view.
                        if (recyclerView.getVisibility() != View.VISIBLE) {
                            recyclerView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        }

                        // An empty page marks the end of data and leaves the current items alone;
                        // a non-empty page goes through the blacklist filter, then the block
                        // filter, and load-more is enabled again.
                        if (data.size() == 0) {
                            adapter.setHasMoreDataAndFooter(false, false);
                        } else {
							adapter.setDataList(UserFilterUtil.filterBlockBodyShow(UserFilterUtil.filterBlacklistBodyShow(data)), resetData);
							adapter.notifyDataSetChanged();
							ScrollListener.setLoadMore(true);
                        }
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // The error view replaces the list only when nothing is loaded yet, so a
                        // failed refresh or load-more keeps the pages already on screen.
                        if (adapter.getData().size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, null);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData(true);
    }

	/**
	 * Posting to refreshLayout defers showing the spinner until the view's queue runs, and the
	 * reload itself starts one second later.
	 */
	public void scrollToTopAndRefresh() {
		recyclerView.scrollToPosition(0);
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				onRefreshDelayed();
			}
		});
	}

	/**
	 * The Handler binds to the looper of the calling thread, which is the UI thread here because
	 * the call comes from refreshLayout.post, so onRefresh runs there after 1000 ms.
	 */
	private void onRefreshDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		}, 1000);
	}
}
