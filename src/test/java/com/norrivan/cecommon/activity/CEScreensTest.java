package com.norrivan.cecommon.activity;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Login2;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.latin01.activity.CModifyPasswordActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CEScreensTest {

    @Before
    public void setUp() {
        TestServer.ensureStarted();
    }

    /** Waits for one server reply; keeps the data, or null on failure. */
    static class Reply<T> implements IServerRequestHandler<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T data;

        @Override
        public void success(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void fail(Request request, Response response, Exception e) {
            done.countDown();
        }

        T await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return data;
        }
    }

    @Test
    public void modifyPasswordShowsIdAndChangesItOnTheServer() throws Exception {
        Reply<UserV2_Register> registered = new Reply<>();
        ServerUtil_UserV2.Register(CoreEnums.Gender.Male, 30, 0, 0, registered, null);
        UserV2_Register user = registered.await();
        CEStorage.inst().setUserId(user.id);
        CEStorage.inst().setPassword(user.password);
        CEStorage.inst().setProfile(user.Member);

        CModifyPasswordActivity activity = Robolectric.buildActivity(CModifyPasswordActivity.class).setup().get();
        assertEquals(String.valueOf(user.id), ((TextView) activity.findViewById(R.id.f_activity_modify_password_user_id)).getText().toString());
        EditText input = activity.findViewById(R.id.f_activity_modify_password_input_new_password);
        EditText confirm = activity.findViewById(R.id.f_activity_modify_password_confirm_new_password);

        input.setText("secret77");
        confirm.setText("secret78");
        activity.findViewById(R.id.ce_activity_modify_password_confirm_modify_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
        assertEquals(user.password, CEStorage.inst().getPassword());

        confirm.setText("secret77");
        activity.findViewById(R.id.ce_activity_modify_password_confirm_modify_password).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals("secret77", CEStorage.inst().getPassword());

        Reply<UserV2_Login2> oldLogin = new Reply<>();
        ServerUtil_UserV2.Login2(user.id, user.password, oldLogin, null);
        assertNull(oldLogin.await());
        Reply<UserV2_Login2> newLogin = new Reply<>();
        ServerUtil_UserV2.Login2(user.id, "secret77", newLogin, null);
        assertEquals(user.id, newLogin.await().Member.Id);
    }

    @Test
    public void termScreenLoadsTheConfiguredTermsAddress() {
        // The launcher sets the version before any screen opens.
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
        TermActivity activity = Robolectric.buildActivity(TermActivity.class).setup().get();
        WebView content = activity.findViewById(R.id.ce_activity_term_content);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ce_config_term_url), shadowOf(content).getLastLoadedUrl());
    }
}
