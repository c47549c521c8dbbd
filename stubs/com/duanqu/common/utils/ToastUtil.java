/* Stand-in for the Qupai SDK's ToastUtil (Qupai recorder SDK, not served): a short toast of a string resource. */
package com.duanqu.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
