/*
 * Selector variant that uploads the cropped photo as a private photo and stores the updated member
 * profile that the server returns. onPhotoCroped blocks the screen with a progress dialog that
 * can't be cancelled while ObjectUploadUtil uploads the file. On success it saves the profile,
 * flags the application to refresh it and finishes with result code 10. On failure it shows a
 * toast and stays open for another pick.
 */
package com.norrivan.cecommon.activity;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class SelectPrivatePhotosActivity extends PhotoSelectorActivity {

    private static final String TAG = SelectPrivatePhotosActivity.class.getSimpleName();

    @Override
    protected void onPhotoCroped(String imagePath) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        pd.setCancelable(false);
        pd.show();
        // Both callbacks dismiss the dialog through runOnUiThread, so the dismissal runs on the
        // main thread whichever thread delivers the result.
        ObjectUploadUtil.UploadMySimpleObject(imagePath, CoreEnums.CloudObjectType.PrivatePhoto, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member profile) {
                Log.d(TAG, "upload private success, photo size: " + profile.PrivatePhotos.size());
                CEStorage.inst().setProfile(profile);
                DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });

                // A bare result code with no data: the caller learns only that the upload
                // succeeded, because the new profile has already been stored through CEStorage.
                setResult(SelectPrivatePhotosActivity.c_ResultPublishShowSuccess);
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

    @Override
    protected String getCenterTitle() {
        return getString(R.string.add_private_photo);
    }
}
