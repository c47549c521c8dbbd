/*
 * Gson model for one package entry in the config's package list, plus the description lines filled
 * in later during extraction.
 */
package com.obterel.yuerbao.hybrid.cache.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

/**
 * 下载的实体类
 *
 */
public class DownLoadDataModel extends BaseModel {

    @Expose
    @SerializedName("cache_enable")
    public boolean mCacheLevel; // 缓存等级

    @Expose
    @SerializedName("download_url")
    public String mDownloadUrl; // 下载地址

    @Expose
    @SerializedName("version")
    public String mVersion; // 版本号

    @Expose
    @SerializedName("sign")
    public String mSign; // 校验签名
    
    @Expose
    @SerializedName("request_url")
    public String mRequestUrl; // 请求该pack对应url

    /**
     * Not annotated for Gson; unzipPackage sets it from the archive's package file.
     */
    public List<String> mDescList; // description描述文件解析后的信息
}
