package com.norrivan.cecommon.activity;

import android.support.annotation.Nullable;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Registers a new user from gender and age; the subclass sets the layout and goes on to the main
 * screen. The server hands out the id and password, which are stored for the next start.
 */
public abstract class CERegisterActivity extends BaseActivity {

    protected void registerServer(CoreEnums.Gender gender, int age) {
        // Register ignores the location arguments.
        ServerUtil_UserV2.Register(gender, age, 0, 0, new IServerRequestHandler<UserV2_Register>() {
            @Override
            public void success(final UserV2_Register data) {
                CEStorage storage = CEStorage.inst();
                storage.setUserId(data.id);
                storage.setPassword(data.password);
                storage.setProfile(data.Member);
                storage.setArea(data.Area);
                storage.setExitLogin(false);
                CEConfig.reloadForUser(data.id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goMainActivity(data);
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                showToast(R.string.ce_register_fail);
            }
        }, this);
    }

    protected abstract void goMainActivity(UserV2_Register data);
}
