package com.norrivan.cecommon.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps MediaRecorder to write AAC in an MPEG-4 container to cacheDir/name, and exposes a scaled
 * amplitude.
 */
public class SoundMeter {
    static final String TAG = SoundMeter.class.getSimpleName();

    private MediaRecorder mRecorder = null;
    private static final double EMA_FILTER = 0.6;
    private double mEMA = 0.0;
    private Context context;
    private String name;

    public SoundMeter(Context context, String name) {
        this.context = context;
        this.name = name;
    }


    public void start(){

        // Nothing is recorded unless external storage is mounted; getOutputFilePath still returns
        // the path.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;
        if(mRecorder == null){
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(context.getCacheDir() + "/" + name);
            // Failures in prepare or start are only logged. mRecorder stays non-null, so the next
            // start calls restart, which releases it and builds a new recorder.
            try{
                mRecorder.prepare();
                mRecorder.start();
                mEMA = 0.0;
            }catch(IllegalStateException e){
                Log.w(TAG, StringUtil.getStackTraceString(e));
            }catch(IOException e){
                Log.w(TAG, StringUtil.getStackTraceString(e));
            }
        }else
            restart();
    }
    public void resetName(String newName){
        name=newName;
    }
    public String getOutputFilePath(){
        return context.getCacheDir() + "/" + name;
    }
    public void stop(){
        if(mRecorder != null){
            try{
                mRecorder.stop();
            }catch(IllegalStateException e){
                Log.w(TAG, StringUtil.getStackTraceString(e));
            } catch (Exception e) {
                Log.e(TAG, StringUtil.getStackTraceString(e) );
            }finally {
                // Released and cleared even when stop throws, so the next start builds a fresh
                // recorder.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void pause() {
        if(mRecorder != null)
            mRecorder.stop();
    }

    /**
     * A stopped or unprepared MediaRecorder cannot start again, so the old one is released and
     * start() builds a new one on the same output file.
     */
    public void restart(){
        stop();
        start();
    }

    public double getAmplitude() {

        // Peak amplitude since the previous call, divided by 2700; 0 when there is no recorder.
        return (mRecorder != null) ? (mRecorder.getMaxAmplitude()/2700.0) : 0;

    }

    // Exponential moving average of the amplitude.
    public double getAmplitudeEMA() {
        double amp =  getAmplitude();
        // The new reading weighs 0.6 and the old average 0.4. Starting from 0, readings of 1.0
        // give 0.6 and then 0.84.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
