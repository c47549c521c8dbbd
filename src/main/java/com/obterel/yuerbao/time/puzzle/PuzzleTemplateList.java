/*
 * Response model that adds the "templates" array to the ApiError base.
 */
package com.obterel.yuerbao.time.puzzle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class PuzzleTemplateList extends ApiError {
    @Expose
    @SerializedName("templates")
    List<PuzzleTemplate> mPuzzleTemplates;
}
