/*
 * Confirms and performs account cancellation. The OK text opens a choice dialog, and confirming it
 * sends the cancellation request, while the cancel text just closes the screen. A response with
 * code 1 clears the login state and session user, sets RESULT_OK and finishes, which lets
 * SettingActivity close too. Any other code, or an error, shows a toast and keeps the screen open.
 */
package com.ft.watermark.ui.me

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ft.watermark.utils.ToastUtils
import app.watermark.net.WatermarkApi
import app.base2.BaseActivity
import app.dialog2.ChoiceDialog
import app.callback.CancelListener
import app.net.ApiClient
import app.net.prefs.LoginStore
import app.scheduler.Schedulers
import app.session.UserSession
import com.ft.net.base.BaseResponse
import com.ft.watermark.R
import io.reactivex.functions.Consumer

class UnregisterActivity : BaseActivity() {

    companion object UnregisterLauncher {
        /**
         * It takes an Activity because startActivityForResult needs one. Request code 1 is the
         * value SettingActivity checks in onActivityResult.
         */
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, UnregisterActivity::class.java), 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_unregister_user)

        findViewById<TextView>(R.id.unregister_tv_ok).setOnClickListener {
            showCancelDialog()
        }
        findViewById<TextView>(R.id.unregister_tv_cancel).setOnClickListener {
            finish()
        }
    }

    private fun showCancelDialog() {
        val dialog = ChoiceDialog(this)
        dialog.setListener(object : CancelListener {
            override fun onCancel() {
            }

            override fun onStart() {
                unregister()
            }
        })
        dialog.show()
    }

    @SuppressLint("CheckResult")
    private fun unregister() {
        showProgress()
        val api = ApiClient.createService(WatermarkApi::class.java)
        api.cancelMembership()
            .compose(Schedulers.getInstance().applySchedulers())
            .subscribe(Consumer<BaseResponse<String>> {
                // Progress is dismissed before the code check, so it goes away on refusal as well
                // as on success.
                dismissProgress()
                // Any code other than 1 is a refusal: the account and the login stay.
                if (it.code != 1) {
                    ToastUtils.show("请稍候再试")
                    return@Consumer
                }
                // -1 marks the logged-out state
                LoginStore.setLoginState(-1)
                UserSession.setCurrentUser(null)
                // The result is set before finish so that SettingActivity receives RESULT_OK for
                // request code 1 and closes too.
                setResult(Activity.RESULT_OK)
                finish()
            }, Consumer<Throwable> {
                dismissProgress()
                ToastUtils.show("请稍候再试")
            })
    }
}
