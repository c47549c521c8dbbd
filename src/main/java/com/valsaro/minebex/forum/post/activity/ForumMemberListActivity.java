/*
 * Shows the members of one forum group, taken from the group_id intent extra, as a paged list with
 * pull-to-refresh. The base frame gets a list strategy from createViewStrategy, which supplies a
 * MemberAdapter for the rows, one ForumGroupMemberRequest per page, and a header with two
 * containers. Only the page-1 request carries the tag that routes its result to onReqSuccess,
 * which fills those header containers with the owner and the second owners. onReqSuccess relies on
 * createHeaderView having assigned both containers before it runs.
 */
package com.valsaro.minebex.forum.post.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.BaseFrameActivity;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumGroupMemberData;
import com.valsaro.minebex.forum.post.model.ForumGroupMemberListReqResult;
import com.valsaro.minebex.forum.post.request.ForumGroupMemberRequest;
import com.valsaro.minebex.forum.widget.ForumGroupMemberView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

@PageName(value = "群组成员列表页")
@Router(bundleName = "Forum", value = "bb/forum/group_member_list")
public class ForumMemberListActivity extends BaseFrameActivity {

    /**
     * When this is set and PatchProxy.isSupport accepts a call, the method hands the call to
     * PatchProxy dispatch instead of running its own body. Each nested class keeps its own field
     * of this name.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * onCreate finishes the page when this is empty, and createRequest puts it into every page
     * request.
     */
    private String groupId;
    /**
     * The two header slots are assigned in createHeaderView and filled only by onReqSuccess. They
     * stay null until the header is inflated.
     */
    private LinearLayout ownerContainer;
    private LinearLayout secondOwnerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 7774)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, patchRedirect, false, 7774);
        } else {
            super.onCreate(savedInstanceState);
            setCenterTitle(R.string.forum_member_list);
            groupId = getIntent().getStringExtra("group_id");
            // A missing or empty extra shows an error toast and finishes the page. The return
            // skips initViews, so nothing is set up for an activity that is closing.
            if (TextUtils.isEmpty(groupId)) {
                ToastUtils.showToast(R.string.forum_error_data);
                finish();
                return;
            }
            initViews();
        }
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected com.valsaro.android.frame.viewstrategy.ViewStrategy createViewStrategy() {
        // The base frame calls each hook of this anonymous strategy: the adapter and layout
        // manager for the list, createRequest once per page, and createHeaderView for the owner
        // header.
        return patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 7775) ? (com.valsaro.android.frame.viewstrategy.ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 7775) : new ListViewStrategy<ForumGroupMemberData, ForumGroupMemberListReqResult>() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            protected BaseListAdapter<ForumGroupMemberData> createAdapter() {
                return patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 7767) ? (BaseListAdapter<ForumGroupMemberData>) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 7767) : new MemberAdapter(ForumMemberListActivity.this, new ArrayList<ForumGroupMemberData>());
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                return patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 7768) ? (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 7768) : new LinearLayoutManager(ForumMemberListActivity.this.mContext);
            }

            @Override
            protected BaseApiRequest<ForumGroupMemberListReqResult> createRequest(int page) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{page}, this, patchRedirect, false, 7769)) {
                    return (BaseApiRequest<ForumGroupMemberListReqResult>) PatchProxy.accessDispatch(new Object[]{page}, this, patchRedirect, false, 7769);
                } else {
                    ForumGroupMemberRequest request = new ForumGroupMemberRequest(groupId);
                    // the first page is tagged so that onReqSuccess fills the owner header
                    if (page == 1) {
                        request.setRequestTag("forum_member_list_first");
                    }
                    // Page numbers come from the strategy. Later pages carry no tag, so they do
                    // not match the tag onReqSuccess is registered for.
                    request.setPage(page);
                    return request;
                }
            }

            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, parent}, this, patchRedirect, false, 7770)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, patchRedirect, false, 7770);
                } else {
                    // The view is inflated with attachToRoot false, so the strategy decides where
                    // the header goes. Both containers are kept because onReqSuccess fills them
                    // later.
                    View groupHeadView = inflater.inflate(R.layout.forum_layout_group_member_list_head, parent, false);
                    ownerContainer = (LinearLayout) groupHeadView.findViewById(R.id.ll_group_owner_container);
                    secondOwnerContainer = (LinearLayout) groupHeadView.findViewById(R.id.ll_group_second_owner_container);
                    return groupHeadView;
                }
            }
        };
    }

    /**
     * Draws each listed member as one ForumGroupMemberView row. There is a single view type, so
     * every position uses the same holder.
     */
    private class MemberAdapter extends BaseListAdapter<ForumGroupMemberData> {

        public static ChangeQuickRedirect patchRedirect;

        public MemberAdapter(Activity context, List<ForumGroupMemberData> threadList) {
            super(context, threadList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row view is itself the item view, which is what MemberViewHolder casts itemView
            // back to.
            return patchRedirect != null && PatchProxy.isSupport(new Object[]{parent, viewType}, this, patchRedirect, false, 7771) ? (RecyclerView.ViewHolder) PatchProxy.accessDispatch(new Object[]{parent, viewType}, this, patchRedirect, false, 7771) : new MemberViewHolder(new ForumGroupMemberView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[]{holder, position}, this, patchRedirect, false, 7772)) {
                PatchProxy.accessDispatchVoid(new Object[]{holder, position}, this, patchRedirect, false, 7772);
            } else {
                ForumGroupMemberData data = getItem(position);
                MemberViewHolder h = (MemberViewHolder) holder;
                // Every bind resets the line height, data mode 0 and the divider, so a recycled
                // row keeps nothing from its previous member. Header views use mode 1 with no
                // divider for the owner and mode 2 for second owners.
                h.member.setLineHeight(1.0F);
                h.member.setData(data, 0);
                h.member.setDividerVisible(true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 7773) ? ((Integer) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 7773)).intValue() : mData.size();
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {

            ForumGroupMemberView member;

            public MemberViewHolder(View itemView) {
                super(itemView);
                // The cast holds because the body of onCreateViewHolder passes a
                // ForumGroupMemberView.
                member = (ForumGroupMemberView) itemView;
            }
        }
    }

    /**
     * Runs each time a request tagged by createRequest for page 1 succeeds, so the header is
     * rebuilt on every such load.
     */
    @com.valsaro.android.frame.reflect.RequestSuccess(value = "forum_member_list_first")
    public void onReqSuccess(ForumGroupMemberListReqResult result) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 7776)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 7776);
        } else {
            // A null result leaves both header containers as they were.
            if (result == null) {
                return;
            }
            if (result.mOwners != null) {
                // The container is cleared before adding, so a repeated page-1 load does not stack
                // a second owner view under the first.
                ownerContainer.removeAllViews();
                ownerContainer.setVisibility(View.VISIBLE);
                ForumGroupMemberView view = new ForumGroupMemberView(this, result.mOwners, 1);
                view.setDividerVisible(false);
                ownerContainer.addView(view);
            } else {
                ownerContainer.setVisibility(View.GONE);
            }
            // Null and empty lists both hide the section. Otherwise it is rebuilt from scratch:
            // for example, three second owners always give exactly three views, whatever an
            // earlier load added.
            if (result.mSecondOwners != null && !result.mSecondOwners.isEmpty()) {
                secondOwnerContainer.setVisibility(View.VISIBLE);
                secondOwnerContainer.removeAllViews();
                for (ForumGroupMemberData data : result.mSecondOwners) {
                    secondOwnerContainer.addView(new ForumGroupMemberView(this, data, 2));
                }
            } else {
                secondOwnerContainer.setVisibility(View.GONE);
            }
        }
    }
}
