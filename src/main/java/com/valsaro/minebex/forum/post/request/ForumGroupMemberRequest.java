package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumGroupMemberListReqResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ForumGroupMemberRequest extends BaseApiRequest<ForumGroupMemberListReqResult> {

    public static ChangeQuickRedirect patchRedirect;

    /**
     * Uses the largest int priority. The page size of 20 goes through the setPageSize override
     * below, so it is sent as "page_size".
     */
    public ForumGroupMemberRequest(String groupId) {
        setApiMethod("yuerbao.forum.group.member.list");
        addParam("group_id", groupId);
        setPriority(Integer.MAX_VALUE);
        setPageSize(20);
    }

    /**
     * Overridden so the page number is sent as the "page" param. ForumMemberListActivity calls
     * this for every page.
     */
    @Override
    public void setPage(int page) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{page}, this, patchRedirect, false, 8093)) {
            PatchProxy.accessDispatchVoid(new Object[]{page}, this, patchRedirect, false, 8093);
        } else {
            addParam("page", page);
        }
    }

    /**
     * Writes "page_size" as a plain param, and the constructor relies on this to send 20.
     */
    @Override
    public void setPageSize(int pageSize) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{pageSize}, this, patchRedirect, false, 8094)) {
            PatchProxy.accessDispatchVoid(new Object[]{pageSize}, this, patchRedirect, false, 8094);
        } else {
            addParam("page_size", pageSize);
        }
    }
}
