/*
 * Composes and publishes a body show. The photo path arrives in the c_ExtraImagePath extra and is
 * shown as a downsampled preview. Text comes from the edit field, and an optional voice clip comes
 * from RecordingDialog via onRecordingConfirm. Upload sends photo, recording and text together
 * behind a blocking progress dialog. On success it sets c_ResultPublishSuccess, flags the profile
 * for refresh and finishes; on failure it shows a toast and stays open.
 */
package com.norrivan.latin01.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.activity.BaseRecodingActivity;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.customview.RecordingDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class CEditBodyShowActivity extends BaseRecodingActivity implements View.OnClickListener, RecordingDialog.OnRecordingDialogCallback {

    public static final int c_ResultPublishSuccess = 1;

    private EditText bodyShowContentView;
    private ImageView bodyshowPhotoView;
    private View recordingArea;//View for press to record bodyshow
    private View audioRecordingArea;
    private View audioPlayArea;
    private TextView bodyshowRecordingDurationView;
    private TextView uploadButton;

    /**
     * Recording length in milliseconds; together with recordingPath it is only set by
     * onRecordingConfirm, and both are null or zero until then.
     */
    private long duration;
    private String recordingPath;//The path to recording file
    private String bodyShowPhotoPath;//The path for bodyShow photo

    public static final String c_ExtraImagePath = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_edit_body_show);

        bodyShowPhotoPath = getIntent().getStringExtra(c_ExtraImagePath);

        bodyShowContentView = $(R.id.c_activity_edit_body_show_text);
        bodyshowPhotoView = $(R.id.c_activity_edit_body_show_photo);
        recordingArea = $(R.id.c_activity_edit_body_show_recording_area);
        audioRecordingArea = $(R.id.c_activity_edit_body_show_audio_recording);
        audioPlayArea = $(R.id.c_activity_edit_body_show_audio_play);
        bodyshowRecordingDurationView = $(R.id.c_activity_edit_body_recording_duration);
        uploadButton = $(R.id.c_activity_edit_body_show_upload_button);


        bindViewClick();
        setBodyshowPhotoView();
    }

    private void bindViewClick() {
        recordingArea.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    private void setBodyshowPhotoView() {
        //Display image.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image size, without loading pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bodyShowPhotoPath, opts);
        // The sample size is the larger of width/200 and height/200. For example, 1000x600 gives 5
        // and 3, so 5; an image under 200 pixels on both sides gives 0, which becomes 1.
        int be = opts.outWidth / 200;
        int beh = opts.outHeight / 200;
        if (be <= beh) {
            be = beh;
        }
        opts.inSampleSize = be <= 0 ? 1 : be;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(bodyShowPhotoPath, opts);
        bodyshowPhotoView.setImageBitmap(bitmap);
    }

    private void uploadBodyShow() {

        // The text is trimmed, so text made only of whitespace is sent as empty.
        final String bodyShowContent = bodyShowContentView.getText().toString().trim();

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.publishing));
        // The dialog cannot be cancelled, which keeps the user from acting while the upload runs.
        pd.setCancelable(false);
        pd.show();

        ObjectUploadUtil.UploadBodyShow(bodyShowPhotoPath, recordingPath, bodyShowContent, new IServerRequestHandler<List<BodyShow>>() {

            @Override
            public void success(List<BodyShow> data) {
                Log.d(BaseActivity.TAG, "body show length is:" + data.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                // Called directly from the success callback, after the dialog dismissal is posted
                // to the UI thread.
                publishFinished();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Log.e(BaseActivity.TAG, "Upload fail, error=" + StringUtil.getStackTraceString(e));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                CEditBodyShowActivity.this.showToast(R.string.upload_show_fail);
            }
        });
    }

    private void publishFinished() {
        // The result is set before finish so the caller sees c_ResultPublishSuccess.
        setResult(c_ResultPublishSuccess);
        DatingAppApplication.getInstance().setNeedRefreshProfile(true);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_activity_edit_body_show_recording_area:
                showRecordingDialog();
                break;
            case R.id.c_activity_edit_body_show_upload_button:
                uploadBodyShow();
                break;
            default:
                break;
        }
    }

    private void showRecordingDialog() {

        // The current path and duration are passed in, so reopening the dialog starts from the
        // existing recording.
        RecordingDialog recordingDialog = new RecordingDialog(CEditBodyShowActivity.this, this, recordingPath, duration);
        recordingDialog.showRecordingDialog();
    }

    @Override
    public void onRecordingConfirm(String recordingPath, long duration) {
        this.recordingPath = recordingPath;
        this.duration = duration;
        audioPlayArea.setVisibility(View.VISIBLE);
        audioRecordingArea.setVisibility(View.GONE);
        // The duration is in milliseconds and is shown as whole seconds; 12500 becomes 12'.
        bodyshowRecordingDurationView.setText(String.valueOf((duration / 1000) + "'"));
    }
}
