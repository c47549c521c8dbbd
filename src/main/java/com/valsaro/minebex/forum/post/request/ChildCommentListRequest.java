/*
 * Builds a paged request for the child replies under one comment, identified by floor and
 * comment_id, with the page size fixed at 20.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumChildCommentListData;

/**
 * 获取子回复列表
 */
public class ChildCommentListRequest extends PageRequest<ForumChildCommentListData> {

    public ChildCommentListRequest(String floor, int comment_id) {
        addQueryParam("floor", floor);
        addQueryParam("comment_id", comment_id);
        addQueryParam("page_size", 20);
        setMethod("yuerbao.forum.post.comment.children.list");

    }
}
