/*
 * A seek-complete listener with no state that does nothing when a seek finishes.
 */
package com.ft.watermark.ui.video

import com.ft.watermark.widget.MyVideo

object EmptySeekCompleteListener : MyVideo.SeekCompleteListener {
	override fun onSeekComplete() {
		// Ignore
	}
}
