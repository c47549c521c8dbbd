/* Stand-in for the Qupai recorder SDK (not served): told when the native preview renderer is set up. */
package com.qu.preview.callback;

public interface OnNativeReady {
    void onNativeReady();
}
