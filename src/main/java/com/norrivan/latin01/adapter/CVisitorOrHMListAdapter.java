/*
 * Connects the shared visitor / "HM" list adapter to this app's screens. A user tap opens the
 * detail screen for a result, and a purchase prompt opens the VIP screen with the Diamond and Top
 * levels.
 */
package com.norrivan.latin01.adapter;

import android.content.Intent;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.activity.CEVisitorHMListActivity;
import com.norrivan.cecommon.adapter.CEVisitorAndHMListAdapter;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;

public class CVisitorOrHMListAdapter extends CEVisitorAndHMListAdapter {

    public CVisitorOrHMListAdapter(BaseActivity activity, CoreEnums.MessageBehaviorType messageBehaviorType) {
        super(activity, messageBehaviorType);
    }

    @Override
    protected void goUserDetail(long userId) {
        Intent intent = new Intent(context, CUserDetailTabbedActivity.class);
        intent.putExtra("ExtraMemberId", userId);
        // This flag tells the detail screen it was opened from a list rather than from a pager of
        // members.
        intent.putExtra("ExtraFromChatActivity", true);
        // The result comes back to the hosting activity under the visitor list's request code, so
        // that activity can react when the detail screen closes.
        activity.startActivityForResult(intent, CEVisitorHMListActivity.c_RequestCodeForUserDetail);
    }

    @Override
    protected void goBuyVip() {
        Intent intent = new Intent(context, BuyVipActivity.class);
        intent.putExtra("Levels", new int[]{CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
        context.startActivity(intent);
    }
}
