/*
 * Shows the user's current head photo from the URLs passed in the intent and lets them replace it
 * through CEditHeadPhotoActivity. When no small URL is given, the editor opens at once, and the
 * title bar's right area opens it too. A returned path is shown locally, then uploaded behind a
 * progress dialog that cannot be cancelled. Success stores the returned profile and finishes with
 * RESULT_OK, while failure shows a toast and keeps the screen open.
 */
package com.norrivan.latin01.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CUploadHeadPhotoActivity extends BaseActivity {
    /**
     * onActivityResult finishes the screen for any other request code.
     */
    public static final int c_RequestCodeForEditHeadPhoto = 1;

    /**
     * Intent extra keys callers use to pass the current small and large head photo URLs.
     */
    public static final String c_ExtraHeadIconUrl = "HeadIconUrl";
    public static final String c_ExtraHeadBigIconUrl = "HeadBigIconUrl";

    private ImageView headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c_activity_upload_head_photo);

        headView = $(R.id.c_activity_upload_head_photo_image_view);
        TitleBarView titleBar = $(R.id.c_activity_upload_head_photo_title_bar);
        setHeadView();
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditHeadPhotoActivity();
            }
        });
    }

    private void setHeadView() {
        Intent intent = getIntent();
        String headIconUrl = intent.getStringExtra(c_ExtraHeadIconUrl);
        String headBigIconUrl = intent.getStringExtra(c_ExtraHeadBigIconUrl);

        // Only the small URL is checked; the large URL is displayed, with a placeholder derived
        // from the small one.
        if (StringUtil.isNullOrEmpty(headIconUrl)) {
            startEditHeadPhotoActivity();
        } else {
            ImageLoader.getInstance().displayImage(headBigIconUrl,
                    headView,
                    CEOptionsConfig.getPlaceHolderForSmallIcon(headIconUrl)
            );
        }
    }

    private void startEditHeadPhotoActivity() {
        Intent intent = new Intent(this, CEditHeadPhotoActivity.class);
        startActivityForResult(intent, c_RequestCodeForEditHeadPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked, so any result with non-null data is treated as an edited
        // photo, and null data (such as a cancelled editor) closes this screen.
        if (requestCode != c_RequestCodeForEditHeadPhoto || data == null) {
            finish();
            return;
        }
        String headPhotoPath = data.getStringExtra("HeadPhotoPath");
        // The local file is shown at once so the user sees the new photo while the upload runs.
        headView.setImageDrawable(Drawable.createFromPath(headPhotoPath));
        uploadHead(headPhotoPath);
    }

    private void uploadHead(String headPhotoPath) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        pd.setCancelable(false);
        pd.show();
        // The callbacks dismiss the dialog through runOnUiThread, so they may run off the UI
        // thread.
        ObjectUploadUtil.UploadMySimpleObject(headPhotoPath, CoreEnums.CloudObjectType.HeadPhoto, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                // The profile is stored before finishing so that screens resumed afterwards can
                // read the new head photo.
                CEStorage.inst().setProfile(data);
                CUploadHeadPhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                CUploadHeadPhotoActivity.this.setResult(RESULT_OK);
                CUploadHeadPhotoActivity.this.finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                // On failure only the dialog is closed; the activity stays so the user can retry
                // from the title bar.
                showToast(R.string.upload_fail);
                CUploadHeadPhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }, null);
    }
}
