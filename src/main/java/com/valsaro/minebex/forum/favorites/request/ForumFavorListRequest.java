/*
 * Paged request for the favorites list of one business type. The type is sent as the biz_type
 * query parameter next to an api_v of 1, and each response parses into ForumFavorList.
 */
package com.valsaro.minebex.forum.favorites.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.favorites.model.ForumFavorList;

/**
 * 收藏列表
 */
public class ForumFavorListRequest extends PageRequest<ForumFavorList> {

    public ForumFavorListRequest(int type) {
        setMethod("yuerbao.forum.favorite.list");
        setRequestType(Integer.MAX_VALUE);
        addQueryParam("api_v", 1);
        addQueryParam("biz_type", type);
    }

}
