/*
 * Builds an audio-recording dialog with two panes: a hold-to-record pane and a playback pane for a
 * kept recording. The constructor inflates the layout and opens on the playback pane when a
 * recording path is passed in; it also creates the AlertDialog that showRecordingDialog displays.
 * Holding the press button drives RecordingHandler, whose callbacks update the seconds counter and
 * the animation. Takes of at least one second have their path and duration stored and switch the
 * dialog to playback. Confirm hands the kept path and duration to OnRecordingDialogCallback, and
 * reset returns to the recording pane.
 */
package com.norrivan.latin01.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.utils.PermissionUtil;
import com.norrivan.cecommon.utils.RecordingHandler;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;

public class RecordingDialog implements View.OnClickListener,
        RecordingHandler.RecordingHandlerCallback {

    private ImageView cancelButton;
    private TextView audioRecordingDurationView;
    private ImageView recordingAnimView;
    private TextView audioPlayDurationView;
    private TextView pressButton;
    private TextView resetButton;
    private TextView confirmButton;
    private AudioPlayerView audioPlayerView;
    private View audioPlayLayout;
    private View audioRecordingLayout;

    private BaseActivity activity;
    private Context context;
    private AlertDialog dialog;
    private RecordingHandler recordingHandler;
    /**
     * Path and length in ms of the kept recording. They are set by the constructor or by a take of
     * at least 1 s, and passed out on confirm.
     */
    private String recordingPath;
    private long duration;
    private OnRecordingDialogCallback callback;
    private AnimationDrawable animationDrawable;

    public RecordingDialog(Context context, OnRecordingDialogCallback callback, String recordingPath,
                           long duration) {
        // The context must be a BaseActivity because the permission request on touch needs one;
        // any other Context fails this cast.
        activity = (BaseActivity) context;
        this.context = context;
        this.callback = callback;
        this.recordingPath = recordingPath;
        this.duration = duration;
        recordingHandler = new RecordingHandler(context, this);

        View recordingRootView = View.inflate(context, R.layout.c_dialog_recording_layout, null);
        cancelButton = (ImageView) recordingRootView.findViewById(R.id.c_dialog_recording_cancel_button);
        recordingAnimView = (ImageView) recordingRootView.findViewById(R.id.c_dialog_audio_recording_icon);
        audioRecordingDurationView = (TextView) recordingRootView.findViewById(R.id.c_dialog_audio_recording_duration);
        audioPlayDurationView = (TextView) recordingRootView.findViewById(R.id.c_dialog_audio_play_duration_view);
        pressButton = (TextView) recordingRootView.findViewById(R.id.c_dialog_audio_recording_press_button);
        resetButton = (TextView) recordingRootView.findViewById(R.id.c_dialog_audio_play_reset_button);
        confirmButton = (TextView) recordingRootView.findViewById(R.id.c_dialog_audio_play_confirm_button);
        audioPlayerView = (AudioPlayerView) recordingRootView.findViewById(R.id.c_dialog_audio_player_view);
        audioPlayLayout = recordingRootView.findViewById(R.id.c_dialog_audio_play_layout);
        audioRecordingLayout = recordingRootView.findViewById(R.id.c_dialog_audio_recording_layout);

        // A passed-in path opens playback directly. For example, a duration of 4500 ms shows "4'",
        // because integer division drops the remainder.
        if (StringUtil.isNullOrEmpty(this.recordingPath)) {
            audioPlayLayout.setVisibility(View.GONE);
            audioRecordingLayout.setVisibility(View.VISIBLE);
        } else {
            audioPlayLayout.setVisibility(View.VISIBLE);
            audioRecordingLayout.setVisibility(View.GONE);
            audioPlayDurationView.setText(String.valueOf(duration / 1000 + "'"));
            setAudioPlayerView(true);
        }

        // Show the recording animation as the view background
        recordingAnimView.setImageDrawable(null);
        recordingAnimView.setBackgroundResource(R.drawable.c_audio_recording_play_anim);
        animationDrawable = (AnimationDrawable) recordingAnimView.getBackground();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(recordingRootView);
        dialog = builder.create();
        bindViewClickListener();
    }

    private void bindViewClickListener() {
        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        pressButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    // On down, the record-audio permission is requested, and recording starts only
                    // if the check returns true. On up, recording stops unless isUpMaxTime reports
                    // the limit reached. On cancel, recording stops whenever the permission is
                    // held.
                    if (PermissionUtil.checkAndRequestPermissionRECORD_AUDIO(activity)) {
                        recordingHandler.startRecording();
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        if (DatingAppApplication.getInstance().checkPermissionRecordAudio() &&
                            !recordingHandler.isUpMaxTime()) {
                            recordingHandler.stopRecording();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (DatingAppApplication.getInstance().checkPermissionRecordAudio()) {
                            recordingHandler.stopRecording();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    public void showRecordingDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_dialog_audio_play_reset_button:
                // Reset only swaps the panes and stops playback. recordingPath and duration keep
                // their values, so confirm still reports the last kept recording until a new take
                // replaces it.
                audioPlayLayout.setVisibility(View.GONE);
                audioRecordingLayout.setVisibility(View.VISIBLE);
                audioRecordingDurationView.setText(String.valueOf("0'"));
                audioPlayerView.stop();
                break;
            case R.id.c_dialog_audio_play_confirm_button:
                // Confirming with no recording kept just dismisses the dialog.
                if (!StringUtil.isNullOrEmpty(recordingPath)) {
                    callback.onRecordingConfirm(recordingPath, duration);
                }
                dialog.dismiss();
                break;
            case R.id.c_dialog_recording_cancel_button:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onRecordingStart() {
        audioRecordingDurationView.setText(String.valueOf("0'"));
        animationDrawable.start();
    }

    @Override
    public void onRecording(long duration) {
        // Milliseconds are shown as whole seconds, for example 2999 ms shows "2'".
        int displayTime = (int) (duration / 1000);
        audioRecordingDurationView.setText(String.valueOf(displayTime + "'"));
    }

    @Override
    public void onRecordingStop(String recordingPath, long duration) {
        // Takes under 1000 ms are dropped: only the animation stops, the recording pane stays, and
        // the previously kept path and duration remain. For example, an 800 ms take is dropped,
        // while a 2500 ms take is kept and shown as "2'".
        if (duration < 1000) {
            stopRecordingAnim();
        } else {
            this.recordingPath = recordingPath;
            this.duration = duration;
            audioPlayLayout.setVisibility(View.VISIBLE);
            audioRecordingLayout.setVisibility(View.GONE);
            audioPlayDurationView.setText(String.valueOf(duration / 1000 + "'"));
            setAudioPlayerView(true);
            stopRecordingAnim();
        }
    }

    /**
     * Every caller passes true, so the player is always told the recording is local.
     */
    private void setAudioPlayerView(boolean isLocal) {
        audioPlayerView.setAudioPath(recordingPath);
        audioPlayerView.setAudioAnimBackgroundRes(R.drawable.c_recording_play_anim);
        audioPlayerView.setIsLocalRecording(isLocal);
        audioPlayerView.setPlayAnimation(true);
    }

    private void stopRecordingAnim() {
        animationDrawable.stop();
    }

    public interface OnRecordingDialogCallback {
        void onRecordingConfirm(String recordingPath, long duration);
    }
}
