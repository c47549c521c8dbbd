/*
 * Carries the result of an upload. Fields tagged @Expose are read from server JSON by their
 * @SerializedName keys, while mLocalPath, mId and mRemoteUrl have no JSON name and are set only in
 * code.
 */
package com.valsaro.android.upload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 图片中心操作结果
 */
public class UploadResult extends ApiError {
    // 本地文件路径
    public String mLocalPath;
    @Expose
    @SerializedName("url")
    public String mShortUrl;

    //用于本地缓存的id
    public int mId;

    /**
     * Several task ids arrive as one JSON array.
     */
    @Expose
    @SerializedName("task_ids")
    public String[] mTaskIds;

    // 上传后远程文件地址
    public String mRemoteUrl;
    // 文件大小
    @Expose
    @SerializedName("file_size")
    public long filesize;

    @Expose
    @SerializedName("mimetype")
    public String mimetype;

    @Expose
    @SerializedName("code")
    public int code;

    // 人脸识别信息
    @Expose
    @SerializedName("faceinfo")
    public String faceInfo;
}
