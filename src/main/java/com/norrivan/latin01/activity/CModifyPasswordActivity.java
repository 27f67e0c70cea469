/*
 * Restyles the shared password-change screen inside its setView hook, setting the title bar
 * background color, the back icon and the confirm button background.
 */
package com.norrivan.latin01.activity;

import com.norrivan.cecommon.activity.CEModifyPasswordActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.latin01.R;

public class CModifyPasswordActivity extends CEModifyPasswordActivity {
    @Override
    protected void setView() {
        TitleBarView titleBarView = $(R.id.ce_activity_modify_password_title_bar);
        titleBarView.setBarBackgroundColorRes(R.color.c_title_bar_background);
        titleBarView.setLeftIcon(R.drawable.c_back);
        $(R.id.ce_activity_modify_password_confirm_modify_password).setBackgroundResource(R.drawable.selector_recording_button_background);
    }
}
