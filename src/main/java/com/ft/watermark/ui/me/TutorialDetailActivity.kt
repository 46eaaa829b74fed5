/*
 * Shows one tutorial, chosen by the tutorial_type int extra. The back image closes the screen. The
 * type sets the title text and the main image, and it also names the tutorial in the event sent to
 * StatsReporter. The type values are the constants in TutorialsActivity, which opens this screen
 * through start with one of them.
 */
package com.ft.watermark.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.util.StatsReporter
import app.base2.BaseActivity
import com.ft.watermark.R

class TutorialDetailActivity : BaseActivity() {

    companion object TutorialDetailLauncher {
        fun start(context: Context, type:Int) {
            context.startActivity(Intent(context, TutorialDetailActivity::class.java).apply {
                putExtra("tutorial_type", type)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_detail)
        setTransparentStatusBar()

        findViewById<ImageView>(R.id.tutorial_detail_layout_iv_back).setOnClickListener {
            finish()
        }

        val params = HashMap<String, String>()

        // -1 is the fallback when the extra is missing. It, like any value other than the four
        // constants, matches no branch, so the layout's own title and image stay and params stays
        // empty.
        when (intent.getIntExtra("tutorial_type", -1)) {
            TutorialsActivity.TYPE_TUTORIAL_MARK_LINK -> {
                findViewById<TextView>(R.id.tutorial_detail_tv_title).text = getString(R.string.tutorial_link_mark)
                findViewById<ImageView>(R.id.tutorial_detail_iv_main).setImageResource(R.mipmap.ic_link_mark_tutorial)
                // The reported name is the same string resource as the title text, so the two
                // change together.
                params["name"] = getString(R.string.tutorial_link_mark)
            }
            TutorialsActivity.TYPE_TUTORIAL_HAND -> {
                findViewById<TextView>(R.id.tutorial_detail_tv_title).text = getString(R.string.tutorial_hand_mark)
                findViewById<ImageView>(R.id.tutorial_detail_iv_main).setImageResource(R.mipmap.ic_hand_mark_tutorial)
                params["name"] = getString(R.string.tutorial_hand_mark)
            }
            TutorialsActivity.TYPE_TUTORIAL_EDIT -> {
                findViewById<TextView>(R.id.tutorial_detail_tv_title).text = getString(R.string.tutorial_edit_video)
                findViewById<ImageView>(R.id.tutorial_detail_iv_main).setImageResource(R.mipmap.ic_edit_video_tutorial)
                params["name"] = getString(R.string.tutorial_edit_video)
            }
            TutorialsActivity.TYPE_TUTORIAL_MUTE -> {
                findViewById<TextView>(R.id.tutorial_detail_tv_title).text = getString(R.string.tutorial_mute)
                findViewById<ImageView>(R.id.tutorial_detail_iv_main).setImageResource(R.mipmap.ic_mute_tutorial)
                params["name"] = getString(R.string.tutorial_mute)
            }
        }
        // This runs on every onCreate, so the event is sent even for an unknown type, with an
        // empty map.
        StatsReporter.reportEventMap("tutorials_click", params)
    }
}
