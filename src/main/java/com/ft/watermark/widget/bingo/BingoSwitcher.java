package com.ft.watermark.widget.bingo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import watermark.crop.label.TextHolder;

/**
 * A ViewSwitcher of BingoViews (made by the factory the screen sets): setBingo puts the entry
 * into the hidden view and switches to it with the in/out animations.
 */
public class BingoSwitcher extends ViewSwitcher {

    public BingoSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBingo(TextHolder holder) {
        BingoView next = (BingoView) getNextView();
        next.setBingo(holder);
        showNext();
    }
}
