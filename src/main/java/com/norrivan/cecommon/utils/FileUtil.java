package com.norrivan.cecommon.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * 文件相关.
 */
public class FileUtil
{
    /**
     * 获得本地语音文件的播放时间
     */
    public static long getRecordingDuration( Context context, String recordingPath )
    {
        // Returns the duration in milliseconds as reported by MediaPlayer, or 0 when the file
        // cannot be opened; the player is released before returning, so nothing stays open.
        MediaPlayer mPlayer = MediaPlayer.create( context, Uri.fromFile(new File( recordingPath )));
        if ( mPlayer == null )
            return 0;
        mPlayer.setLooping( false );
        mPlayer.setVolume( 1.0f, 1.0f );
        long duration = mPlayer.getDuration();
        mPlayer.release();
        return duration;
    }
}
