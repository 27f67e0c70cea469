/*
 * Shows the stored user id and current password and checks the new password: it must have at least
 * 6 characters and match the confirmation field. It then sends the stored old password and the new
 * one to the server. A result of 1 shows the server's message in an alert, any other result stores
 * the new password and closes the screen, and a request failure shows a toast.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CommonResult;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CEModifyPasswordActivity extends BaseActivity {
    private static final String TAG = CEModifyPasswordActivity.class.getSimpleName();

    private EditText inputNewPasswordView;
    private EditText confirmNewPasswordView;

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.ce_activity_modify_password);

        TextView userId = $(R.id.f_activity_modify_password_user_id);
        TextView currentPassword = $(R.id.f_activity_modify_password_current_password);
        inputNewPasswordView = $(R.id.f_activity_modify_password_input_new_password);
        confirmNewPasswordView = $(R.id.f_activity_modify_password_confirm_new_password);

        userId.setText(String.valueOf(CEStorage.inst().getUserId()));
        currentPassword.setText(CEStorage.inst().getPassword());

        $(R.id.ce_activity_modify_password_confirm_modify_password).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmButtonClick();
                    }
                }
        );
        setView();
    }

    /**
     * Empty hook called at the end of onCreate, after the id and password fields are filled, for
     * subclasses to adjust the views.
     */
    protected void setView() {

    }
    private void confirmButtonClick() {
        // The old password comes from storage, not from user input.
        final String oldPassword = CEStorage.inst().getPassword();
        final String newPassword = inputNewPasswordView.getText().toString();
        final String confirmPassword = confirmNewPasswordView.getText().toString();
        // Length is checked before equality; "abc12" (5 characters) gets password_short even when
        // the confirmation matches.
        if (newPassword.length() < 6)
            showToast(R.string.password_short);
        else if (!newPassword.equals(confirmPassword))
            showToast(R.string.password_not_same);
        else
            ServerUtil_UserV2.ModifyPassword(oldPassword, newPassword, new IServerRequestHandler<CommonResult>() {

                @Override
                public void success(CommonResult commonResult) {
                    // Only 1 is treated as a rejection; every other result value counts as
                    // success.
                    if (commonResult.result == 1) {
                        alert(commonResult.msg, null, null);
                    } else {
                        // Storage changes only after the server accepts, so the login screen's
                        // prefill then uses the new password.
                        CEStorage.inst().setPassword(newPassword);
                        CEModifyPasswordActivity.this.showToast(R.string.modify_success);
                        finish();
                    }
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    // A request failure leaves the screen open and the stored password unchanged.
                    showToast(R.string.send_fail);
                }
            }, this);
    }
}
