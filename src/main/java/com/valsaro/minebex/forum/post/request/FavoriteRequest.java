/*
 * Adds or removes a favorite for an item of a given biz_type. The boolean picks both the method
 * and the parameter key, and the int constructor maps 1 to add and any other value to remove.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class FavoriteRequest extends BaseApiRequest<ApiError> {
    public FavoriteRequest(boolean hasCollected, int post_id, int biz_type) {
        setRequestType(2147483646);
        setFavorite(post_id, hasCollected);
        setBizType(biz_type);
    }

    /**
     * @param isCollect 1"收藏",其他"取消收藏"
     */
    public FavoriteRequest(int isCollect, int post_id, int biz_type) {
        this(isCollect == 1, post_id, biz_type);
    }

    public FavoriteRequest setFavorite(int id, boolean hasCollected) {
        // Adding sends the id as biz_id, while removing sends it as biz_ids to match the delete
        // method.
        if (hasCollected) {
            addParam("biz_id", id);
            setMethod("minebex.forum.favorite.add");
        } else {
            addParam("biz_ids", id);
            setMethod("minebex.forum.favorite.delete");
        }
        return this;
    }

    public FavoriteRequest setBizType(int biz_type) {
        addParam("biz_type", biz_type);
        return this;
    }
}
