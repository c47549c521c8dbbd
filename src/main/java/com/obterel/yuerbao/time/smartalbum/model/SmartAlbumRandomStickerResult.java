/*
 * API result that stores its "source" string in mZipUrl, alongside whatever ApiError holds.
 */
package com.obterel.yuerbao.time.smartalbum.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class SmartAlbumRandomStickerResult extends ApiError {

    @SerializedName("source")
    public String mZipUrl;

}
