/*
 * Gson model that wraps the single emotion template object of a response.
 */
package com.obterel.yuerbao.time.dynamic.emotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class DynamicEmotionTemplateResult extends BaseModel {

    @SerializedName("emotion_template")
    public EmotionTemplate mTemplateDetails;
}
