/*
 * Builds the call for the wiki comment list, decoded as ForumPostExpResult, with page size
 * Integer.MAX_VALUE. setType adds biz_type through addParam before sending.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostExpResult;

public class ForumPostExpRequest extends PageRequest<ForumPostExpResult>{

    public ForumPostExpRequest() {
        setMethod("yuerbao.user.wiki.comment.list");
        setPageSize(Integer.MAX_VALUE);
    }

    public void setType(int type){
        addParam("biz_type",type);
    }
}
