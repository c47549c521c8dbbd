package com.obterel.yuerbao.tool.home.request;

import com.obterel.yuerbao.tool.home.model.ToolHomeResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Fetches the tool home page, parsed into ToolHomeResult.
 */
public class ToolHomeRequest extends BaseApiRequest<ToolHomeResult> {
    public ToolHomeRequest(int ageType, long timeId) {
        this.setApiMethod("yuerbao.tool.homepage.get");
        // The tool home passes the baby's gender (3 while expecting) and birthday, sent under the
        // names yuerbao.user.update gives them.
        addParam("baby_gender", ageType);
        addParam("baby_birthday", timeId);
    }
}
