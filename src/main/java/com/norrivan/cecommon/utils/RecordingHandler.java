/*
 * Times a voice recording made through SoundMeter. startRecording starts the meter and schedules a
 * poll every 300 ms on the Handler; the poll reports elapsed time through the callback and stops
 * the recording itself once past the limit. stopRecording stops the meter, cancels the poll and
 * passes the output path and length to the callback. startRecording must run before stopRecording,
 * since the SoundMeter is created there and reused afterwards.
 */
package com.norrivan.cecommon.utils;

import android.content.Context;
import android.os.Handler;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.norrivan.cecommon.R;

public class RecordingHandler
{
    /**
     * Recordings shorter than this many milliseconds make stopRecording show the "too short" error
     * dialog.
     */
    private static final long c_MinRecordingTime = 1000;
    private Context context;
    private boolean isUpMaxTime=false;

    private Handler pollHandler;
    private SoundMeter soundMeter;
    private long recordingStartTime =0;
    private RecordingHandler.RecordingHandlerCallback callback;

    private long recordingLength = 0;
    public interface RecordingHandlerCallback
    {
        void  onRecordingStart();
        void  onRecordingStop(String mediaPath, long recordingLength);
         void  onRecording(long recordingLength);
    }
    public RecordingHandler(Context context, RecordingHandler.RecordingHandlerCallback callback){
        // Handler() binds to the constructing thread's Looper, so the poll task runs on that
        // thread.
        pollHandler = new Handler();
        try {
            this.callback =callback;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Context must implement RecordingHandler.Callback interface...");
        }
        this.context= context;

    }
    public void startRecording(){
        // Cleared on each start, so isUpMaxTime tells whether the latest stop came from the time
        // limit.
        isUpMaxTime=false;
        if(soundMeter == null)
            soundMeter = new SoundMeter(context, "recording");

        recordingStartTime = System.currentTimeMillis();
        // Reset before the first poll; stopRecording takes the final length itself.
        recordingLength = 0;
        callback.onRecordingStart();
        soundMeter.start();
        pollHandler.postDelayed(soundMeterPollTask,300);
    }
    public void stopRecording(){

        soundMeter.stop();
        pollHandler.removeCallbacks(soundMeterPollTask);
        recordingLength = System.currentTimeMillis() - recordingStartTime;

        // The dialog is only a warning: onRecordingStop is still called with the path and the
        // short length, for example 700 ms.
        if(recordingLength < c_MinRecordingTime) {

            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);

            pDialog.setTitleText(context.getString(R.string.time_too_short))
                .setConfirmText(context.getString(R.string.confirm))
                .show();
        }
        String mediaPath = soundMeter.getOutputFilePath();
        callback.onRecordingStop(mediaPath, recordingLength);
    }
    public boolean isUpMaxTime() {
        return isUpMaxTime;
    }


    // Polls the elapsed time; stops automatically after one minute.
    private Runnable soundMeterPollTask = new Runnable() {
        @Override
        public void run() {

            recordingLength = System.currentTimeMillis() - recordingStartTime;
            // At the first poll past 60,000 ms, for example 60,200, the task sets the flag and
            // stops without re-posting itself.
            if(recordingLength > 60*1000){
                isUpMaxTime=true;
                stopRecording();
            }else{
                callback.onRecording(recordingLength);
                pollHandler.postDelayed(soundMeterPollTask, 300);
            }


        }
    };

}
