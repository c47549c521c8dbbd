/*
 * Gson model of one downloadable zip pack with its version, download URL and URL-to-file map;
 * downloaded is a local flag that WebCacheService sets.
 */
package com.obterel.yuerbao.hybrid.cache2;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class WebCachePack {

    @SerializedName("version")
    public String version;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("files_map")
    public Map<String,String> filesMap;

    public boolean downloaded = false;

}
