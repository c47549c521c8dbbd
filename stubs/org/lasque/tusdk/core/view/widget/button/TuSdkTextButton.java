/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkTextButton, the SDK's text button: a TextView whose
 * text takes the selected colour while it is selected. */
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TuSdkTextButton extends AppCompatTextView {
    public TuSdkTextButton(Context context) {
        super(context);
    }

    public TuSdkTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        int normal = getCurrentTextColor();
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{color, normal}));
    }
}
