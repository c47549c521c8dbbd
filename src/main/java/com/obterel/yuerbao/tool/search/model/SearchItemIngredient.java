/*
 * Gson-mapped ingredient hit with image, name, description and a list of fit entries; its string
 * ingredient_id becomes the analytics id.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.List;

public class SearchItemIngredient extends BaseAnalyseModel {
    @SerializedName("ingredient_id")
    public String mIngredientId;

    @SerializedName("img")
    public String mImg;
    @SerializedName("name")
    public String mName;
    @SerializedName("desc")
    public String mDesc;

    @SerializedName("fits")
    public List<Fit> mFits;

    public static class Fit {
        @SerializedName("name")
        public String name;

        /**
         * Suitability value read as a plain int; it is not interpreted anywhere in this class.
         */
        @SerializedName("fit")
        public int fit;
    }

    @Override
    public String analyseId() {
        // Prefixing "" turns a null mIngredientId into the text "null" rather than returning null.
        return "" + mIngredientId;
    }
}
