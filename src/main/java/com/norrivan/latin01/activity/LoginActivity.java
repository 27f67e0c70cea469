/*
 * Adapts the shared login screen to this app by mapping navigation tags to the app's register and
 * main screens and by setting the back icon, title bar colour and login button background.
 */
package com.norrivan.latin01.activity;

import com.norrivan.cecommon.activity.CELoginActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.latin01.R;

public class LoginActivity extends CELoginActivity {

    @Override
    protected void startActivityByTag(int tag) {
        // Tags other than these two start nothing.
        switch (tag) {
            case c_TagRegsiterActivity:
                startActivity(RegisterActivity.class);
                break;
            case c_TagMainActivity:
                startActivity(CMainActivity.class);
                break;
        }
    }

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setLeftIcon(R.drawable.c_back);
        titleBar.setBarBackgroundColorRes(R.color.c_title_bar_background);
        $(R.id.ce_activity_login_login_button).setBackground(getResources().
                getDrawable(R.drawable.c_shape_login_button_background));
    }
}
