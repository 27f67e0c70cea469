/*
 * Reuses the app's photo selector to upload the cropped photo as a private photo behind a progress
 * dialog that cannot be cancelled. Success stores the returned profile, sets the application's
 * profile-refresh flag and finishes with c_ResultPublishShowSuccess. Failure shows a toast, closes
 * the dialog and keeps the selector open.
 */
package com.norrivan.latin01.activity;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.latin01.R;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CUploadPrivatePhotoActivity extends CPhotoSelectorActivity {
    @Override
    protected void onPhotoCroped(String path) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        pd.setCancelable(false);
        pd.show();
        ObjectUploadUtil.UploadMySimpleObject(path, CoreEnums.CloudObjectType.PrivatePhoto, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                CEStorage.inst().setProfile(data);
                // Sets the application-wide flag so that profile screens know to reload.
                DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                CUploadPrivatePhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });

                CUploadPrivatePhotoActivity.this.setResult(c_ResultPublishShowSuccess);     // custom result code, distinct from RESULT_OK
                CUploadPrivatePhotoActivity.this.finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                showToast(R.string.upload_fail);
                CUploadPrivatePhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }, null);
    }

    @Override
    protected String getCenterTitle() {
        return getString(R.string.add_private_photo);
    }
}
