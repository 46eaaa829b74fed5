package com.ft.watermark

import android.content.Context

/**
 * The user protocol (terms of use) page: the document page of PrivacyPolicyActivity with the app's own string
 * resources user_protocol_title and user_protocol_content.
 */
class UserProtocolActivity : PrivacyPolicyActivity() {

    companion object {
        fun start(context: Context) = PrivacyPolicyActivity.startPage(context, UserProtocolActivity::class.java)
    }

    override val titleText = R.string.user_protocol_title
    override val contentText = R.string.user_protocol_content
}
