/*
 * Holds the recipe configuration response, parsed by Gson from a "config" object into lists of
 * duration and age options, each an id with display text.
 */
package com.obterel.yuerbao.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

/**
 * 食谱配置请求结果
 */
public class ForumRecipeConfigGetResult extends BaseModel {

    /**
     * Copies the inherited success and message values into the public fields as they stand when
     * the object is created.
     */
    public ForumRecipeConfigGetResult() {
        mSuccess = success;
        mMessage = message;
    }

    @SerializedName("config")
    public RecipeConfig mConfig;
    public boolean mSuccess;
    public String mMessage;

    public static class RecipeConfig {

        @SerializedName("times")
        public List<TimeOption> times;//可选时长
        @SerializedName("ages")
        public List<AgeOption> ages;//可选年龄


        public static class TimeOption {
            @SerializedName("time_id")
            public int timeId;//时长id
            @SerializedName("text")
            public String text;//时长

            /**
             * Returns the display text alone, so an option shows as its label wherever it is
             * turned into a string.
             */
            @Override
            public String toString() {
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
                return text;
            }
        }
    }
}
