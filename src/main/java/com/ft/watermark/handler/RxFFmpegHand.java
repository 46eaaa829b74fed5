/*
 * Runs an FFmpeg command through RxFFmpeg and relays its callbacks to an OnStatusChangedListener.
 * executeFFmpegCmd creates a fresh subscriber, calls onBegin, clears the error and handleComplete
 * flags, then subscribes to the command's stream. The inner subscriber sets those flags and calls
 * the listener: onError on failure, onComplete on finish, onProgress while running. The flags are
 * public so a caller can read the outcome later. onContinue is declared in the interface, but
 * nothing in this class calls it.
 */
package com.ft.watermark.handler;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class RxFFmpegHand {

    public MyRxFFmpegSubscriber myRxFFmpegSubscriber; //订阅器
    public final OnStatusChangedListener onStatusChangedListener;

    public RxFFmpegHand(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }


    //视频合成是否发生异常
    public boolean error = false;
    //判断视频合成是否完成
    public boolean handleComplete;

    /**
     * The flags are cleared before subscribing so results from an earlier run are not read as this
     * run's. The field is assigned first because onFinish and onCancel dispose through the field,
     * not through this.
     */
    public void executeFFmpegCmd(String[] commands) {
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
        onStatusChangedListener.onBegin();
        handleComplete = false;
        error = false;
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(myRxFFmpegSubscriber);
    }

    public interface OnStatusChangedListener {

        void onBegin();

        void onProgress(int progress, int progressTime);

        void onComplete();

        void onError(String errorMessage);

        void onContinue();
    }


    /**
     * FFmpeg视频合成时的回调
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        @Override
        public void onError(String message) {
            Log.i("--rxffmpeg--", "message = " + message);
            // The flag lets a screen that was not resumed report the failure in onResume; exit
            // stops the running command.
            error = true;
            onStatusChangedListener.onError(message);
            RxFFmpegInvoke.getInstance().exit();
        }

        @Override
        public void onFinish() {
            Log.i("--rxffmpeg--", "onFinish");

            // The flag is set before onComplete is called, so a listener that reads handleComplete
            // inside the callback already sees true.
            handleComplete = true;
            onStatusChangedListener.onComplete();
            myRxFFmpegSubscriber.dispose();
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            Log.i("--rxffmpeg--", "progress = " + progress + "-- progressTime = " + progressTime);

            // RxFFmpeg can report a negative progress value, for example -1 when the duration is
            // unknown; the listener gets 0 instead. progressTime is narrowed from long to int.
            if (progress < 0) {
                progress = 0;
            }
            onStatusChangedListener.onProgress(progress, (int) progressTime);
        }

        @Override
        public void onCancel() {
            myRxFFmpegSubscriber.dispose();
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
        }
    }
}
