/*
 * Adds or removes a favorite for an item named by a business id and type, picking the endpoint
 * from the favorite flag.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class FavoriteRequest extends BaseApiRequest<ApiError> {

    public FavoriteRequest(boolean favorite, String bizId, int bizType) {
        setRequestType(2147483646);
        if (favorite) {
            setMethod("yuerbao.forum.favorite.add");
        } else {
            setMethod("yuerbao.forum.favorite.delete");
        }
        setBizId(bizId, favorite);
        setBizType(bizType);
    }

    public FavoriteRequest setBizType(int bizType) {
        addParam("biz_type", String.valueOf(bizType));
        return this;
    }

    /**
     * Adding sends the id as "biz_id" and deleting sends it as "biz_ids", so this flag must match
     * the one that chose the method. Example: new FavoriteRequest(false, "abc", 1) calls the
     * delete endpoint with biz_ids=abc and biz_type=1.
     */
    public FavoriteRequest setBizId(String bizId, boolean favorite) {
        if (favorite) {
            addParam("biz_id", bizId);
        } else {
            addParam("biz_ids", bizId);
        }
        return this;
    }
}
