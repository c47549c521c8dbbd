package com.valsaro.android.analyse;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A data item that identifies itself to the analytics: its id (and the name the id is sent under), its
 * recommendation id, its tracking data and its "nezha" automation data.
 */
public interface IdAnalyse {

    String analyseId();

    String analyseIdName();

    String analyseRecomId();

    String analyseIdTrackData();

    JsonObject getNeZha();

    /**
     * Adds this item to the list of recordPagedMap under the key that pagedCache holds for it.
     */
    void fillPagedMap(Map<Object, Object> pagedCache, HashMap<Object, PagedToStringList> recordPagedMap);

    /**
     * Items collected under one key; toString gives their ids, comma separated ("a,b").
     */
    class PagedToStringList extends ArrayList<IdAnalyse> {
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (IdAnalyse item : this) {
                String id = item.analyseId();
                if (id != null) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(id);
                }
            }
            return sb.toString();
        }
    }
}
