/* Stand-in for the Qupai SDK's views (not served): told when a view changes size. */
package com.duanqu.quview;

import android.view.View;

public class SizeChangedNotifier {

    public interface Listener {
        void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight);
    }
}
