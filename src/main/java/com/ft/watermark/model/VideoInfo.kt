/*
 * Data class pairing a title and URL with an optional source string.
 */
package com.ft.watermark.model

data class VideoInfo(var title:String,var url:String,var source:String="")
