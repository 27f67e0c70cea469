/*
 * Launcher for this app variant, supplying the routing steps of CELauncherActivity: it records
 * Version_C as the app version and opens the register, login or main screen. Each destination is
 * started with the NEW_TASK and CLEAR_TOP flags and the launcher then finishes, so it does not
 * remain on the back stack.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.activity.CELauncherActivity;
import com.norrivan.cecommon.data.CoreEnums;

public class CLauncherActivity extends CELauncherActivity {
    @Override
    protected void goRegister() {
        Intent registerIntent=new Intent(this,RegisterActivity.class);
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(registerIntent);

        finish();
    }

    /**
     * 去初始化应用版本
     */

    @Override
    public void initAppVersion() {
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
    }

    /**
     * 跳转到首页
     */

    @Override
    protected void goHome(boolean isShowBatchAlertSayHi) {
        Intent main = new Intent(CLauncherActivity.this, CMainActivity.class);
        // The batch say-hi flag is passed on to CMainActivity under the ShowBatchAlertSayHi extra.
        main.putExtra("ShowBatchAlertSayHi",isShowBatchAlertSayHi);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }

    /**
     * 去登陆页面界面
     */
    @Override
    protected void goLogin() {
        Intent intent = new Intent(CLauncherActivity.this,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
