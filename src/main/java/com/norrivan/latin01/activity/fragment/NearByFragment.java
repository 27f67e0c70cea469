/*
 * Shows members in a three-column grid under an ad header, loaded page by page from the server,
 * and lets the user narrow the list by area. onActivityCreated sets up the views and requests the
 * ads. Either ad result goes to initAdapter, which builds the adapter and only then asks for
 * member page 1, so the header is in place before the rows arrive. Scrolling to the end appends
 * the next page, while swipe-refresh and scrollToTopAndRefresh start again from page 1. The area
 * label opens a bottom dialog of filter selectors. Confirming it saves the choices, relabels the
 * area, sends the province filter to the server and reloads the list. Every network callback
 * returns early if the fragment has lost its activity, and otherwise does its UI work on the main
 * thread.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.diycoder.library.decoration.GridSpacingItemDecoration;
import com.diycoder.library.listener.ScrollListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.customview.ErrorView;
import com.norrivan.cecommon.customview.ServerParamTextView;
import com.norrivan.cecommon.data.AdInfo;
import com.norrivan.cecommon.data.AreaInfo;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.SearchFilter;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_AD2;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.KeyValuePair;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.UserFilterUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;
import com.norrivan.latin01.adapter.CNearbyRecyclerWithHeaderAdapter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own refresh listener for the swipe layout and its own click listener for the area
 * label.
 */
