package com.ft.watermark.objectbox.entity

import io.objectbox.annotation.Entity

/**
 * Video Entity
 */
@Entity
data class VideoInfoEntity(
    var id: Long = 0,
    var path: String? = null,
    var size: Long? = null,
    var source: String? = null,
    var timestamp: Long? = null,
    var title: String? = null,
    var url: String? = null
)
