/*
 * A tappable view that plays a recording with one MediaPlayer, made lazily and released on
 * completion, on failure, on a new path, on stop and on detach. A tap pauses while playing and
 * otherwise starts or resumes. Each change starts or stops the background frame animation and
 * calls the optional status listener.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Tap to play or pause a recording (a local path or a URL) with MediaPlayer; the background
 * animation set by setAudioAnimBackgroundRes runs while it plays.
 */
public class AudioPlayerView extends View implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    static final String TAG = AudioPlayerView.class.getSimpleName();

    public interface AudioStatusListener {
        void playing();

        void pause();

        void playOver();
    }

    private String audioPath;
    /**
     * False by default, so the background animation never runs unless setPlayAnimation(true) is
     * called.
     */
    private boolean playAnimation;
    private MediaPlayer player;
    private AudioStatusListener audioStatusListener;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAudioPath(String audioPath) {
        // Releases any player bound to the old path, so the next play builds one for the new path.
        resetPlayer();
        this.audioPath = audioPath;
    }

    public void setAudioPath(String audioPath, boolean isLocalRecording) {
        setAudioPath(audioPath);
        setIsLocalRecording(isLocalRecording);
    }

    public void setIsLocalRecording(boolean isLocalRecording) {
        // MediaPlayer takes a local path and a URL alike.
    }

    public void setAudioAnimBackgroundRes(int backgroundRes) {
        setBackgroundResource(backgroundRes);
    }

    public void setPlayAnimation(boolean playAnimation) {
        this.playAnimation = playAnimation;
    }

    public void setAudioStatusListener(AudioStatusListener audioStatusListener) {
        this.audioStatusListener = audioStatusListener;
    }

    @Override
    public void onClick(View v) {
        // Paused players are kept, so the next tap calls play, which reuses them and resumes where
        // playback stopped.
        if (player != null && player.isPlaying()) {
            player.pause();
            runAnimation(false);
            if (audioStatusListener != null) audioStatusListener.pause();
        } else {
            play();
        }
    }

    private void play() {
        // With no path a tap does nothing.
        if (audioPath == null)
            return;
        try {
            // The data source is set and prepared only when a player is made; a kept player goes
            // straight to start.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(audioPath);
                player.setOnCompletionListener(this);
                player.prepare();
            }
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + audioPath + ": " + e);
            resetPlayer();
            return;
        }
        runAnimation(true);
        if (audioStatusListener != null) audioStatusListener.playing();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releasing here means the next tap plays again from the start with a new player.
        resetPlayer();
        if (audioStatusListener != null) audioStatusListener.playOver();
    }

    public void resetPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Also runs when no player exists, so the animation always returns to its first frame.
        runAnimation(false);
    }

    public void stop() {
        resetPlayer();
    }

    private void runAnimation(boolean run) {
        Drawable background = getBackground();
        // Any background that isn't an AnimationDrawable is left alone.
        if (!(background instanceof AnimationDrawable))
            return;
        AnimationDrawable animation = (AnimationDrawable) background;
        if (run && playAnimation) {
            animation.start();
        } else {
            animation.stop();
            // Returns to the first frame, so a stopped view looks the same as one that never
            // played.
            animation.selectDrawable(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player when the view leaves the window, so playback ends with the screen.
        resetPlayer();
        super.onDetachedFromWindow();
    }
}
