/*
 * Holds a single immutable URL string; @Keep protects it from code shrinking.
 */
package com.ft.watermark.event

import androidx.annotation.Keep

@Keep
class ParseUrlEvent(val url: String)
