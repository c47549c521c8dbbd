/*
 * Response model for a face check: a status code, an info id and the detected faces as
 * PicTemplateItem.FaceInfo entries, plus the ApiError fields it extends.
 */
package com.obterel.yuerbao.time.album.model;

import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class TimeAlbumFaceCheckResult extends ApiError {

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("info_id")
    public long info_id;

    @Expose
    @SerializedName("face_info")
    public List<PicTemplateItem.FaceInfo> faceInfos;
}
