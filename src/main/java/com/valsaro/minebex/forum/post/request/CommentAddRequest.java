/*
 * Posts a new comment with parent_id, an optional post_id and the content, and can attach image
 * URLs. setImages keeps the list so that parseJson can copy it into the parsed ForumCommentResult.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;

import java.util.List;

public class CommentAddRequest extends BaseApiRequest<ForumCommentResult> {

    private List<String> imageUrls;

    public CommentAddRequest(int parent_id, int post_id, String content) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.post.comment.add");
        addParam("parent_id", parent_id);
        // A negative post_id, such as -1, leaves post_id out of the request.
        if (post_id >= 0)
            addParam("post_id", post_id);
        addParam("content", content);
    }

    public CommentAddRequest setImages(List<String> imgs) {
        imageUrls = imgs;
        // An empty list sends no imgs parameter, but the list is still stored for parseJson; a
        // non-empty list goes out as one JSON string.
        if (!CollectionUtils.isEmpty(imgs))
            addParam("imgs", GsonUtils.toJson(imgs));
        return this;
    }

    @Override
    public ForumCommentResult parseJson(String json) {
        ForumCommentResult base = super.parseJson(json);
        // mImages gets whatever setImages last stored, or null if setImages was never called.
        base.mImages = imageUrls;
        return base;
    }
}
