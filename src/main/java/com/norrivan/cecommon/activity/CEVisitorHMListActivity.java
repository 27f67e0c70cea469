/*
 * Shows a single-column list of members for one message behavior type read from the intent, with
 * Visitor as the default when the extra is absent. Subclasses supply the adapter for that type.
 * This base sets up the recycler view and the title bar's default icon and background.
 */
package com.norrivan.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.diycoder.library.decoration.GridSpacingItemDecoration;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEVisitorAndHMListAdapter;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;

public abstract class CEVisitorHMListActivity extends BaseActivity {

    public static final int c_RequestCodeForUserDetail = 1;
    public static final String c_ExtraMessageBehaviorType = "MessageBehaviorType";

    private TitleBarView titleBarView;
    private RecyclerView recyclerView;
    private CEVisitorAndHMListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_visitor_hm_list);

        Intent intent = getIntent();
        // The extra carries the enum's int value, and valueOf turns it back. With no extra, the
        // default Visitor.val() maps back to Visitor.
        CoreEnums.MessageBehaviorType type = CoreEnums.MessageBehaviorType.valueOf(intent.getIntExtra(c_ExtraMessageBehaviorType, CoreEnums.MessageBehaviorType.Visitor.val()));

        titleBarView = $(R.id.ce_activity_visitor_hm_title_bar_view);
        recyclerView = $(R.id.ce_activity_visitor_hm_recycler_view);

        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,1,false));
        adapter = getAdapter(type);
        recyclerView.setAdapter(adapter);

        setTitleBarView();
    }

    private void setTitleBarView(){
        titleBarView.setLeftIcon();
        titleBarView.setBarBackgroundColor();
    }

    /**
     * Called once in onCreate with the type taken from the intent, and its result becomes the
     * recycler view's adapter.
     */
    protected abstract CEVisitorAndHMListAdapter getAdapter(CoreEnums.MessageBehaviorType type);
}
