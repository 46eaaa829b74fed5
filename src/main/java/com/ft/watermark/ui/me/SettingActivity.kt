/*
 * Shows the settings screen. Rows open the privacy policy, user protocol and unregister screens,
 * and the logout text opens a confirm dialog that leads to a logout request. Logout and unregister
 * are shown only when the current user's is_register equals 1. On logout success, the session user
 * is cleared, the login state is set to -1 and the screen closes. The unregister screen is started
 * for a result with request code 1, and onActivityResult closes this screen as well when it
 * reports RESULT_OK.
 */
package com.ft.watermark.ui.me

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ft.watermark.utils.ToastUtils
import app.watermark.net.WatermarkApi
import app.base2.BaseActivity
import app.dialog2.ConfirmDialog
import app.callback.CancelListener
import app.net.ApiObserver
import app.net.ApiClient
import app.net.prefs.LoginStore
import app.scheduler.Schedulers
import app.session.UserSession
import com.ft.watermark.PrivacyPolicyActivity
import com.ft.watermark.R
import com.ft.watermark.UserProtocolActivity

class SettingActivity : BaseActivity() {

    companion object SettingLauncher {
        fun start(context: Context) = context.startActivity(Intent(context, SettingActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the unregister screen; close settings once it succeeded
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_setting)

        findViewById<RelativeLayout>(R.id.setting_layout_privacy).setOnClickListener {
            PrivacyPolicyActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.setting_layout_user_protocol).setOnClickListener {
            UserProtocolActivity.start(this)
        }
        findViewById<ImageView>(R.id.setting_layout_iv_back).setOnClickListener { finish() }
        // Passing this activity lets UnregisterActivity start itself for a result, so its
        // RESULT_OK comes back to onActivityResult above with request code 1.
        findViewById<RelativeLayout>(R.id.setting_layout_user_unregister).setOnClickListener { UnregisterActivity.start(this) }
        findViewById<TextView>(R.id.setting_tv_version).text = "version 2.2.0"

        findViewById<TextView>(R.id.setting_tv_logout).setOnClickListener { showLogoutDialog() }
        val user = UserSession.getCurrentUser()
        // With no current user, user?.is_register yields null, which is not equal to 1, so both
        // the logout text and the unregister row are hidden.
        if (user?.is_register == 1) {
            findViewById<TextView>(R.id.setting_tv_logout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.setting_layout_user_unregister).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.setting_tv_logout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.setting_layout_user_unregister).visibility = View.GONE
        }
    }

    private fun showLogoutDialog() {
        val dialog = ConfirmDialog(this)
        dialog.setListener(object : CancelListener {
            // The empty body means cancelling the dialog changes nothing here, and only onStart
            // goes on to logout.
            override fun onCancel() {
            }

            override fun onStart() {
                logout()
            }
        })
        dialog.show()
    }

    private fun logout() {
        showProgress()
        val api = ApiClient.createService(WatermarkApi::class.java)
        // The request goes through the shared scheduler transformer. The progress shown above is
        // dismissed in both callbacks. On failure, the session user and login state stay as they
        // were and the screen stays open.
        api.logout()
            .compose(Schedulers.getInstance().applySchedulers())
            .subscribe(object : ApiObserver<String>() {
                override fun success(data: String) {
                    dismissProgress()
                    UserSession.setCurrentUser(null)
                    // -1 marks the logged-out state
                    LoginStore.setLoginState(-1)
                    finish()
                }

                override fun failed(errorMsg: String) {
                    dismissProgress()
                    ToastUtils.show("请稍候再试")
                }
            })
    }
}
