/*
 * Lists visitor messages with an adapter that the subclass supplies, and the subclass also styles
 * the title bar. Half a second after creation it marks all visitor messages as read in message
 * storage.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEMessageListAdapter;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.MessageStorage;

public abstract class CEVisitorsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_visitors);

        TitleBarView titleBarView = $(R.id.ce_activity_visitors_title_bar);
        setTitleBar(titleBarView);

        ListView listView = $(R.id.ce_activity_visitors_content_list);

        CEMessageListAdapter adapter = getMessageListAdapter(CoreEnums.MessageBehaviorType.Visitor);
        // A subclass that returns no adapter stops the screen here with an exception.
        if (adapter == null) {throw new RuntimeException("MessageListAdapter is null");}

        listView.setAdapter(adapter);

        // The handler is bound to the thread running onCreate, and the runnable runs 500 ms later,
        // after the adapter is set on the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageStorage.inst().markAllAsRead(CoreEnums.MessageBehaviorType.Visitor);
            }
        }, 500);
    }

    protected abstract void setTitleBar(TitleBarView titleBarView);

    protected abstract CEMessageListAdapter getMessageListAdapter(CoreEnums.MessageBehaviorType type);
}
