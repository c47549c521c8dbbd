/* Stand-in for the Qupai crop SDK (not served): told how the cut goes. */
package com.duanqu.crop.supply;

public interface CropCallback {
    void onProgress(int progress);

    void onError(int errorCode);

    void onComplete(long duration);
}
