/*
 * Server reply giving the cache list version and the packs to fetch; WebCacheService parses it and
 * hands it to WebCacheManager.updateCache.
 */
package com.obterel.yuerbao.hybrid.cache2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class WebCachePackList extends ApiError {

    @Expose
    @SerializedName("version")
    public long mVersion;
    @Expose
    @SerializedName("download_packages")
    public List<WebCachePack> mDownloadPackList;

}
