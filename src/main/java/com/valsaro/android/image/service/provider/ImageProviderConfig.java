/*
 * Builds the content URIs for the images provider from the app's package name when the class
 * loads, and inherits the MediaStore image column names for use with them.
 */
package com.valsaro.android.image.service.provider;

import android.net.Uri;
import android.provider.MediaStore;

import com.valsaro.android.utils.AndroidUtils;

public class ImageProviderConfig implements MediaStore.Images.ImageColumns {
    public static final String AUTHORITY = AndroidUtils.getAppContext().getPackageName() + ".images.provider";

    public static final Uri ITEM_URI = Uri.parse("content://" + AUTHORITY + "/item");

    public static final Uri POS_URI = Uri.parse("content://" + AUTHORITY + "/pos");
}
