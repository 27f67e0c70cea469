package com.norrivan.cecommon.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norrivan.cecommon.R;
import com.norrivan.cecommon.storage.CacheObject;
import com.norrivan.cecommon.utils.SoundMeter;
import com.norrivan.cecommon.utils.ViewUtil;

/**
 * Press-to-talk recorder: start() records to a new cache file and shows the elapsed seconds,
 * stop() ends it; a recording under one second is not available.
 */
public class RecordingVoiceView extends TextView {
    private static final long c_MinRecordingTime = 1000;

    private SoundMeter soundMeter;
    private long startTime;
    private long recordingLength;
    private boolean isStarted;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText((System.currentTimeMillis() - startTime) / 1000 + "'");
            handler.postDelayed(this, 300);
        }
    };

    public RecordingVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void start() {
        soundMeter = new SoundMeter(getContext(), CacheObject.getRandomCacheName());
        startTime = System.currentTimeMillis();
        recordingLength = 0;
        setVisibility(VISIBLE);
        setText("0'");
        soundMeter.start();
        isStarted = true;
        handler.postDelayed(tick, 300);
    }

    public void stop(boolean hideView) {
        if (!isStarted)
            return;
        isStarted = false;
        handler.removeCallbacks(tick);
        soundMeter.stop();
        recordingLength = System.currentTimeMillis() - startTime;
        if (recordingLength < c_MinRecordingTime)
            ViewUtil.showToast(getContext(), R.string.time_too_short);
        if (hideView)
            setVisibility(INVISIBLE);
    }

    public boolean isRecordingAvailable() {
        return recordingLength >= c_MinRecordingTime;
    }

    public String getRecordingPath() {
        return soundMeter.getOutputFilePath();
    }
}
