/*
 * Pairs one file path with its bitrate, read by Gson from the JSON keys file_path and bitrate.
 */
package com.valsaro.android.audio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

/**
 * 码率文件信息
 */
public class BitrateInfo extends BaseModel {
    @SerializedName("file_path")
    @Expose
    public String file_path;//文件路径
    @SerializedName("bitrate")
    @Expose
    public int bitrate;//码率
}
