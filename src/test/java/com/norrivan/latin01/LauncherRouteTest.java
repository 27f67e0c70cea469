package com.norrivan.latin01;

import android.content.Intent;
import android.os.Looper;

import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.latin01.activity.CLauncherActivity;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.activity.LoginActivity;
import com.norrivan.latin01.activity.RegisterActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherRouteTest {

    @Before
    public void setUp() {
        TestServer.ensureStarted();
    }

    private Intent launch() throws InterruptedException {
        CLauncherActivity activity = Robolectric.buildActivity(CLauncherActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull(next);
        return next;
    }

    @Test
    public void routesByStoredUser() throws Exception {
        assertEquals(RegisterActivity.class.getName(), launch().getComponent().getClassName());

        final UserV2_Register[] registered = new UserV2_Register[1];
        final CountDownLatch done = new CountDownLatch(1);
        ServerUtil_UserV2.Register(CoreEnums.Gender.Female, 25, 0, 0, new IServerRequestHandler<UserV2_Register>() {
            @Override
            public void success(UserV2_Register data) {
                registered[0] = data;
                done.countDown();
            }

            @Override
            public void fail(Request request, Response response, Exception e) {
                done.countDown();
            }
        }, null);
        done.await(10, TimeUnit.SECONDS);
        CEStorage.inst().setUserId(registered[0].id);
        CEStorage.inst().setPassword(registered[0].password);
        CEStorage.inst().setProfile(registered[0].Member);
        CEStorage.inst().setExitLogin(true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        CEStorage.inst().setExitLogin(false);
        CEStorage.inst().setPassword("wrong");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        CEStorage.inst().setPassword(registered[0].password);
        assertEquals(CMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
