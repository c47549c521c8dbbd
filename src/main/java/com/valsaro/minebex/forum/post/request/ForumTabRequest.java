/*
 * Builds a paged request for the forum tab list, parsed into ForumHomeHotTabReqResult, and adds no
 * parameters of its own.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeHotTabReqResult;

public class ForumTabRequest extends PageRequest<ForumHomeHotTabReqResult> {

    public ForumTabRequest() {
        setMethod("yuerbao.forum.tab.get");
        setRequestType(Integer.MAX_VALUE);
    }

}
