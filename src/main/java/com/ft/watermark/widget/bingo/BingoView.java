/*
 * Fixes the style of a ticker line in code and fills it from a TextHolder through a string
 * resource template.
 */
package com.ft.watermark.widget.bingo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ft.watermark.R;

import watermark.crop.label.TextHolder;

/**
 * One line of the invite ticker: "恭喜 157****4321 邀请好友成功".
 */
public class BingoView extends TextView {

    public BingoView(Context context) {
        // Delegates so that a view made in code with no attributes gets the same style as one
        // inflated from XML.
        this(context, null);
    }

    public BingoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(ContextCompat.getColor(context, R.color.core_bingo_text));
    }

    public void setBingo(TextHolder holder) {
        // The holder's text is inserted as the format argument of the core_bingo_text string
        // resource.
        setText(getContext().getString(R.string.core_bingo_text, holder.getText()));
    }
}
