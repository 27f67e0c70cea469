/*
 * Supplies the two navigation hooks that the shared chat list adapter calls: one opens a user's
 * detail screen and one opens the VIP purchase screen. Both are started from the activity passed
 * to the constructor.
 */
package com.norrivan.latin01.adapter;

import android.content.Intent;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.adapter.CEChatListAdapterV2;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;

public class CChatListAdapterV2 extends CEChatListAdapterV2 {
    public CChatListAdapterV2(BaseActivity activity, long myUserId) {
        super(activity, myUserId);
    }

    @Override
    protected void goUserDetail(long userId) {
        Intent intent = new Intent(activity, CUserDetailTabbedActivity.class);
        // The user id goes under the key "ExtraMemberId", which the detail screen reads.
        intent.putExtra("ExtraMemberId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void goBuyVipActivity() {
        Intent intent = new Intent(activity, BuyVipActivity.class); // 跳转到 Buy Vip 的界面
        // The purchase screen is offered exactly two levels, Diamond and Top.
        intent.putExtra("Levels", new int[]{CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
        activity.startActivity(intent);
    }
}
