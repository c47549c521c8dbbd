/*
 * Gson-mapped poll definition with a subject, a list of text options and a single-or-multiple
 * selection mode. All fields are @Expose, so they survive an expose-only Gson.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class Poll extends ApiError {

    @Expose
    @SerializedName("options")
    public List<Option> optionList;

    /**
     * Static nested option that holds only its text, read from the JSON key option.
     */
    public static class Option extends ApiError {
        @Expose
        @SerializedName("option")
        public String text;
    }

    /**
     * Compare with SINGLE_SELECT (0) or MUTIPLE_SELECT (1). A missing key leaves 0, which means
     * single selection.
     */
    @Expose
    @SerializedName("multiple")
    public int mMultiple;

    @Expose
    @SerializedName("subject")
    public String mTitle;

    public static final int SINGLE_SELECT = 0;
    public static final int MUTIPLE_SELECT = 1;
}
