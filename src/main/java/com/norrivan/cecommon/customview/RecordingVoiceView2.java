/*
 * Shows a voice-recording panel with a running seconds counter, driven by a SoundMeter. start()
 * looks up the child views and builds the poll task and its Handler once. It then shows the panel,
 * makes a SoundMeter if there is none, resets the clock, starts the meter and posts a task that
 * rewrites the counter every 300 ms. stop() halts the meter, cancels the task, takes the final
 * length and shows a toast when it is under the minimum. setSubTitleText and getRecordingPath need
 * start() to have run first, since the fields they read are null until then.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivan.cecommon.R;
import com.norrivan.cecommon.storage.CacheObject;
import com.norrivan.cecommon.utils.SoundMeter;
import com.norrivan.cecommon.utils.ViewUtil;

public class RecordingVoiceView2 extends RelativeLayout {

    /**
     * Minimum length in milliseconds; below it stop() shows a toast and isRecordingValide()
     * returns false.
     */
    private static final long c_MinRecordingTime = 1000;

    private SoundMeter soundMeter;

    private RelativeLayout voiceHitAreaLayout;
    private TextView voiceHintSubtitleText;
    private ImageView recordingAnimView;

    private long recordingStartTime = 0;
    private long recordingLength= 0;

    private Handler pollHandler;


    /**
     * Guards initFields() so the view lookups, the task and the Handler are made once, however
     * often start() runs.
     */
    private boolean fieldsInited = false;
    /**
     * Makes stop() return at once unless a recording is running, so a second stop() does not stop
     * the meter again or overwrite the length.
     */
    private boolean isStarted = false;

    private boolean isNeedRecordingAnim;
    private int recordingAnimBackgroundRes;

    private Runnable soundMeterPollTask;

    public RecordingVoiceView2(Context context) {
        super(context);
        this.init(context);
    }

    public RecordingVoiceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingVoiceView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.ce_recording_voice_area_b, this);
    }

    private void initFields() {
        voiceHitAreaLayout = (RelativeLayout) this.findViewById(R.id.f_activity_recording_voice_area);
        voiceHintSubtitleText = (TextView) this.findViewById(R.id.f_activity_recording_audio_duration_text_area);
        recordingAnimView = (ImageView) this.findViewById(R.id.recording_voice_area_right_icon);

        soundMeterPollTask = new Runnable() {
            @Override
            public void run() {
                // Refreshes the label every 300 ms; stop() takes the final length itself.
                recordingLength = System.currentTimeMillis() - recordingStartTime;
                // The cast binds before the division, so 2750 ms gives 2750 / 1000 = 2 and the
                // label shows 2'.
                voiceHintSubtitleText.setText((int)recordingLength / 1000 + "\'");
                // Reposts itself, so the task repeats until stop() removes it.
                pollHandler.postDelayed(soundMeterPollTask, 300);
            }
        };
        // new Handler() binds to the Looper of the thread calling start(), so start() must run on
        // a thread with a Looper, such as the UI thread.
        pollHandler = new Handler();
    }

    public void start() {
        if(!fieldsInited) {
            initFields();
            fieldsInited = true;
        }
        startRecording();
    }

    public void setSubTitleText(String text) {
        voiceHintSubtitleText.setText(text);
    }

    public void setIsNeedRecordingAnim(boolean isNeedRecordingAnim) {
        this.isNeedRecordingAnim = isNeedRecordingAnim;
    }

    public void setRecordingAnimBackgroundRes(int recordingAnimBackgroundRes) {
        this.recordingAnimBackgroundRes = recordingAnimBackgroundRes;
    }

    private void startRecording() {
        this.setVisibility(VISIBLE);
        this.voiceHitAreaLayout.setVisibility(VISIBLE);
        // The meter is made once with a random cache name and is reused by later start() calls.
        if(this.soundMeter == null) {
            this.soundMeter = new SoundMeter(this.getContext(), CacheObject.getRandomCacheName());
        }

        recordingStartTime = System.currentTimeMillis();
        recordingLength = 0;
        voiceHintSubtitleText.setText("0\'");
        soundMeter.start();
        isStarted = true;

        pollHandler.postDelayed(soundMeterPollTask, 300);
    }

    public void stop(boolean hideView) {
        if(!isStarted)
            return;

        soundMeter.stop();
        isStarted = false;
        // Cancelled before the final length is taken, so no pending tick changes the label after
        // stop().
        pollHandler.removeCallbacks(soundMeterPollTask);
        recordingLength = System.currentTimeMillis() - recordingStartTime;

        // For example, 800 ms shows the toast here; the length is still stored, and
        // isRecordingValide() then returns false.
        if(recordingLength < c_MinRecordingTime) {
            ViewUtil.showToast(this.getContext(), R.string.time_too_short);
        }

        if(hideView)
            this.setVisibility(INVISIBLE);
    }

    /**
     * Reads the length stored by stop() or, while recording, by the last tick; exactly 1000 ms
     * counts as valid.
     */
    public boolean isRecordingValide() {
        return recordingLength >= c_MinRecordingTime;
    }

    public long getRecordingLength() {
        return recordingLength;
    }


    public String getRecordingPath() { return soundMeter.getOutputFilePath(); }

}
