package com.ft.watermark.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.ft.watermark.R

class CutTimeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr) {

  private lateinit var tvTime: TextView;

  init {
    // The layout is inflated once, when the view is made, so setTime works before the view is
    // attached and a re-attach adds no second copy.
    LayoutInflater.from(context).inflate(R.layout.cut_time_layout, this, true)
    tvTime = findViewById(R.id.cut_time_tv_time);
  }

  fun setTime(time: String) {
    tvTime.text = time;
  }
}
