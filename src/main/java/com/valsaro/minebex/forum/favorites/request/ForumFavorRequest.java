/*
 * Request that deletes favorites, built fluently. addStringParam sets the biz_ids parameter,
 * addIntParam sets biz_type, and the reply parses as a plain ApiError.
 */
package com.valsaro.minebex.forum.favorites.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class ForumFavorRequest extends BaseApiRequest<ApiError> {

    public ForumFavorRequest() {
        setMethod("yuerbao.forum.favorite.delete");
        setRequestType(2147483646);
    }

    public ForumFavorRequest addStringParam(String value) {
        addParam("biz_ids", value);
        return this;
    }

    public ForumFavorRequest addIntParam(int value) {
        addParam("biz_type", value);
        return this;
    }

}
