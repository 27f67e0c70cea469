/*
 * Settings screen whose layout rows open the password change, terms, block list and logout
 * actions, with the title bar, password and terms screens left to subclasses. The logout row opens
 * a confirmation dialog. Confirming stores the exit-login flag and passes this class to the
 * lifecycle callbacks' finishBackgroundActivity. It then starts the subclass's login activity with
 * the FromExit extra set to true.
 */
package com.norrivan.cecommon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.storage.CEStorage;

public abstract class CESettingActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_setting);
        TitleBarView titleBarView = $(R.id.f_activity_setting_title_bar);
        titleBarView.setLeftIcon(CEOptionsConfig.getTitleBarLeftBackIcon());

        $(R.id.f_activity_setting_modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goModifyPasswordActivity();
            }
        });

        $(R.id.f_activity_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermActivity();
            }
        });

        $(R.id.f_activity_setting_exit_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitConfirm();
            }
        });

        $(R.id.f_activity_setting_block_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBlackListActivity();
            }
        });

        // setTitleBar runs after the default back icon and the click listeners are in place, so a
        // subclass can still change the icon.
        setTitleBar(titleBarView);
    }

    /**
     * Starts the login screen with FromExit set to true. CLEAR_TOP clears the activities above an
     * existing login instance in its task rather than stacking a new one on top.
     */
    private void exitButtonClick(){
        Intent intent = new Intent(this, getLoginActivityClass());
        intent.putExtra("FromExit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Subclasses name the login screen that logout returns to.
     */
    protected abstract Class<?> getLoginActivityClass();

    private void startBlackListActivity(){
        Intent intent = new Intent(this, CEBlackListActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the confirmation dialog with a custom view. Cancel only dismisses it, and confirm runs
     * the logout sequence.
     */
    private void exitConfirm(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.ce_dialog_exit_app, null);
        TextView text = (TextView)view.findViewById(R.id.f_dialog_exit_hint_content);
        text.setText(R.string.confirm_exit_login);
        b.setView(view);
        // The dialog from create() is dropped. show() builds and shows its own dialog, and that
        // instance is the one the buttons dismiss.
        b.create();
        final AlertDialog dialog = b.show();
        view.findViewById(R.id.f_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.f_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit flag is stored and background activities are finished before the login
                // activity is started.
                dialog.dismiss();
                CEStorage.inst().setExitLogin(true);
                DatingAppApplication.getInstance().getDatingAppLifeCycleCallbacks().finishBackgroundActivity(CESettingActivity.class);
                exitButtonClick();
            }
        });
    }

    protected abstract void setTitleBar(TitleBarView titleBar);

    protected abstract void goModifyPasswordActivity();

    protected abstract void goTermActivity();
}
