/*
 * A base fragment that shows a one-column message list, with the adapter supplied by a subclass,
 * and reloads that list whenever certain message broadcasts arrive. onActivityCreated finds the
 * title bar and list, sets up the layout and spacing, installs the adapter and then registers a
 * receiver on the host activity. The receiver and onDestroyView share the adapter and receiver
 * fields. The receiver must be registered in onActivityCreated before onDestroyView can unregister
 * it.
 */
package com.norrivan.cecommon.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.diycoder.library.decoration.GridSpacingItemDecoration;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEMessageListAdapterV2;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.ViewUtil;

public abstract class CEMessageFragmentV2 extends BaseFragment{
    private static final String TAG = CEMessageFragmentV2.class.getSimpleName();
    private TitleBarView titleBarView;
    private CEMessageListAdapterV2 adapter;
    /**
     * Kept as a field so that onDestroyView unregisters the exact instance that
     * initMessageBroadcast registered.
     */
    private UnReadMessageCountChangedBroadcast messageCountChangedBroadcast;

    private RecyclerView messageListView;

    public CEMessageFragmentV2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ce_fragment_message_v2, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBarView = $(R.id.ce_fragment_message_v2_title_bar);
        messageListView = $(R.id.ce_fragment_message_v2_content_list);

        // A GridLayoutManager with one span acts as a plain vertical list, and the decoration adds
        // a 1dp gap between rows.
        messageListView.setLayoutManager(new GridLayoutManager(this.getActivity(),1));
        messageListView.addItemDecoration(new GridSpacingItemDecoration(1, ViewUtil.dpToPx(1), false));

        // The adapter must be assigned before the receiver is registered, because onReceive
        // dereferences this field.
        this.adapter = getAdapter(getActivity());
        messageListView.setAdapter(adapter);

        titleBarView.setBarBackgroundColor();

        // Runs again each time the view is recreated. The receiver is registered on the activity,
        // so onDestroyView has to unregister it from that same activity.
        initMessageBroadcast();
    }

    private void initMessageBroadcast(){
        // 通过接收广播来刷新消息列表
        IntentFilter intentFilter = new IntentFilter();
        // All three actions go to the same receiver, so any one of them causes a full reload of
        // the list rather than a targeted update.
        intentFilter.addAction(MessageStorageV2.c_ActionUnReadMessageCountChange);
        intentFilter.addAction(MessageStorageV2.c_ActionHasNewBlockUser);
        intentFilter.addAction(MessageStorageV2.c_ActionMutualHeartMove);
        messageCountChangedBroadcast = new UnReadMessageCountChangedBroadcast();
       //注册广播
        getActivity().registerReceiver(messageCountChangedBroadcast, intentFilter);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This relies on onActivityCreated having run for this view, since the receiver field is
        // created there.
        getActivity().unregisterReceiver(messageCountChangedBroadcast);
    }

    // 对于具体的不同的版本的应用，需要重写
    protected abstract CEMessageListAdapterV2 getAdapter(Context context);


    /**
     * An inner class, so it can reach the enclosing fragment's adapter without needing a separate
     * reference.
     */
    public class UnReadMessageCountChangedBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Broadcast.action: " + intent.getAction());
            // resetData runs before the notify, so the RecyclerView redraws from the reloaded data
            // and not from the old rows.
            adapter.resetData();
            adapter.notifyDataSetChanged();

        }
    }



}
