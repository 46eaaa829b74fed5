/*
 * Mutable integer rectangle (origin plus size), all fields starting at zero.
 */
package com.ft.watermark.model

import androidx.annotation.Keep

/**
 * Mark Rect
 */
@Keep
class MarkRect {
    var x = 0
    var y = 0
    var width = 0
    var height = 0
}
