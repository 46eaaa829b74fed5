/*
 * Lists four tutorial images. The activity itself is the single click listener: it maps each image
 * id to a tutorial type and opens TutorialDetailActivity with that type, while the back image
 * closes the screen.
 */
package com.ft.watermark.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.base2.BaseActivity
import com.ft.watermark.R

class TutorialsActivity : BaseActivity(), View.OnClickListener {

    /**
     * The type constants below travel as the tutorial_type extra and are matched in
     * TutorialDetailActivity's when, so changing a value here changes what the detail screen
     * shows.
     */
    companion object TutorialsLauncher {
        fun start(context: Context) = context.startActivity(Intent(context, TutorialsActivity::class.java))

        //手写型
        const val TYPE_TUTORIAL_HAND = 10002
        //外链型
        const val TYPE_TUTORIAL_MARK_LINK = 10001
        //视频剪辑
        const val TYPE_TUTORIAL_EDIT = 10003
        //视频静音
        const val TYPE_TUTORIAL_MUTE = 10004
    }

    override fun onClick(v: View?) {
        // A null view, or an id not listed here, falls through with no action.
        when (v?.id) {
            R.id.tutorials_iv_link_marks -> TutorialDetailActivity.start(this, TYPE_TUTORIAL_MARK_LINK)
            R.id.tutorials_iv_hand_marks -> TutorialDetailActivity.start(this, TYPE_TUTORIAL_HAND)
            R.id.tutorials_iv_edit_video_size -> TutorialDetailActivity.start(this, TYPE_TUTORIAL_EDIT)
            R.id.tutorials_iv_mute -> TutorialDetailActivity.start(this, TYPE_TUTORIAL_MUTE)
            R.id.tutorials_layout_iv_back -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_tutorials)

        // All five views share this one listener, so adding a tutorial needs both a registration
        // here and a branch in onClick.
        findViewById<ImageView>(R.id.tutorials_iv_link_marks).setOnClickListener(this)
        findViewById<ImageView>(R.id.tutorials_iv_hand_marks).setOnClickListener(this)
        findViewById<ImageView>(R.id.tutorials_iv_edit_video_size).setOnClickListener(this)
        findViewById<ImageView>(R.id.tutorials_iv_mute).setOnClickListener(this)
        findViewById<ImageView>(R.id.tutorials_layout_iv_back).setOnClickListener(this)
    }
}
