/*
 * Shows a paged list of the current user's own posts or the posts they replied to; the router
 * entry requires login. readPostType picks the mode from the router target or an intent extra. The
 * mode sets the title and is passed into every page request. PostAdapter greys out posts with a
 * negative status and makes a row clickable only when it can open a post.
 */
package com.obterel.yuerbao.forum.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.base.ForumBaseListActivity;
import com.obterel.yuerbao.forum.home.model.ForumPostData;
import com.obterel.yuerbao.forum.model.ForumMyPostsReqResult;
import com.obterel.yuerbao.forum.request.ForumMyPostsRequsest;
import com.obterel.yuerbao.forum.util.ViewFinder;
import com.valsaro.android.adapter.BaseListAdapter;
import com.valsaro.android.analyse.annotation.PageAnalyse;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.viewstrategy.PagedViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;

import java.util.ArrayList;
import java.util.List;

@Router(bundleName = "Forum", login = true, value = {"bb/forum/my_posts", "bb/forum/my_commented_posts"})
@PageAnalyse(name = "我发布/回复的帖子")
public class ForumMyPostActivity extends ForumBaseListActivity {

    // 0 means posts the user wrote and 1 means posts the user replied to. Any other value from the
    // intent extra gives an empty title.
    private int postType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        readPostType();
        String title = "";
        // Example: a "key_type_posts" extra of 2 matches neither branch, so the title stays "".
        if (postType == 0) {
            title = "我发布的帖子";
        } else if (postType == 1) {
            title = "我回复的帖子";
        }
        setCenterTitle(title);

        loadList();
    }

    /**
     * 读取标记入口，来自router还是其它入口
     **/
    private void readPostType() {

        String target = null;
        // 路由来源
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // The default "" makes a missing router target count as empty, so the plain intent
            // extra is used instead.
            target = extra.getString("router_target", "");
        }
        if (!TextUtils.isEmpty(target)) {
            // Only the exact "bb/forum/my_posts" path gives 0. "bb/forum/my_commented_posts" or
            // any other non-empty target gives 1.
            postType = TextUtils.equals(target, "bb/forum/my_posts") ? 0 : 1;
        } else {
            // Falls back to 0, written posts, when the extra is absent.
            postType = getIntent().getIntExtra("key_type_posts", 0);
        }
    }

    @Override
    protected ViewStrategy createViewStrategy() {

        return new PagedViewStrategy<ForumPostData, ForumMyPostsReqResult>() {
            @Override
            protected BaseListAdapter<ForumPostData> createAdapter() {
                return new PostAdapter(ForumMyPostActivity.this, new ArrayList<ForumPostData>());
            }

            @Override
            protected PageRequest<ForumMyPostsReqResult> createRequest(int page) {
                // Every page request carries the same post type, so all pages come from one list.
                ForumMyPostsRequsest request = new ForumMyPostsRequsest(postType);
                request.setPage(page);
                return request;
            }
        };
    }

    private class PostAdapter extends BaseListAdapter<ForumPostData> {

        public PostAdapter(Activity context, List<ForumPostData> items) {

            super(context, items);
        }

        @Override
        public int getCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public ForumPostData getItem(int position) {

            return getPost(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                // Inflated without a parent. The ViewFinder lookups below run on both new and
                // recycled rows.
                view = LayoutInflater.from(context).inflate(R.layout.forum_item_my_post_list, null);
            }

            TextView postTitleText = (TextView) ViewFinder.find(view, R.id.tv_post_title);
            TextView groupNameText = (TextView) ViewFinder.find(view, R.id.tv_group_name);
            TextView postTimeText = (TextView) ViewFinder.find(view, R.id.tv_post_time);
            TextView postCommentText = (TextView) ViewFinder.find(view, R.id.tv_comment_count);

            final ForumPostData post = getPost(position);
            // Without a group, the group name is left empty and the row opens nothing.
            final ForumPostData.Group group = post.mGroup;
            if (!TextUtils.isEmpty(post.mSubject)) {
                // A negative status marks a post that cannot be opened. Its title turns grey and,
                // when a description exists, the description is put in front in brackets. Example:
                // description "X" and subject "Y" give "[X]Y".
                if (post.mStatus < 0) {
                    postTitleText.setTextColor(ForumMyPostActivity.this.getResources().getColor(R.color.text_main_99));

                    String subject = post.mSubject;
                    if (!TextUtils.isEmpty(post.mStatusDesc)) {
                        subject = "[" + post.mStatusDesc + "]" + subject;
                    }
                    postTitleText.setText(subject);
                } else {
                    postTitleText.setTextColor(ForumMyPostActivity.this.getResources().getColor(R.color.text_main_33));
                    postTitleText.setText(post.mSubject);
                }
            } else {
                // Cleared explicitly because a recycled row would otherwise keep the previous
                // post's title.
                postTitleText.setText("");
            }
            if (!TextUtils.isEmpty(post.mTimeStatus)) {
                postTimeText.setText(post.mTimeStatus);
            } else {
                postTimeText.setText("");
            }
            // An empty comment count hides the view instead of showing blank text.
            if (!TextUtils.isEmpty(post.mCommentCount)) {
                postCommentText.setVisibility(View.VISIBLE);
                postCommentText.setText(post.mCommentCount);
            } else {
                postCommentText.setVisibility(View.GONE);
            }
            // The group name, click listener and clickable flag are reset before binding, because
            // a recycled row may still carry those from an earlier post.
            groupNameText.setText("");
            view.setOnClickListener(null);
            view.setClickable(false);
            if (group != null) {
                if (!TextUtils.isEmpty(group.mGroupName)) {
                    groupNameText.setText(group.mGroupName);
                }
                if (!TextUtils.isEmpty(post.mPostId)) {
                    // Opening needs a group, a non-empty post id and a status of 0 or more. Any
                    // other combination leaves the row unclickable.
                    if (post.mStatus >= 0) {
                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the post's type along with its id, so the detail screen
                                // is opened for the right kind of post.
                                ForumIntentHelper.openPostDetail(ForumMyPostActivity.this.mContext, post.mType, post.mPostId);
                            }
                        });
                    } else {
                        view.setClickable(false);
                    }
                }
            }
            return view;
        }

        public ForumPostData getPost(int position) {

            return items.get(position);
        }
    }
}
