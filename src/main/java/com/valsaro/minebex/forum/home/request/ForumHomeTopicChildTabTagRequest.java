/*
 * Builds the request for posts under one tag, parsed into ForumHomeReqResult. The constructor sets
 * the method, the request type and api_v 2, then routes tagId and originType through their
 * setters, so both pass through the Robust patch check. Each setter returns this for chaining.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 话题标签帖子
 */

public class ForumHomeTopicChildTabTagRequest extends BaseApiRequest<ForumHomeReqResult> {

    public static ChangeQuickRedirect changeQuickRedirect;

    public ForumHomeTopicChildTabTagRequest(String tagId, int originType) {
        setApiMethod("yuerbao.forum.question.tag.post.list");
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 2);
        setTagId(tagId);
        setOriginType(originType);
    }

    /**
     * 帖子标签id
     */
    public ForumHomeTopicChildTabTagRequest setTagId(String tagId) {
        // Robust 热修复补丁分发
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{tagId}, this, changeQuickRedirect, false, 7689)) {
            return (ForumHomeTopicChildTabTagRequest) PatchProxy.accessDispatch(new Object[]{tagId}, this,
                    changeQuickRedirect, false, 7689);
        }
        addParam("tag_id", tagId);
        return this;
    }

    /**
     * 帖子来源类型
     */
    public ForumHomeTopicChildTabTagRequest setOriginType(int originType) {
        // originType is boxed into an Integer so PatchProxy can receive it in its Object argument
        // array.
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{new Integer(originType)}, this, changeQuickRedirect, false,
                7690)) {
            // On a patched call, the cast requires the patch to return this request type, or a
            // ClassCastException follows; origin_type is then not added here.
            return (ForumHomeTopicChildTabTagRequest) PatchProxy.accessDispatch(new Object[]{new Integer(originType)},
                    this, changeQuickRedirect, false, 7690);
        }
        addParam("origin_type", originType);
        return this;
    }
}
