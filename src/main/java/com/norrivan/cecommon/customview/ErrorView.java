/*
 * Centers its text and falls back to ce_error_view_text only when the layout gave no text, so text
 * set in XML is kept.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norrivan.cecommon.R;

/**
 * Shown in place of a list whose loading failed.
 */
public class ErrorView extends TextView {

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0)
            setText(R.string.ce_error_view_text);
    }
}
