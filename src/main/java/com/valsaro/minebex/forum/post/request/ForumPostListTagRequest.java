/*
 * Builds the post list call for a question tag at api_v 2, with request type Integer.MAX_VALUE.
 * The constructor itself calls both setters, so tag_id and origin_type are always sent, alongside
 * the page number. No page size is set.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumPostListData;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ForumPostListTagRequest extends BaseApiRequest<ForumPostListData> {

    public static ChangeQuickRedirect patchRedirect;

    /**
     * The return values of setTagId and setOriginType are ignored here, since both return this
     * same request.
     */
    public ForumPostListTagRequest(int page, String tagId, int originType) {
        setApiMethod("yuerbao.forum.question.tag.post.list");
        setRequestType(Integer.MAX_VALUE);
        addParam("page", page);
        addParam("api_v", 2);
        setTagId(tagId);
        setOriginType(originType);
    }

    /**
     * Returns this so calls can be chained. The constructor already calls it once with its own
     * tagId argument.
     */
    public ForumPostListTagRequest setTagId(String tagId) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{tagId}, this, patchRedirect, false, 8115)) {
            return (ForumPostListTagRequest) PatchProxy.accessDispatch(new Object[]{tagId}, this, patchRedirect, false, 8115);
        } else {
            addParam("tag_id", tagId);
            return this;
        }
    }

    public ForumPostListTagRequest setOriginType(int originType) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{originType}, this, patchRedirect, false, 8116)) {
            return (ForumPostListTagRequest) PatchProxy.accessDispatch(new Object[]{originType}, this, patchRedirect, false, 8116);
        } else {
            addParam("origin_type", originType);
            return this;
        }
    }
}
