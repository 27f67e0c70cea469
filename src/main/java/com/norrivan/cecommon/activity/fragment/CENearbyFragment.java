/*
 * Shows a paged list of members fetched from the server in an XListView, with pull-to-refresh and
 * load-more. onCreateView binds the adapter that the subclass supplies, and onActivityCreated
 * requests the first page. Refresh, load-more and search all go through loadData. On success,
 * loadData appends the page on the UI thread and enables load-more only when that page had data.
 * The shared page field holds the current page number: onLoadMore increments it before a request,
 * a failed load-more decrements it, and a successful reset sets it back to 1.
 */
package com.norrivan.cecommon.activity.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEUserHeadIconLineAdapter;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public abstract class CENearbyFragment extends BaseFragment implements XListView.IXListViewListener{
    static final String TAG = CENearbyFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;
    private CEUserHeadIconLineAdapter headIconLineAdapter;
    /**
     * 放置此fragment 的布局中的 ListView.
     */
    private XListView userListView;

    /**
     * The 1-based number of the page last requested by load-more.
     */
    private int page = 1;

    public CENearbyFragment() {
        // Required empty public constructor
    }

    /**
     * 定义一个接口中的方法来对Activity进行反向的调用
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        long start = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.ce_fragment_nearby, container, false);
        userListView = (XListView) v.findViewById(R.id.ce_fragment_nearby_list_content);

        //设置adapter
        headIconLineAdapter = getHeadIconLineAdapter(getActivity());
        userListView.setAdapter(headIconLineAdapter);

        userListView.setPullRefreshEnable(true);
        // Load-more starts disabled and is only turned on once a response returns a non-empty
        // page.
        userListView.setPullLoadEnable(false);
        userListView.setXListViewListener(this);

        // page is reset here because the view can be recreated while the fragment instance
        // survives.
        page=1;

        Log.d(TAG, "use " + (System.currentTimeMillis()-start) + " to start");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        long start = System.currentTimeMillis();
        // 此处加载数据
        loadData(false);
        Log.d(TAG, "use " + (System.currentTimeMillis()-start) + " to start");
    }

    private void loadData(final boolean resetData){
        // A reset asks for page 1 without changing page until the response arrives. For example,
        // with page 3 and resetData true, page 1 is requested, and page becomes 1 only in success.
        int tempPage = page;
        if (resetData)
            tempPage = 1;
        ServerUtil_UserV2.HomeUserList(tempPage, new IServerRequestHandler<List<Member>>() {
            @Override
            public void success(final List<Member> data) {
                // the fragment may have been detached while the request was running
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 设置上拉可用
                        userListView.setPullLoadEnable(data != null && !data.isEmpty());
                        // On a reset the adapter is cleared again just before adding, so the
                        // refreshed page replaces the list instead of extending it.
                        if (resetData) {
                            page = 1;
                            headIconLineAdapter.resetData();
                        }

                        headIconLineAdapter.addData(data);

                        // onLoad is called once data is in place, to stop whichever indicator
                        // started the request.
                        onLoad();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                // The list is left as it is and the indicators stop. A failed load-more steps the
                // page back, so the next one asks for the same page again.
                if (!resetData)
                    page--;
                onLoad();
            }
        },getActivity());
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // The list is cleared and load-more is disabled immediately, so the user sees an empty
        // list while page 1 is being fetched.
        page=1;
        headIconLineAdapter.resetData();
        userListView.setPullLoadEnable(false);
        loadData(true);
    }


    /**
     * With resetData false this reloads the current page and appends it. With true it replaces the
     * list with page 1.
     */
    public void searchFilter(boolean resetData) {
        loadData(resetData);
    }

    public void searchResultAndRefreshData(boolean resetData) {
        searchFilter(resetData);
    }


    @Override
    public void onLoadMore() {
        // The increment happens before the request, so loadData asks for the next page. For
        // example, page 1 becomes 2 and page 2 is requested; if it fails, fail sets page back to
        // 1.
        page++;
        loadData(false);
    }

    /**
     * The work is posted to the UI thread so that both request callbacks can call this. It does
     * nothing once the fragment has no activity.
     */
    private void onLoad() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userListView.stopRefresh();
                userListView.stopLoadMore();
                userListView.setRefreshTime(new Date().toLocaleString());
            }
        });



    }

    public void scrollToTop() {
        // This only acts after onCreateView has set up the list. It clears the rows, then goes
        // through onLoadMore, which advances page by one before requesting.
        if (this.userListView != null) {
            headIconLineAdapter.resetData();
            headIconLineAdapter.notifyDataSetChanged();
            onLoadMore();
        }
    }

    /**
     * 子类必须覆盖这个方法 以便于 来实现 个性化 的 adapter类
     */
    protected abstract CEUserHeadIconLineAdapter getHeadIconLineAdapter(Activity activity);



    @Override
    public void onResume() {

        super.onResume();

        Log.d(TAG, "onResume");
    }
}
