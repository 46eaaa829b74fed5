/*
 * Empty class with no state, kept from code shrinking by @Keep.
 */
package com.ft.watermark.event

import androidx.annotation.Keep

@Keep
class SaveVideoEvent {
}