public class NearByFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = NearByFragment.class.getSimpleName();
    /**
     * The current page number, starting at 1; onLoadMore raises it and onRefresh and
     * onActivityCreated set it back to 1.
     */
    private int page = 1;

    public RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private CNearbyRecyclerWithHeaderAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private TextView areaView;
    private ErrorView errorView;

    /**
     * Set in onAttach by a cast, so any host that is not a CMainActivity throws ClassCastException
     * there; onScroll uses it.
     */
    private CMainActivity activity;

    private ScrollListener scrollListener = new ScrollListener(layoutManager) {
        @Override
        public void onLoadMore() {
            // The page goes up before the request: after page 1 is shown the next request is for
            // page 2, and loadData(false) appends it.
            page++;
            loadData(false);
        }

        @Override
        public void onScroll(RecyclerView recyclerView, int dx, int dy) {
            // 向下滑
            if (dy < 0) {
                // The sign of dy picks which activity call runs; a scroll with dy of 0 calls
                // neither.
                activity.inFromBottom();
            }
            // 向上滑
            if (dy > 0) {
                activity.outFromBottom();
            }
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.c_fragment_nearby, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化
        areaView = $(R.id.c_fragment_nearby_area);
        // 设置默认Area
        areaView.setText(MyProfileUtil.myProfile().Area);
        areaView.setOnClickListener(this);
        refreshLayout = $(R.id.c_fragment_nearby_swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.c_theme_color);
        recyclerView = $(R.id.c_fragment_nearby_recycler_view);
        errorView = $(R.id.c_fragment_nearby_error_view);

        // 设置listener
        refreshLayout.setOnRefreshListener(this);

        // The span count of 3 is repeated in the spacing decoration below, with 1dp gaps and edges
        // included; the two must change together or the gaps will not line up.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ViewUtil.dpToPx(1.0F), true));
        recyclerView.addOnScrollListener(scrollListener);

        // Members are not requested here; the request starts in initAdapter once the ad call has
        // returned, successfully or not.
        page = 1;
        loadAdData();
    }

    private void loadAdData() {
        ServerUtil_AD2.AdList(new IServerRequestHandler<List<AdInfo>>() {

            @Override
            public void success(final List<AdInfo> data) {
                // the fragment may have been detached while the request was running
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list and an empty one are handled alike, so the adapter is always
                        // built with either real ads or null.
                        if (data == null || data.size() == 0) {
                            initAdapter(null);
                        } else {
                            initAdapter(data);
                        }
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed ad request still builds the adapter, so members load without an
                        // ad header.
                        initAdapter(null);
                    }
                });
            }
        }, null);
    }

    /**
     * Each call replaces any previous adapter, and so drops the rows already shown, before
     * requesting page 1 again.
     */
    public void initAdapter(List<AdInfo> adInfoList) {
        if (getActivity() == null)
            return;
        adapter = new CNearbyRecyclerWithHeaderAdapter(getActivity(), recyclerView, adInfoList);
        adapter.setResultFragment(this);
        recyclerView.setAdapter(adapter);

        loadData(true);
    }

    private void loadData(final boolean resetData) {
        // 需要重置data
        int tempPage = page;
        // A reset asks for page 1 without touching the page field. For example, with page at 3 a
        // reset requests page 1 and leaves page at 3 until onRefresh or onActivityCreated sets it
        // to 1.
        if (resetData) {
            tempPage = 1;
        }
        ServerUtil_UserV2.HomeUserList(tempPage, new IServerRequestHandler<List<Member>>() {

            @Override
            public void success(final List<Member> data) {
                // the fragment may have been detached while the request was running
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the spinner, whether the swipe gesture or scrollToTopAndRefresh
                        // started it.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Brings the list back if an earlier failure had swapped it for the error
                        // view.
                        if (recyclerView.getVisibility() != View.VISIBLE) {
                            recyclerView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        }

                        // An empty page turns off both load-more and the footer; on a reset it
                        // also empties the list, else the existing rows stay.
                        if (data.size() == 0) {
                            if (resetData) adapter.setDataList(data, true);
                            adapter.setHasMoreDataAndFooter(false, false);
                        } else {
                            // Blacklisted and blocked members are filtered out before the page is
                            // stored, so a page can show fewer items than the server sent.
                            adapter.setDataList(UserFilterUtil.filterBlockMember(UserFilterUtil.filterBlacklistMember(data)), resetData);
                            adapter.notifyDataSetChanged();
                            // Static call on the library listener class, which turns load-more
                            // back on after any page that had rows.
                            ScrollListener.setLoadMore(true);
                        }
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // 一开始就加载不成功
                        if (adapter.getData().size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, null);
    }

    public void scrollToTopAndRefresh() {
        // Jumps to the top first. The spinner is then turned on from a post to the refresh layout,
        // so it runs on a later pass of the main thread's queue.
        recyclerView.scrollToPosition(0);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefreshDelayed();
            }
        });
    }

    private void onRefreshDelayed() {
        // The Handler is bound to the looper of the calling thread, which is the main thread when
        // called from the posted runnable above. The reload starts 1000 ms after the spinner
        // appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, String.format("requestCode: %s, resultCode: %s, data: %s", requestCode, resultCode, data));
        // Acts only on results from the user detail screen that carry that screen's result code;
        // every other result is just logged.
        if (requestCode == CNearbyRecyclerWithHeaderAdapter.c_RequestCodeForUserDetail && resultCode == CUserDetailTabbedActivity.c_ExtraResultCode) {
            if (data == null) {
                return;
            }

            // An index of -1 means the extra is absent, so the list keeps its scroll position.
            int index = data.getIntExtra("ExtraResultIndex", -1);
            if (index != -1) {
                recyclerView.scrollToPosition(index);
            }
            // The default is true, so a result without this extra still refilters the list. Only
            // the block filter is applied here, and the list is replaced in place without a new
            // request.
            boolean hasBlacklisted = data.getBooleanExtra("ExtraResultBlacklisted ", true);
            if (hasBlacklisted) {
                adapter.setDataList(UserFilterUtil.filterBlockMember(adapter.getData()), true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Setting page to 1 here means the next load-more asks for page 2.
        page = 1;
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // Only the area label has this listener, so that id is the only case.
        switch (v.getId()) {
            case R.id.c_fragment_nearby_area:
                showSearchDialog();
                break;
        }
    }

    private void showSearchDialog() {
        // SearchFilter Preferences
        final List<ServerParamTextView> sptList = new ArrayList<>();

        View view = View.inflate(getActivity(), R.layout.b_search_dialog_layout, null);
        view.findViewById(R.id.ce_search_dialog_layout_title).setVisibility(View.GONE);
        final ServerParamTextView searchAreaView = (ServerParamTextView) view.findViewById(R.id.ce_activity_search_filter_search_area);
        // This name is the key used for the stored choice, and it matches the
        // SearchFilter.Province field that search fills from this selector.
        searchAreaView.setServerParamName("Province");
        searchAreaView.setSelector(ProfileUtil.getAreaChoiceList(),
                getActivity().getString(R.string.area),
                areaView.getText().toString());
        // The area selector gets VipLevel.None, while each of the other six gets DiamondVip and
        // BuyVipActivity as its upgrade class.
        searchAreaView.setTargetMinVipLevel(CoreEnums.VipLevel.None);
        sptList.add(searchAreaView);

        final ServerParamTextView searchAgeView = (ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_age);
        searchAgeView.setSelector(ProfileUtil.getAgeFilterList(),
                getActivity().getString(R.string.select_birthday),
                "");
        searchAgeView.setServerParamName("age");
        searchAgeView.setBuyVipClass(BuyVipActivity.class);
        searchAgeView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        sptList.add(searchAgeView);

        final ServerParamTextView searchEducationView = (ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_education);
        searchEducationView.setSelector(ProfileUtil.getEducationFilterList(),
                getActivity().getString(R.string.select_birthday),
                "");
        searchEducationView.setServerParamName("education");
        searchEducationView.setBuyVipClass(BuyVipActivity.class);
        searchEducationView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        sptList.add(searchEducationView);

        final ServerParamTextView searchHeightView = (ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_height);
        searchHeightView.setSelector(ProfileUtil.getHeightFilterList(),
                getActivity().getString(R.string.select_birthday),
                "");
        searchHeightView.setServerParamName(ProfileUtil.getHeightServerParamName());
        searchHeightView.setBuyVipClass(BuyVipActivity.class);
        searchHeightView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        sptList.add(searchHeightView);

        final ServerParamTextView searchIncomeView = (ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_income);
        searchIncomeView.setSelector(ProfileUtil.getIncomeFilterList(),
                getActivity().getString(R.string.select_birthday),
                "");
        searchIncomeView.setServerParamName("income");
        searchIncomeView.setBuyVipClass(BuyVipActivity.class);
        searchIncomeView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        sptList.add(searchIncomeView);

        final ServerParamTextView searchWorkView = (ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_work);
        searchWorkView.setSelector(ProfileUtil.getWorkFilterList(),
                getActivity().getString(R.string.select_birthday),
                "");
        searchWorkView.setServerParamName("work");
        searchWorkView.setBuyVipClass(BuyVipActivity.class);
        searchWorkView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
        sptList.add(searchWorkView);

        final ServerParamTextView searchStatusView = (ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_status);
        searchStatusView.setSelector(ProfileUtil.getOnlineStatusFilterList(),
                getActivity().getString(R.string.select_birthday),
                "");
        searchStatusView.setServerParamName("status");
        searchStatusView.setBuyVipClass(BuyVipActivity.class);
        searchStatusView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        view.findViewById(R.id.b_search_dialog_layout_ok).setBackgroundResource(R.color.c_theme_color);
        // The status selector is added after the OK button is styled, so it is still part of the
        // restore and save loops.
        sptList.add(searchStatusView);

        // Set current selection format key-value
        HashMap<String, KeyValuePair<String, String>> keyValuePairHashMap = CEStorage.inst().getSearchChoice();
        // Stored choices are keyed by server parameter name. A missing map, or a missing key for
        // one selector, leaves that selector at the value setSelector gave it.
        if (keyValuePairHashMap != null) {
            for (ServerParamTextView spt : sptList) {
                KeyValuePair<String , String> keyValuePair = keyValuePairHashMap.get(spt.getServerParamName());
                if (keyValuePair != null) {
                    spt.setCurrentSelectionOfKey(keyValuePair.key);
                }
            }
        }

        DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(view))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // One listener handles every click in the dialog: each selector id opens
                        // that selector's popup, and cancel only dismisses.
                        switch (view.getId()) {
                            case R.id.ce_activity_search_filter_search_area:
                                searchAreaView.popUpShow();
                                break;
                            case R.id.ce_inflater_search_filter_server_param_age:
                                searchAgeView.popUpShow();
                                break;
                            case R.id.ce_inflater_search_filter_server_param_education:
                                searchEducationView.popUpShow();
                                break;
                            case R.id.ce_inflater_search_filter_server_param_height:
                                searchHeightView.popUpShow();
                                break;
                            case R.id.ce_inflater_search_filter_server_param_income:
                                searchIncomeView.popUpShow();
                                break;
                            case R.id.ce_inflater_search_filter_server_param_work:
                                searchWorkView.popUpShow();
                                break;
                            case R.id.ce_inflater_search_filter_server_param_status:
                                searchStatusView.popUpShow();
                                break;
                            case R.id.b_search_dialog_layout_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.b_search_dialog_layout_ok:
                                dialog.dismiss();

                                // The area selection's key and value are passed to search as the
                                // area name and its code. Only the area goes to the server, but
                                // every selector's choice is saved.
                                search(searchAreaView.getCurrentSelection().key, searchAreaView.getCurrentSelection().value);
                                saveSearchChoice(sptList);
                                break;
                        }
                    }
                })
                .setOverlayBackgroundResource(android.R.color.transparent)
                .create();
        dialogPlus.show();
    }

    private void saveSearchChoice(List<ServerParamTextView> sptList) {
        // A new map is built each time, so the stored choices are replaced as a whole rather than
        // merged.
        HashMap<String, KeyValuePair<String, String>> currentSelections = new HashMap<>();
        for (ServerParamTextView spt : sptList) {
            currentSelections.put(spt.getServerParamName(), spt.getCurrentSelection());
        }
        CEStorage.inst().setSearchChoice(currentSelections);
    }

    private void search(String area, String areaCode) {
        Log.d(TAG, String.format("area: %s, area code: %s", area, areaCode));
        // The refresh starts before the filter request, so the list can reload twice: once after
        // the 1000 ms delay and again when the filter request succeeds.
        scrollToTopAndRefresh();

        // 改变UI
        for (AreaInfo areaInfo : CEStorage.inst().getArea()) {
            // Each entry whose Value equals the chosen area sets the label to that entry's Abbr;
            // if nothing matches, the label keeps its old text.
            if (areaInfo.Value.equals(area)) {
                final String abbrev = areaInfo.Abbr;
                // Called from the dialog's click handler on the main thread, so runOnUiThread runs
                // the update at once rather than queuing it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        areaView.setText(abbrev);
                    }
                });
            }
        }
        // 服务器查找
        searchFilter(areaCode);
    }

    private void searchFilter(String areaCode) {
        SearchFilter searchFilter = new SearchFilter();
        // Only Province is filled in; every other field of the filter keeps the value
        // SearchFilter's constructor gives it.
        searchFilter.Province = areaCode;
        ServerUtil_UserV2.SetSearchFilter(searchFilter, new IServerRequestHandler<ServerUtil.EmptyResult>() {

            @Override
            public void success(ServerUtil.EmptyResult data) {
                // the fragment may have been detached while the request was running
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 is reloaded once the server has stored the filter, so the list
                        // shows results for the new province. After that the activity is called
                        // back with RESULT_FIRST_USER and no data.
                        loadData(true);
                        callbackToActivity(Activity.RESULT_FIRST_USER, null);
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {

            }
        }, getActivity());
    }
}
