/*
 * Holds download package entries keyed by string in a map that starts empty.
 */
package com.valsaro.android.hbhybrid2.cache;

import com.google.gson.annotations.Expose;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.HashMap;

public class DownLoadUrlModel extends BaseModel {
    @Expose
    public HashMap<String, DownLoadDataModel> mDownPack = new HashMap<>();
}
