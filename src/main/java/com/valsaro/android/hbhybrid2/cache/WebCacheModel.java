/*
 * Top-level cache config that LoadCacheTask.parseConfig reads from the config response; when
 * download_packages is missing, parseConfig saves nothing and stops.
 */
package com.valsaro.android.hbhybrid2.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class WebCacheModel extends BaseModel {
    @Expose
    @SerializedName("version")
    public String mVersion;
    @Expose
    @SerializedName("cache_enable")
    public boolean mCacheLevel;
    @Expose
    @SerializedName("download_packages")
    public List<DownLoadDataModel> mDownloadPackList;
}
