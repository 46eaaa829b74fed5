// Stand-in for RxFFmpeg's RxFFmpegProgress: one progress report of a running ffmpeg command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_CANCEL = 1;

    public int state;
    /** Percent done (0..100), or -1 while the input's duration is unknown. */
    public int progress;
    /** Media time processed so far, in microseconds. */
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
