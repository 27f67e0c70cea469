/*
 * Plugs this app's CVisitorOrHMListAdapter into the shared CEVisitorHMListActivity, building a new
 * adapter for whatever MessageBehaviorType the screen passes in.
 */
package com.norrivan.latin01.activity;

import com.norrivan.cecommon.activity.CEVisitorHMListActivity;
import com.norrivan.cecommon.adapter.CEVisitorAndHMListAdapter;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.latin01.adapter.CVisitorOrHMListAdapter;

/**
 * Visitors or mutual likes, as named by the "MessageBehaviorType" extra.
 */
public class CVisitorHMListActivity extends CEVisitorHMListActivity {

    @Override
    protected CEVisitorAndHMListAdapter getAdapter(CoreEnums.MessageBehaviorType type) {
        return new CVisitorOrHMListAdapter(this, type);
    }
}
