/*
 * Declares only the remote method name; the generic argument fixes the result type as
 * DynamicEmotionTemplateListResult.
 */
package com.obterel.yuerbao.time.emotion.request;

import com.obterel.yuerbao.time.emotion.model.DynamicEmotionTemplateListResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 抖动表情模板列表（预览页和制作页共用）。
 */
public class DynamicEmotionTemplateRequest extends BaseApiRequest<DynamicEmotionTemplateListResult> {

    public DynamicEmotionTemplateRequest() {
        setMethod("yuerbao.time.emotion.template.list");
    }
}
