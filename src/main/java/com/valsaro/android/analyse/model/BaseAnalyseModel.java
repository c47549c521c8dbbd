/*
 * Base model that adds a Gson-mapped "nezha" JSON object to the inherited API error fields. It
 * meets IdAnalyse with no identity: all four id methods return null, so a subclass must override
 * them to report an id.
 */
package com.valsaro.android.analyse.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.IdAnalyse;
import com.valsaro.android.net.model.ApiError;

import java.util.HashMap;
import java.util.Map;

public class BaseAnalyseModel extends ApiError implements IdAnalyse {

    @SerializedName("nezha")
    @Expose
    public JsonObject mNeZha;

    @Override
    public String analyseId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return null;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdTrackData() {
        return null;
    }

    @Override
    public JsonObject getNeZha() {
        return mNeZha;
    }

    /**
     * Files this model under the key pagedCache maps it to, creating that key's PagedToStringList
     * on first use. A model missing from pagedCache is skipped. For example, two models both
     * mapped to key 7 end up in one list under 7.
     */
    @Override
    public void fillPagedMap(Map<Object, Object> pagedCache,
                             HashMap<Object, IdAnalyse.PagedToStringList> recordPagedMap) {
        Object cid = pagedCache.get(this);
        if (cid != null) {
            if (recordPagedMap.get(cid) == null) {
                recordPagedMap.put(cid, new PagedToStringList());
            }
            recordPagedMap.get(cid).add(this);
        }
    }
}
