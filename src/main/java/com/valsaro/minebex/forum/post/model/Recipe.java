/*
 * Gson-mapped recipe details with an ingredients string plus age and time objects. Each object
 * pairs a display text with an integer id.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class Recipe extends ApiError{

    @SerializedName("ingredients")
    public String mIngredient;

    @SerializedName("age")
    public AgeFit mAgeFit;

    @SerializedName("time")
    public TimeCost mTimeCost;

    /**
     * Age and time objects keep the label and the id together, so the id is available while the
     * label is shown.
     */
    public static class AgeFit {
        @SerializedName("text")
        public String text;

        @SerializedName("age_id")
        public int ageId;

        /**
         * Returns the label, so string conversion or a default adapter displays the text directly.
         * It gives null if text was absent.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    public static class TimeCost {
        @SerializedName("text")
        public String text;

        @SerializedName("time_id")
        public int timeId;

        @Override
        public String toString() {
            return text;
        }
    }
}
