/*
 * Builds the API request for the favorites list, whose response parses into ToolFavorList.
 * setBizType adds a biz_type URL parameter and returns this for chaining.
 */
package com.obterel.yuerbao.tool.tool.favorites.request;

import com.obterel.yuerbao.tool.tool.favorites.model.ToolFavorList;
import com.valsaro.android.frame.BaseApiRequest;

public class ToolFavorRequest extends BaseApiRequest<ToolFavorList> {

    public ToolFavorRequest() {
        setApiMethod("yuerbao.forum.favorite.list");
    }

    public ToolFavorRequest setBizType(int type) {
        mUrlParams.put("biz_type", type);
        return this;
    }
}
