package com.valsaro.android.image.crop.callback;

import android.net.Uri;

/** Told when GestureCropImageView has written the cropped image, or could not. */
public interface CropCallback {

    void onCropSuccess(Uri outputUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
