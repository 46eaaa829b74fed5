/*
 * Drives the playback marker on the trim track. On the crop view's first layout it measures the
 * track and installs the activity's progressRunnable, which the activity posts when a seek
 * completes with needPlay set. Each tick maps the player position and the activity's startTime,
 * endTime and dragTime (milliseconds) to pixels, moves the frame marker, then either keeps
 * dragTime in step with the player or, at endTime, pauses and rewinds to startTime. The runnable
 * re-posts itself every 20 ms while needPlay stays true.
 */
package com.ft.watermark.ui.video

import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.ft.watermark.utils.LogUtils
import com.ft.watermark.utils.ScreenUtil

import watermark.crop.WatermarkCropView

class PlaybackTrackListener(
    private val cropView: WatermarkCropView,
    private val activity: VideoCutActivity,
    params: ConstraintLayout.LayoutParams
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        activity.showGuideIfFirstTime()
        // The listener is removed at once, so the guide and the runnable are set up on the first
        // layout pass only, when measuredWidth holds the laid-out width.
        cropView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val trackWidth = cropView.measuredWidth
        activity.progressRunnable = object : Runnable {
            override fun run() {
                if (activity.needPlay) {
                    if (activity.videoView.isPlaying) {
                        activity.framePositionX =
                            trackWidth * activity.videoView.currentPosition.toFloat() / activity.videoView.duration
                        // The marker moves on the track inset by 20 dp at each end. Example:
                        // trackWidth 1000 px, duration 10000 ms, startTime 2000, endTime 8000 and
                        // 20 dp = 40 px give realStart 240 and realEnd 760; dragTime 5000 gives
                        // ratio 0.5 and a marker at 240 + 0.5 × 520 = 500.
                        val realStartPosition =
                            trackWidth * activity.startTime / activity.videoView.duration.toFloat() + ScreenUtil.dp2px(
                                20
                            )
                        val endPosition =
                            trackWidth * activity.endTime / activity.videoView.duration.toFloat()
                        val startPosition =
                            trackWidth * activity.startTime / activity.videoView.duration.toFloat()
                        if (activity.framePositionX > endPosition) {
                            activity.framePositionX = endPosition
                        }
                        val realEndPosition =
                            trackWidth * activity.endTime / activity.videoView.duration.toFloat() - ScreenUtil.dp2px(20)
                        //总的裁剪区域长度
                        val realDistance = realEndPosition - realStartPosition
                        // This reads dragTime from the previous tick, because dragTime is updated
                        // only at the end of this block.
                        val ratio =
                            (activity.dragTime - activity.startTime) / (activity.endTime - activity.startTime)
                        var realFramePosition = realStartPosition + ratio * realDistance
                        if (realFramePosition >= realEndPosition) {
                            realFramePosition = realEndPosition
                        }
                        activity.frameView?.setFrameX(realFramePosition)
                        LogUtils.i("framePositionX = " + activity.framePositionX)
                        LogUtils.i("ratio = $ratio")
                        LogUtils.i(
                            "currentPosition = " + activity.videoView.currentPosition + "; duration = " + activity.videoView.duration
                        )
                        LogUtils.i("trackSize = $trackWidth ,realTrackSize = $realDistance")
                        LogUtils.i("endPosition = $endPosition ,realEndPosition = $realEndPosition")
                        // Reaching endTime clears needPlay, so the runnable stops re-posting, and
                        // the seek back to startTime makes the next play begin at the trim start.
                        if (activity.videoView.currentPosition >= activity.endTime.toInt()) {
                            activity.videoView.pause()
                            activity.needPlay = false
                            activity.videoView.seekTo(activity.startTime.toInt())
                            activity.dragTime = activity.startTime
                            LogUtils.i("endPosition = $endPosition ,startPosition = $startPosition")
                            activity.dragTime = activity.startTime
                        } else {
                            activity.dragTime = activity.videoView.currentPosition.toFloat()
                        }
                    }
                    activity.videoView.postDelayed(this, 20)
                }
            }
        }
    }
}
