/*
 * ProgressBar subclass with no behaviour of its own; its three constructors pass their arguments
 * straight to ProgressBar, so it can be built in code or from layout XML.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RotationView extends ProgressBar {
    public RotationView(Context context) {
        super(context);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
