/*
 * Builds the question tag search call. The constructor sets only the api method, so tag_id and
 * from_source are present only if their setters are called. setTagId can be chained, while
 * setFromSource has to come last.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumLabelResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ForumLabelResultRequest extends BaseApiRequest<ForumLabelResult> {

    public static ChangeQuickRedirect patchRedirect;

    public ForumLabelResultRequest() {
        setApiMethod("yuerbao.forum.wenda.post.tag.search");
    }

    /**
     * Returns this so that setFromSource can follow it in the same chain.
     */
    public ForumLabelResultRequest setTagId(String tagId) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{tagId}, this, patchRedirect, false, 8102)) {
            return (ForumLabelResultRequest) PatchProxy.accessDispatch(new Object[]{tagId}, this, patchRedirect, false, 8102);
        } else {
            addParam("tag_id", tagId);
            return this;
        }
    }

    /**
     * from_source goes in through addQueryParam, not addParam like tag_id. It returns void, so it
     * has to end a chain.
     */
    public void setFromSource(int fromSource) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{fromSource}, this, patchRedirect, false, 8103)) {
            PatchProxy.accessDispatchVoid(new Object[]{fromSource}, this, patchRedirect, false, 8103);
        } else {
            addQueryParam("from_source", fromSource);
        }
    }
}
