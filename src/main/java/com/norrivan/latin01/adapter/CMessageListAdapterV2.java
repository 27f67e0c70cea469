/*
 * Fills in the screen-specific parts of the shared message list adapter. It routes taps to the
 * chat screen and the visitor list screen, and it picks this app's drawables for VIP badges and
 * the visitor row. Every launch uses the context given to the constructor.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.content.Intent;

import com.norrivan.cecommon.adapter.CEMessageListAdapterV2;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.CChatV2Activity;
import com.norrivan.latin01.activity.CVisitorHMListActivity;

public class CMessageListAdapterV2 extends CEMessageListAdapterV2 {
    public CMessageListAdapterV2(Context context) {
        super(context);
    }

    @Override
    protected void goChatActivity(UserSessionStatus info) {
        Intent intent = new Intent(context, CChatV2Activity.class);
        // The chat screen is told whose conversation to open through the other side's user id.
        intent.putExtra("ChatUserId", info.OtherSideUserId);
        context.startActivity(intent);
    }

    @Override
    protected int getVipIconRes(int vipLevel) {
        // The drawable is looked up by a name built from the level. For example, level 3 resolves
        // "c_vip_icon_square_3", so each level needs a matching drawable.
        return ViewUtil.$drawable(context, "c_vip_icon_square_" + vipLevel);
    }

    @Override
    public int getVisitorLineIconRes() {
        return R.drawable.ce_message_visitor_line_icon;
    }

    @Override
    protected void goVisitorOrHMList(CoreEnums.MessageBehaviorType type) {
        Intent intent = new Intent(context, CVisitorHMListActivity.class);
        // The enum is sent as its int value, so the receiving screen must turn it back into the
        // type.
        intent.putExtra("MessageBehaviorType", type.val());
        context.startActivity(intent);
    }
}
