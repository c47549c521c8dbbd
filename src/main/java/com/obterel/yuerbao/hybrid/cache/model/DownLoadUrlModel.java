/*
 * Gson model mapping keys to package entries.
 */
package com.obterel.yuerbao.hybrid.cache.model;

import com.google.gson.annotations.Expose;
import com.valsaro.android.net.model.BaseModel;

import java.util.HashMap;

public class DownLoadUrlModel extends BaseModel {
    /*下载资源包列表*/
    @Expose
    public HashMap<String,DownLoadDataModel> mDownPack = new HashMap<>();

}
