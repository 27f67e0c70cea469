/*
 * Shows a login screen prefilled from stored credentials, parses the typed id, reloads per-user
 * config and sends a login request with the typed password. On success it wipes local data if a
 * different user was stored, then writes the new session into CEStorage and hands off to the main
 * screen. Subclasses supply the title bar setup and the navigation for each tag constant. onCreate
 * calls setTitleBar after the exit back handler is installed, so a listener the subclass sets on
 * the left area replaces that handler.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.UserV2_Login2;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorage;
import com.norrivan.cecommon.utils.DataCleanUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * This class provides the basic funtion of log in to this app <br/>
 * "the subclass" must implement the methods: <br/>
 * 1. setTitleBar() <br/>
 * 2. startActivityByTag() <br/>
 */
public abstract class CELoginActivity extends BaseActivity {
    private static final String TAG = CELoginActivity.class.getSimpleName();

    /**
     * Tags passed to startActivityByTag, and the subclass maps each to a screen; this class itself
     * only passes c_TagRegsiterActivity and c_TagMainActivity.
     */
    public static final int c_TagActivity = 1;
    public static final int c_TagRegsiterActivity = 2;
    public static final int c_TagMainActivity = 3;

    /**
     * Boolean intent extra; when true, the title bar's left area closes this screen and opens the
     * register screen.
     */
    public static final String c_ExtraIsFromExit = "FromExit";

    /**
     * Set from the id field when the button is pressed and read again in the success callback, so
     * the stored user id is the one that was typed, not the one the server returned.
     */
    private long loginUserId = 0;
    private EditText loginPassword;
    private EditText loginId;

    @Override
    protected void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        setContentView(R.layout.ce_activity_login);

        TitleBarView titleBarView = $(R.id.f_login_activity_title_bar_view);

        loginPassword = (EditText) findViewById(R.id.f_activity_login_password);
        loginId = (EditText) findViewById(R.id.f_activity_login_id);
        // A missing extra counts as false, which keeps the title bar's default left-area
        // behaviour.
        boolean isExitToHere = getIntent().getBooleanExtra(c_ExtraIsFromExit, false);
        // The password field is prefilled only when the stored password is non-empty.
        if (!StringUtil.isNullOrEmpty(CEStorage.inst().getPassword()))
            loginPassword.setText(CEStorage.inst().getPassword());
        // A profile Id of 0 is treated as no stored user, so the id field stays empty.
        if (CEStorage.inst().getProfile()!= null&&CEStorage.inst().getProfile().Id!=0)
            loginId.setText(String.valueOf(CEStorage.inst().getProfile().Id));

        if (isExitToHere)
            ((TitleBarView) $(R.id.f_login_activity_title_bar_view)).getLeftAreaView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            startActivityByTag(c_TagRegsiterActivity);
                        }
                    }
            );

        setTitleBar(titleBarView);
    }

    public void onLoginButtonClick(View view) {
        try {
            // Empty text, non-digits or a value outside the long range all throw; for example
            // "12a" shows a toast and no request is sent.
            loginUserId = Long.parseLong(loginId.getText().toString());
        } catch (NumberFormatException ex) {
            showToast("Id error");
            return;
        }
        // Config switches to the typed id before the server call, so it has already changed even
        // if the login then fails.
        CEConfig.reloadForUser(loginUserId);
        ServerUtil_UserV2.Login2(loginUserId, loginPassword.getText().toString(), new IServerRequestHandler<UserV2_Login2>() {
            @Override
            public void success(UserV2_Login2 userV2_login2) {
                // A stored id that differs from the returned member id means a different account,
                // so all per-user local data is wiped before the new session is written; with no
                // stored id (null) nothing is cleared.
                if (CEStorage.inst().getUserId()!=null&&CEStorage.inst().getUserId()!= userV2_login2.Member.Id) {
                    Log.d(TAG, "login no new user, need clear data ");
                    CEStorage.inst().clearLovedDataFile();
                    MessageStorage.inst().resetData();
                    DataCleanUtil.cleanSharedPreference(CELoginActivity.this);
                    DataCleanUtil.cleanDatabases(CELoginActivity.this);
                    CEStorage.inst().resetData();
                }
                // These writes come after resetData above, so the new session values survive the
                // wipe.
                CEStorage.inst().setUserId(loginUserId);
                CEStorage.inst().setProfile(userV2_login2.Member);
                CEStorage.inst().setPassword(loginPassword.getText().toString());//get the login info,save in the storage data,handle all of the info
                CEStorage.inst().setArea(userV2_login2.Area);
                CEStorage.inst().setExitLogin(false);

                DatingAppApplication.getInstance().getDatingAppLifeCycleCallbacks().finishBackgroundActivity(CELoginActivity.class);

                startActivityByTag(c_TagMainActivity);
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                // Failure is only logged; the user sees no message and stays on this screen.
                Log.d(TAG, "login fail " + e.toString());
            }
        }, this);
    }

    /**
     * Called at the end of onCreate with the layout's title bar.
     */
    protected abstract void setTitleBar(TitleBarView titleBarView);

    /**
     * Receives one of the c_Tag constants; the subclass starts the matching screen.
     */
    protected abstract void startActivityByTag(int tag);
}
