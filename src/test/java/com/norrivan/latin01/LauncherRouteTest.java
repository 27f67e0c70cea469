/*
 * Robolectric test that starts the launcher screen several times and checks which screen it
 * forwards to as the stored account state changes. launch builds a fresh launcher each time and
 * returns the first activity it starts. Storage and server state carry over between the launches
 * in the one test, so the steps must run in this order: nothing stored, then a registered user
 * flagged as logged out, then a wrong password, then the right one.
 */
package com.norrivan.latin01;

import android.content.Intent;
import android.os.Looper;

import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.latin01.activity.CLauncherActivity;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.activity.LoginActivity;
import com.norrivan.latin01.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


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
        // Up to 100 rounds of idle plus a 50 ms real sleep, about five seconds. Idling runs work
        // posted to the main thread, and the sleep gives work on other threads time to reply. If
        // no activity has started by then, the assertion below fails.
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
        // With no user stored yet, the launcher routes to registration.
        assertEquals(RegisterActivity.class.getName(), launch().getComponent().getClassName());

        UserV2_Register registered = TestServer.register(CoreEnums.Gender.Female);
        TestServer.use(registered);
        // With the exit-login flag set, the launcher routes to login even though the registered
        // user's details are in use.
        CEStorage.inst().setExitLogin(true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        CEStorage.inst().setExitLogin(false);
        CEStorage.inst().setPassword("wrong");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        CEStorage.inst().setPassword(registered.password);
        // Only with the flag cleared and the stored password matching the registered one does the
        // launcher reach the home screen.
        assertEquals(CMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
