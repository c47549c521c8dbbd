/*
 * Builds a call to the forum favorite list API, decoded into ToolFavorList. setBizType adds an
 * optional biz_type filter and returns this for chaining.
 */
package com.obterel.yuerbao.tool.favorites.request;

import com.obterel.yuerbao.tool.favorites.model.ToolFavorList;
import com.valsaro.android.net.BaseApiRequest;

public class ToolFavorRequest extends BaseApiRequest<ToolFavorList> {

    public ToolFavorRequest() {
        setApiMethod("yuerbao.forum.favorite.list");
    }

    public ToolFavorRequest setBizType(int bizType) {
        addQueryParam("biz_type", bizType);
        return this;
    }
}
