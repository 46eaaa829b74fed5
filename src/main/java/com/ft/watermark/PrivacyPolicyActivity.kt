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
 * shown in a scrolling TextView.
 */
class PrivacyPolicyActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PrivacyPolicyActivity::class.java)
            // A context that is not an Activity (the application, a dialog's wrapper) needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)
        findViewById<ImageView>(R.id.document_iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.document_tv_title).setText(R.string.privacy_policy_title)
        findViewById<TextView>(R.id.document_tv_content).setText(R.string.privacy_policy_content)
    }
}
