/*
 * Builds the comment list call for one post and page, with a fixed page size of 10 at api_v 3.
 * filterOwnerOnly can be chained on to narrow the list.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumCommentListData;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ForumCommentListRequest extends BaseApiRequest<ForumCommentListData> {
    public static ChangeQuickRedirect patchRedirect;

    public ForumCommentListRequest(int postId, int page) {
        addParam("post_id", postId);
        addParam("page", page);
        addParam("page_size", 10);
        setApiMethod("yuerbao.forum.post.comment.list");
        addParam("api_v", 3);
    }

    /**
     * Adds owner_only=1 and returns this same request, so it can follow the constructor in one
     * expression.
     */
    public ForumCommentListRequest filterOwnerOnly() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8089)) {
            return (ForumCommentListRequest) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8089);
        } else {
            addParam("owner_only", Integer.valueOf(1));
            return this;
        }
    }
}
