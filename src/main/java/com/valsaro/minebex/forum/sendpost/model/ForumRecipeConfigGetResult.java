/*
 * Response model for recipe configuration, in which Gson fills one config object holding two
 * option lists, ages and times. Each option pairs an integer id with display text.
 */
package com.valsaro.minebex.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumRecipeConfigGetResult extends ApiError {

    @SerializedName("config")
    public RecipeConfig mConfig;

    public static class RecipeConfig {

        @SerializedName("ages")
        public List<AgeOption> ages;
        @SerializedName("times")
        public List<TimeOption> times;

        public static class TimeOption {
            @SerializedName("time_id")
            public int timeId;
            @SerializedName("text")
            public String text;

            @Override
            public String toString() {
                // Returning only the label means anything that shows objects through toString,
                // such as an Android ArrayAdapter, displays the text rather than the id; a missing
                // text yields null.
                return text;
            }
        }

        public static class AgeOption {
            @SerializedName("age_id")
            public int ageId;
            @SerializedName("text")
            public String text;

            @Override
            public String toString() {
                // Same rule as for time options: the label is shown, while ageId is kept as the
                // option's value.
                return text;
            }
        }
    }

}
