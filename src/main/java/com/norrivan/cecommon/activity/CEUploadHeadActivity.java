/*
 * Photo picker for the user's head photo. After cropping, the image is uploaded as a head-photo
 * object while a non-cancelable progress dialog blocks the screen. On success the returned member
 * is stored as the profile and the activity finishes with the publish-success result code. On
 * failure a toast is shown and only the dialog is dismissed, leaving the picker open.
 */
package com.norrivan.cecommon.activity;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;

import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CEUploadHeadActivity extends PhotoSelectorActivity {



    @Override
    protected String getCenterTitle() {
        return getString(R.string.select_head);
    }

    @Override
    protected void onPhotoCroped(String path) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        pd.setCancelable(false);
        pd.show();

        ObjectUploadUtil.UploadMySimpleObject(path, CoreEnums.CloudObjectType.HeadPhoto, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                // The profile is stored before setResult and finish, so it already holds the new
                // member when the caller receives the result.
                CEStorage.inst().setProfile(data);

                // Dismissal is posted with runOnUiThread so the dialog is touched on the UI thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });

                setResult(c_ResultPublishShowSuccess);
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                showToast(R.string.upload_fail);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }, null);
    }
}
