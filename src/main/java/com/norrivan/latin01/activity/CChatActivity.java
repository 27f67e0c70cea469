/*
 * Adapts the shared chat screen for version C: it reports the version code, styles the title bar
 * with a back icon and theme colour, and supplies a CChatListAdapter. Buying VIP opens
 * BuyVipActivity with no level extra, so all three default levels are offered.
 */
package com.norrivan.latin01.activity;

import android.app.Activity;
import android.content.Intent;

import com.norrivan.cecommon.activity.CEChatActivity;
import com.norrivan.cecommon.adapter.CEChatListAdapter;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.latin01.R;
import com.norrivan.latin01.adapter.CChatListAdapter;

public class CChatActivity extends CEChatActivity {

    @Override
    protected int getVersionCode() {
        return CoreEnums.AppVersion.Version_C.val();
    }

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setLeftIcon(R.drawable.c_back);
        titleBar.setBarBackgroundColorRes(R.color.c_title_bar_background);
    }

    @Override
    protected CEChatListAdapter getChatListAdapter(Activity activity, long fromUserId) {
        return new CChatListAdapter(activity, fromUserId);
    }

    @Override
    protected void goBuyVipActivity() {
        Intent intent = new Intent(this, BuyVipActivity.class);
        startActivity(intent);
    }
}
