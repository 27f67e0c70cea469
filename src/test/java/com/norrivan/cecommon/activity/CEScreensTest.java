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
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.latin01.activity.CModifyPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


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

    @Test
    public void modifyPasswordShowsIdAndChangesItOnTheServer() throws Exception {
        UserV2_Register user = TestServer.register(CoreEnums.Gender.Male);
        TestServer.use(user);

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

        assertNull(TestServer.<UserV2_Login2>call(h -> ServerUtil_UserV2.Login2(user.id, user.password, h, null)));
        assertEquals(user.id, TestServer.<UserV2_Login2>call(h -> ServerUtil_UserV2.Login2(user.id, "secret77", h, null)).Member.Id);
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
