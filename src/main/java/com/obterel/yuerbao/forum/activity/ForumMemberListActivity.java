/*
 * Lists the members of one group page by page, with a header that holds the group owners and
 * second owners. PagedViewStrategy asks createRequest for each page. Only the page-1 request
 * carries the "forum_member_list_first" tag, so the @ReqSuccess handler with that tag refills the
 * header once per first-page load, while every page feeds rows to MemberAdapter. The header
 * containers are assigned in createHeaderView, and the handler writes into them.
 */
package com.obterel.yuerbao.forum.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.base.ForumBaseListActivity;
import com.obterel.yuerbao.forum.base.ForumBasePageRequest;
import com.obterel.yuerbao.forum.model.ForumGroupMemberData;
import com.obterel.yuerbao.forum.model.ForumGroupMemberListReqResult;
import com.obterel.yuerbao.forum.request.ForumGroupMemberRequest;
import com.obterel.yuerbao.forum.views.GroupMemberView;
import com.valsaro.android.adapter.BaseListAdapter;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.annotation.ReqSuccess;
import com.valsaro.android.frame.viewstrategy.PagedViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@Router(bundleName = "Forum", value = {"bb/forum/group_member_list"})
public class ForumMemberListActivity extends ForumBaseListActivity {

    private String groupId;

    private LinearLayout ownerContainer;
    private LinearLayout secondOwnerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setCenterTitle("成员列表");
        // The id must be non-empty. The early return keeps loadList from running with a missing id
        // after finish.
        groupId = getIntent().getStringExtra("group_id");
        if (TextUtils.isEmpty(groupId)) {
            ToastUtils.show("数据异常");
            finish();
            return;
        }
        loadList();
    }

    @Override
    protected ViewStrategy createViewStrategy() {

        return new PagedViewStrategy<ForumGroupMemberData, ForumGroupMemberListReqResult>() {

            @Override
            protected BaseListAdapter<ForumGroupMemberData> createAdapter() {

                return new MemberAdapter(ForumMemberListActivity.this, new ArrayList<ForumGroupMemberData>());
            }

            @Override
            protected PageRequest createRequest(int page) {

                return buildRequest(page);
            }

            // Example: page 1 gets the tag and reaches onReqSuccess, while page 2 is requested
            // untagged and only fills list rows.
            protected ForumBasePageRequest<ForumGroupMemberListReqResult> buildRequest(int page) {

                ForumGroupMemberRequest request = new ForumGroupMemberRequest(groupId);
                if (page == 1) {
                    request.setTag("forum_member_list_first");
                }
                request.setPage(page);
                return request;
            }

            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup container) {

                // Inflated against the container without attaching it. The two container fields
                // are assigned only here, and onReqSuccess writes into them.
                View headView = inflater
                        .inflate(R.layout.forum_layout_group_member_list_head, container, false);
                ownerContainer = (LinearLayout) headView.findViewById(R.id.ll_group_owner_container);
                secondOwnerContainer = (LinearLayout) headView.findViewById(R.id.ll_group_second_owner_container);

                return headView;
            }
        };
    }

    // Runs only for tagged first-page results. Both containers are cleared before refilling, so
    // reloading page 1 does not stack duplicate owner views.
    @ReqSuccess(tag = "forum_member_list_first")
    public void onReqSuccess(ForumGroupMemberListReqResult result) {

        if (result != null) {

            // One owner object becomes one kind-1 view without a divider. A null owner hides the
            // container.
            if (result.mOwners != null) {
                ownerContainer.removeAllViews();
                ownerContainer.setVisibility(View.VISIBLE);
                GroupMemberView view = new GroupMemberView(this, result.mOwners, 1);
                view.setShowDivider(false);
                ownerContainer.addView(view);
            } else {
                ownerContainer.setVisibility(View.GONE);
            }

            // Each second owner gets its own kind-2 view. A null or empty list hides the
            // container.
            if (result.mSecondOwners != null && !result.mSecondOwners.isEmpty()) {
                secondOwnerContainer.setVisibility(View.VISIBLE);
                secondOwnerContainer.removeAllViews();

                for (ForumGroupMemberData memberData : result.mSecondOwners) {
                    GroupMemberView view = new GroupMemberView(this, memberData, 2);
                    secondOwnerContainer.addView(view);
                }
            } else {
                secondOwnerContainer.setVisibility(View.GONE);
            }
        }
    }

    // Rows are GroupMemberView instances bound with kind 0.
    private class MemberAdapter extends BaseListAdapter<ForumGroupMemberData> {

        public MemberAdapter(Activity context, List<ForumGroupMemberData> items) {

            super(context, items);
        }

        @Override
        public int getCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public ForumGroupMemberData getItem(int position) {

            return getMember(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row is reused as is, since every row this adapter makes is a
            // GroupMemberView.
            if (view == null) {
                view = new GroupMemberView(ForumMemberListActivity.this);
            }

            ForumGroupMemberData member = getMember(position);
            if (member != null) {
                GroupMemberView groupMemberView = (GroupMemberView) view;
                // Line height, binding and divider are set again on every call, so a reused row
                // shows no settings left from its previous member.
                groupMemberView.setLineHeight(1.0F);
                groupMemberView.bind(member, 0);
                groupMemberView.setShowDivider(true);
            }

            return view;
        }

        public ForumGroupMemberData getMember(int position) {

            return items.get(position);
        }
    }
}
