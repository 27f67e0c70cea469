/*
 * Reuses CEChatListAdapter unchanged except for the user-detail action, which here opens
 * CUserDetailTabbedActivity with the chat partner's userId passed under the "ExtraMemberId" extra.
 */
package com.norrivan.latin01.adapter;

import android.app.Activity;
import android.content.Intent;

import com.norrivan.cecommon.adapter.CEChatListAdapter;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;

public class CChatListAdapter extends CEChatListAdapter {

    public CChatListAdapter(Activity activity, long userId) {
        super(activity, userId);
    }

    @Override
    protected void goUserDetail() {
        Intent intent = new Intent(context, CUserDetailTabbedActivity.class);
        intent.putExtra("ExtraMemberId",userId);
        activity.startActivity(intent);
    }
}
