/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkImageButton, the SDK's image button (an ImageView). */
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TuSdkImageButton extends AppCompatImageView {
    public TuSdkImageButton(Context context) {
        super(context);
    }

    public TuSdkImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
