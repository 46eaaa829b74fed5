/*
 * Shows a fixed-size progress dialog with a see-through window background. It has a percentage
 * label and a circular bar that setProgress updates, an optional tip line, and a looping dots
 * animation. Views are looked up in onCreateView, so setProgress works only after the view exists.
 * onDestroyView stops both animations before the view is torn down.
 */
package app.dialog2

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ft.watermark.R
import com.ft.watermark.utils.ScreenUtil
import com.ft.watermark.widget.CircleProgressBar

class HandleProgressDialog() : DialogFragment() {
    private lateinit var progressText: TextView
    private lateinit var tipsText: TextView
    private lateinit var circleProgressBar: CircleProgressBar
    private lateinit var animText: TextView
    /**
     * Created only when still null, so the same animator is reused if the view is rebuilt on this
     * instance; it is cancelled in onDestroyView.
     */
    private var animator: ValueAnimator? = null
    private val animFrames = arrayOf(
        " . ",
        " . . ",
        " . . ."
    )
    private var tips: String? = null

    /**
     * The tip is applied only when the view is created; without it the tip view keeps the layout's
     * text.
     */
    constructor(tips: String) : this() {
        this.tips = tips
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_handle_progress,
            container, true
        )
        progressText = view.findViewById(R.id.dialog_handle_progress_tv)
        tipsText = view.findViewById(R.id.dialog_handle_tv_tips)
        tips?.let { tipsText.setText(it) }
        circleProgressBar = view.findViewById(R.id.circle_progress)
        animText = view.findViewById(R.id.tv_anim)
        if (animator == null) {
            // ofInt(0, 3) runs 0 to 3 each second; the modulo below maps 3 back to 0, so the dots
            // cycle one, two, three.
            animator = ValueAnimator.ofInt(0, 3).setDuration(1000)
        }
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.addUpdateListener { animation ->
            val index = animation.animatedValue as Int
            animText.text = animFrames[index % animFrames.size]
        }
        animator?.start()
        isCancelable = false
        // The transparent background leaves only the layout's own drawing visible around the
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onDestroyView() {
        animator?.cancel()
        circleProgressBar.cancelAnimation()
        super.onDestroyView()
    }

    override fun onResume() {
        // The window is sized here, to 120 by 110 dp converted to pixels, before the dialog
        // resumes.
        val windowParams = dialog!!.window!!.attributes
        windowParams.width = ScreenUtil.dp2px(120)
        windowParams.height = ScreenUtil.dp2px(110)
        dialog!!.window!!.attributes = windowParams
        super.onResume()
    }

    fun setProgress(progress: Int) {
        // The label shows the raw value, so 42 becomes "42%", while the bar animates toward the
        // same value.
        progressText.text = "$progress%"
        circleProgressBar.animateProgress(progress, true)
    }

    fun showDialog(cancelable: Boolean, supportFragmentManager: FragmentManager) {
        isCancelable = cancelable
        super.show(supportFragmentManager, "HandleProgressDialog")
    }

}
