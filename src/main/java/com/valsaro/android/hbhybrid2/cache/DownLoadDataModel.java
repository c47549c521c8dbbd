/*
 * One downloadable web package entry from the cache config, mapped from JSON by Gson field names.
 * mDescList has no JSON mapping; unzipPackage fills it from the archive's package file.
 */
package com.valsaro.android.hbhybrid2.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class DownLoadDataModel extends BaseModel {
    @Expose
    @SerializedName("download_url")
    public String mDownloadUrl;
    @Expose
    @SerializedName("version")
    public String mVersion;
    @Expose
    @SerializedName("cache_enable")
    public boolean mCacheLevel;
    @Expose
    @SerializedName("sign")
    public String mSign;

    @Expose
    @SerializedName("request_url")
    public String mRequestUrl;


    public List<String> mDescList;
}
