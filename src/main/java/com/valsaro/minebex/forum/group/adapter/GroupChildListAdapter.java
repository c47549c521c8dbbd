/*
 * Shows one category's groups as rows with an avatar, a name, post and member counts, and a join
 * button, and handles taps on them. Tapping a row logs an analytics event and opens
 * ForumPostListActivity with the group id. Tapping the button of a group not yet joined checks
 * login and, if the hosting activity is a ForumAllGroupActivity, asks it to join that group. The
 * adapter itself never changes the button after that request; the button shows the item's mJoined
 * value at each bind.
 */
package com.valsaro.minebex.forum.group.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.activity.ForumAllGroupActivity;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.post.model.ForumGroupData;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChildListAdapter extends BaseRecyclerAdapter<ForumGroupData> {

    public GroupChildListAdapter(Activity context, List<ForumGroupData> datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the row take its layout params from the parent
        // while leaving the RecyclerView to add the view itself.
        return new GroupViewHolder(LayoutInflater.from(context).inflate
                (R.layout.forum_item_all_group_child_list, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumGroupData data = getItemAt(position);
        GroupViewHolder gh = (GroupViewHolder) holder;
        // Rows whose item is null get no binding and no click listener from this method.
        if (data != null) {
            ImageLoader.with(context).applyAvatarStyle().load(data.mGroupAvatar).into(gh.avatarView);
            if (!TextUtils.isEmpty(data.mGroupName)) {
                gh.nameView.setText(data.mGroupName);
            }
            // Counts arrive as strings and are placed into formatted strings. An empty count clears
            // the recycled view's previous text.
            if (!TextUtils.isEmpty(data.mPostCount)) {
                gh.postCountView.setText(context.getString(R.string.forum_post_count_blank_delimiter, data.mPostCount));
            } else {
                gh.postCountView.setText("");
            }
            if (!TextUtils.isEmpty(data.mMemberCount)) {
                gh.memberCountView.setText(context.getString(R.string.forum_member_count_blank_delimiter, data.mMemberCount));
            } else {
                gh.memberCountView.setText("");
            }

            // The join button is set up before the row listener, so a tap on the clickable button
            // is handled by the button and not by the row.
            bindJoinButton(gh.joinView, data.mGroupId, data.mJoined);
            // A new listener is set on every bind because holders are recycled; it captures this
            // bind's data and position.
            gh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("groupId", data.mGroupId);
                    params.put("groupName", data.mGroupName);
                    params.put("join_button", data.mJoined);
                    // This is the adapter position at bind time, captured by the listener.
                    params.put("position", position);
                    AnalyseManager.getInstance().onEventWithPage(context,
                            "群组点击", params);

                    Intent intent = new Intent(context, ForumPostListActivity.class);
                    // The post list screen receives the group id as a string under the key
                    // "group_id".
                    intent.putExtra("group_id", data.mGroupId);
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    // joined: 0 = can join, 1 = already joined
    private void bindJoinButton(TextView joinView, final String groupId, int joined) {
        // Values other than 0 and 1 leave the view as the recycled row last had it.
        switch (joined) {
            case 0: {
                joinView.setText("加入");
                joinView.setTextColor(context.getResources().getColor(R.color.forum_favor_red));
                joinView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.shequ_ic_qz_jr), null, null);
                joinView.setClickable(true);
                joinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The join request runs only after a successful login check and only when
                        // the host is a ForumAllGroupActivity; the analytics event below is logged
                        // either way.
                        if (ForumNavigator.checkLogin(context)) {
                            if (context instanceof ForumAllGroupActivity) {
                                ((ForumAllGroupActivity) context).joinGroup(groupId);
                            }
                        }
                        // 添加点击埋点
                        Map<String, Object> params = new HashMap<>();
                        params.put("join_button", true);
                        params.put("group_id", groupId);
                        AnalyseManager.getInstance().onEventWithPage(context, "全部群组_我的_加入", params);
                    }
                });
            }
            break;
            case 1: {
                joinView.setText("已加入");
                joinView.setTextColor(context.getResources().getColor(R.color.text_main_99));
                joinView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.shequ_ic_qz_yjr), null, null);
                // Making the view unclickable stops taps from reaching a listener left on this
                // recycled view by an earlier bind with joined 0.
                joinView.setClickable(false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Looks up the child views once per inflated row, so each bind reuses them without searching
     * again.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView postCountView;
        TextView memberCountView;
        TextView joinView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_group_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            postCountView = (TextView) itemView.findViewById(R.id.tv_post_count);
            memberCountView = (TextView) itemView.findViewById(R.id.tv_meb_count);
            joinView = (TextView) itemView.findViewById(R.id.tv_joinGroup);
        }
    }

}
