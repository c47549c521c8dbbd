/*
 * Per-music click tally that Gson writes as resource_id and cnt; identity is the resource id
 * alone, which is what lets a list lookup find an existing tally.
 */
package com.valsaro.android.cameraview.music.model;

import com.google.gson.annotations.SerializedName;

public class MusicUseCount {

    @SerializedName("resource_id")
    public int resourceId;

    @SerializedName("cnt")
    public int count;

    public MusicUseCount(int resourceId, int count) {
        this.resourceId = resourceId;
        this.count = count;
    }

    /**
     * The count is ignored, so (7, 1) equals (7, 5) and indexOf with a fresh probe finds the
     * stored record.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MusicUseCount musicUseCount = (MusicUseCount) obj;
        return resourceId == musicUseCount.resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
