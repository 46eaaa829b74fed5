/*
 * Supplies a seek-complete listener for MyVideo whose callback does nothing.
 */
package com.ft.watermark.ui.video

import com.ft.watermark.widget.MyVideo

/**
 * 视频拖动后的 回调handle
 */
object SeekCompleteHandler : MyVideo.SeekCompleteListener {
    override fun onSeekComplete() {
    }

}
