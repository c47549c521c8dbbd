/*
 * Builds a paged tag search. setTagId adds a query parameter and chains, while setFromSource goes
 * through addParam and returns nothing, so it cannot be chained.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.post.model.ForumLabelResult;

public class TagSearchRequest extends PageRequest<ForumLabelResult> {
    public TagSearchRequest() {
        setMethod("yuerbao.forum.wenda.post.tag.search");
    }

    public TagSearchRequest setTagId(String tagId) {
        addQueryParam("tag_id", tagId);
        return this;
    }

    public void setFromSource(int from_source) {
        addParam("from_source", from_source);
    }

}
