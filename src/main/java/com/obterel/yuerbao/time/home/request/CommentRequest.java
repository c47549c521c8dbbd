/*
 * Builds a comment add or delete call. The constructor picks the method, and chaining setters add
 * the moment, comment, parent and text parameters the caller needs.
 */
package com.obterel.yuerbao.time.home.request;

import com.obterel.yuerbao.time.home.model.SendCommentResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 时光轴评论
 *
 */
public class CommentRequest extends BaseApiRequest<SendCommentResult> {

    /**
     *
     * @param type 评论或者删除评论 1-评论，2-删除
     */
    public CommentRequest(int type){
        // Any type other than 1 or 2 leaves the method unset here.
        if(type == 1){
            setMethod("yuerbao.time.comment.add");
        } else if(type == 2){
            setMethod("yuerbao.time.comment.delete");
        }
        setRequestType(2147483646);
    }

    /**
     * Each setter returns this, so calls can be chained.
     */
    public CommentRequest setMomentId(String momentId){
        addParam("moment_id", momentId);
        return this;
    }

    public CommentRequest setCommentId(long commentId){
        addParam("comment_id",commentId);
        return this;
    }

    public CommentRequest setContent(String content){
        addParam("content",content);
        return this;
    }
	
	public CommentRequest setParentId(long parentId){
		addParam("parent_id",parentId);
		return this;
	}

}
