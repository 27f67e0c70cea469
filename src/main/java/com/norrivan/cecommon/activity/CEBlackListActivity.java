/*
 * Shows the users this account has blocked. onCreate sets up a vertical RecyclerView backed by
 * CEBlacklistRecyclerAdapter, then loadBlackList reads the blocked sessions from local message
 * storage, collects the other side's user ids and asks the server for their chat user info. The
 * result is handed to the adapter on the UI thread. A failed request leaves the list empty.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEBlacklistRecyclerAdapter;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class CEBlackListActivity extends BaseActivity {

  private CEBlacklistRecyclerAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ce_activity_black_list);

    TitleBarView titleBarView = $(R.id.ce_activity_black_list_title_bar);
    titleBarView.setBarBackgroundColor();
    titleBarView.setLeftIcon(CEOptionsConfig.getTitleBarLeftBackIcon());

    RecyclerView recyclerView = $(R.id.ce_activity_blacklist_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new CEBlacklistRecyclerAdapter(this);
    recyclerView.setAdapter(adapter);

    loadBlackList();

  }

  private void loadBlackList() {
    // The ids keep the order of the local block list; an empty list is still sent to the server as
    // an empty request.
    List<UserSessionStatus> blockList = MessageStorageV2.inst().getBlockList();
    List<Long> blockListId = new ArrayList<>();
    for (UserSessionStatus sessionStatus : blockList) {
      blockListId.add(sessionStatus.OtherSideUserId);
    }
    ServerUtil_MessageV2.GetChatUserInfos(blockListId, new IServerRequestHandler<List<ChatUserInfo>>() {
      @Override
      public void success(final List<ChatUserInfo> data) {
        Log.d("CBlacklistActivity", "blacklist" + data);

        // The callback is not assumed to run on the main thread, so the adapter update is posted
        // to it.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.setData(data, true);
            // setData alone does not redraw; this call refreshes the visible rows.
            adapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void fail(Request request, @Nullable Response response, Exception exception) {

      }
    }, this);
  }
}
