/*
 * Runs the settings screen, whose public methods take a View so they can serve as click handlers.
 * Logging out first asks for confirmation in a custom dialog. On confirm it stores the exit flag,
 * asks the application's lifecycle callbacks to finish background activities for this class and
 * starts LoginActivity on a cleared task. The other handlers only open the blacklist,
 * password-change and terms screens.
 */
package com.norrivan.latin01.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.activity.TermActivity;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.latin01.R;

public class CSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_setting);

    }
    public void outLogin(View view) {//退出登录
        showOutLoginDialog();
    }
    /**
     * 退出登录的弹窗
     */
    private void showOutLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.ce_dialog_exit_app, null);
        ((TextView) dialogView.findViewById(R.id.f_dialog_exit_hint_content)).setText(R.string.confirm_exit_login);
        builder.setView(dialogView);
        builder.create();
        // show() returns the dialog that was actually displayed, which both button listeners
        // dismiss.
        final AlertDialog alertDialog = builder.show();

        dialogView.findViewById(R.id.f_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.f_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The exit flag is saved before any navigation so it is stored before
                // LoginActivity starts.
                CEStorage.inst().setExitLogin(true);
                DatingAppApplication.getInstance().getDatingAppLifeCycleCallbacks().finishBackgroundActivity(CSettingActivity.class);
                exitButtonClick();
            }
        });

    }
    private void exitButtonClick() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Marks this LoginActivity launch as coming from logout.
        intent.putExtra("FromExit", true);
        // CLEAR_TOP removes any activities above an existing LoginActivity, and this screen also
        // finishes itself after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void blackNameList(View view) {//黑名单
        Intent intent = new Intent(this,CBlacklistActivity.class);
        startActivity(intent);
    }

    public void modifyPassword(View view) {//更改密码
        Intent intent = new Intent(this,CModifyPasswordActivity.class);
        startActivity(intent);
    }

    public void termActivity(View view) {//条款
        Intent intent = new Intent(this,TermActivity.class);
        startActivity(intent);
    }
}
