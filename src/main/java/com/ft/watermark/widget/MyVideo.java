package com.ft.watermark.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The preview player of the edit screens: a VideoView that also reports finished seeks and can
 * change the playback speed. Both need the MediaPlayer, which VideoView hands out only in
 * onPrepared, so the view keeps its own prepared listener and forwards to the caller's one.
 */
public class MyVideo extends VideoView {

    /**
     * Called when a seekTo has finished.
     */
    public interface SeekCompleteListener {
        void onSeekComplete();
    }

    /**
     * Result of setSpeed: true when the player took the new speed (or will take it once prepared).
     */
    public interface SpeedCallback {
        void onResult(boolean result);
    }

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private SeekCompleteListener seekCompleteListener;
    private float speed = 1.0f;

    public MyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (seekCompleteListener != null) {
                            seekCompleteListener.onSeekComplete();
                        }
                    }
                });
                if (speed != 1.0f) {
                    applySpeed(mp, speed);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setSeekCompleteListener(SeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * Sets the playback speed (1.0 = normal). Before the player is prepared the speed is kept and
     * applied in onPrepared.
     */
    public void setSpeed(float speed, SpeedCallback callback) {
        this.speed = speed;
        boolean result = mediaPlayer == null || applySpeed(mediaPlayer, speed);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private static boolean applySpeed(MediaPlayer mp, float speed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
            return true;
        } catch (RuntimeException e) {
            // The player was released or is in a state that takes no parameters.
            return false;
        }
    }
}
