/*
 * Shows the users this device has blocked. Their ids are read from local message storage, then the
 * server is asked for their chat user info, and the returned list is bound to a recycler view on
 * the UI thread.
 */
package com.norrivan.latin01.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.latin01.R;
import com.norrivan.latin01.adapter.BlacklistRecyclerAdapter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Blacklist activity.</p>
 *
 */
public class CBlacklistActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BlacklistRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_blacklist);
        initView();
        loadBlackList();
    }

    private void initView() {
        recyclerView = $(R.id.c_activity_blacklist_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlacklistRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadBlackList() {
        List<UserSessionStatus> blockList = MessageStorageV2.inst().getBlockList();
        List<Long> blockListId = new ArrayList<>();
        // One id per stored blocked session, in the order storage returns them.
        for (UserSessionStatus sessionStatus : blockList) {
            blockListId.add(sessionStatus.OtherSideUserId);
        }
        ServerUtil_MessageV2.GetChatUserInfos(blockListId, new IServerRequestHandler<List<ChatUserInfo>>() {
            @Override
            public void success(final List<ChatUserInfo> data) {
                Log.d("CBlacklistActivity", "blacklist" + data);
                // The callback arrives from the request layer, so the adapter is updated on the UI
                // thread.
                CBlacklistActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(data, true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // On failure the list stays empty.
            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {

            }
        }, this);
    }
}
