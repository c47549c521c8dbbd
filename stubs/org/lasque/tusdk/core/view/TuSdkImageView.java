/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkImageView, the SDK's ImageView. */
package org.lasque.tusdk.core.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TuSdkImageView extends AppCompatImageView {
    public TuSdkImageView(Context context) {
        super(context);
    }

    public TuSdkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
