/*
 * Inflates its layout into itself, sets the title from the XML attribute and, on back, finishes
 * the activity it sits in.
 */
package com.ft.watermark.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ft.watermark.R;

/**
 * The screens' title bar: a back button that closes the hosting activity and a centred title
 * (attribute app:action_title).
 */
public class ActionView extends RelativeLayout {

    public ImageView backView;
    public TextView titleView;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this RelativeLayout
        // and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.action_view_layout, this, true);
        backView = findViewById(R.id.action_view_back);
        titleView = findViewById(R.id.action_view_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionView);
        // If the attribute is unset, getString returns null, which TextView shows as empty text.
        titleView.setText(a.getString(R.styleable.ActionView_action_title));
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
        backView.setOnClickListener(v -> {
            // The context is checked when the click happens. If the view was inflated with a
            // non-Activity context, such as a wrapper, the click does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }
}
