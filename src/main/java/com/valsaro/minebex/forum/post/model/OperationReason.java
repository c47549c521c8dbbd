/*
 * A reason entry with an integer id and a text. It is built either by Gson or directly from an id
 * and text, and isCustom flags the reserved custom id.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class OperationReason extends ApiError {

    public static final int TYPE_CUSTOM = 255;//自定义理由

    /**
     * The no-arg constructor lets Gson create instances. The two-arg one builds a reason in code,
     * for example a custom one with id TYPE_CUSTOM.
     */
    public OperationReason() {}

    public OperationReason(int id, String text) {
        this.id = id;
        this.text = text;
    }

    @SerializedName("reason_id")
    public int id;

    @SerializedName("text")
    public String text;

    /**
     * True only when id is 255. Any id coming from reason_id, including the default 0, is treated
     * as a predefined reason.
     */
    public boolean isCustom() {
        return id == TYPE_CUSTOM;
    }
}
