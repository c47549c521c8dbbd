/*
 * Page model whose list is the "emotion_templates" array read through Gson, giving an empty list
 * rather than null when that field is absent.
 */
package com.obterel.yuerbao.time.emotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class DynamicEmotionTemplateListResult extends PageModel<DynamicEmotionTemplate> {

    @SerializedName("emotion_templates")
    private List<DynamicEmotionTemplate> templates;

    @Override
    public List<DynamicEmotionTemplate> getList() {
        // The empty list is stored in the field, so later calls return that same instance.
        if (templates == null) {
            return templates = new ArrayList<>(0);
        }
        return templates;
    }
}
