package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumGroupMemberListReqResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ForumGroupMemberRequest extends BaseApiRequest<ForumGroupMemberListReqResult> {

    public static ChangeQuickRedirect patchRedirect;

    /**
     * Parameters go in the url. The page size of 20 goes through the setPageSize method
     * below, so it is sent as "page_size".
     */
    public ForumGroupMemberRequest(String groupId) {
        setApiMethod("yuerbao.forum.group.member.list");
        addParam("group_id", groupId);
        setRequestType(Integer.MAX_VALUE);
        setPageSize(20);
    }

    /**
     * The page number is sent as the "page" param. ForumMemberListActivity calls
     * this for every page.
     */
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
    public void setPageSize(int pageSize) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{pageSize}, this, patchRedirect, false, 8094)) {
            PatchProxy.accessDispatchVoid(new Object[]{pageSize}, this, patchRedirect, false, 8094);
        } else {
            addParam("page_size", pageSize);
        }
    }
}
