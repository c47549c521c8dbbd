/*
 * Gson model for the top-level config response; its package list drives the downloads.
 */
package com.obterel.yuerbao.hybrid.cache.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class WebCacheModel extends BaseModel {

    @Expose
    @SerializedName("cache_enable")
    public boolean mCacheLevel; // 缓存等级

    @Expose
    @SerializedName("version")
    public String mVersion; // 版本号

    @Expose
    @SerializedName("download_packages")
    public List<DownLoadDataModel> mDownloadPackList; // 资源包列表
}
