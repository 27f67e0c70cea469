package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.data.UserV2_Login2;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Start screen without a layout: a device with no stored user registers, a user who logged out
 * logs in, anyone else is logged in again with the stored id and password and goes home.
 */
public abstract class CELauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAppVersion();

        CEStorage storage = CEStorage.inst();
        Long userId = storage.getUserId();
        if (userId == null || StringUtil.isNullOrEmpty(storage.getPassword()) || storage.getProfile() == null) {
            goRegister();
            return;
        }
        if (storage.getExitLogin()) {
            goLogin();
            return;
        }
        CEConfig.reloadForUser(userId);
        ServerUtil_UserV2.Login2(userId, storage.getPassword(), new IServerRequestHandler<UserV2_Login2>() {
            @Override
            public void success(final UserV2_Login2 data) {
                CEStorage.inst().setProfile(data.Member);
                CEStorage.inst().setArea(data.Area);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goHome(data.Member.ShowBatchHiAlert);
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable final Response response, Exception e) {
                // Refused by the server: log in again; offline: go on with the stored profile.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            goLogin();
                        } else {
                            goHome(false);
                        }
                    }
                });
            }
        }, null);
    }

    public abstract void initAppVersion();

    protected abstract void goRegister();

    protected abstract void goLogin();

    protected abstract void goHome(boolean isShowBatchAlertSayHi);
}
