/*
 * A TextView holding a maximum progress value; setting that value stores it and invalidates the
 * view so it is redrawn.
 */
package com.calsator.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The countdown text over a reward video ("12s").
 */
public class SimpleTickTextView extends TextView {

    private int progressMax;

    public SimpleTickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        invalidate();
    }
}
