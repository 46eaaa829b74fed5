package com.ft.watermark

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.base2.BaseActivity

/**
 * The privacy policy page. Its text is the app's own string resource privacy_policy_content,
 * shown in a scrolling TextView. UserProtocolActivity is the same page with its own texts.
 */
open class PrivacyPolicyActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = startPage(context, PrivacyPolicyActivity::class.java)

        fun startPage(context: Context, page: Class<out Activity>) {
            val intent = Intent(context, page)
            // A context that is not an Activity (the application, a dialog's wrapper) needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    protected open val titleText = R.string.privacy_policy_title
    protected open val contentText = R.string.privacy_policy_content

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)
        findViewById<ImageView>(R.id.document_iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.document_tv_title).setText(titleText)
        findViewById<TextView>(R.id.document_tv_content).setText(contentText)
    }
}
