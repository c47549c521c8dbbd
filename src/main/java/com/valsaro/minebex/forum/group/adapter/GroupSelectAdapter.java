/*
 * Lets the user pick at most one group from a list that mixes group rows with placeholder heading
 * rows. Each item's clientType chooses the row kind: 1 gives a text-only placeholder and any other
 * value gives a group row with a checkbox, avatar and name. The choice is held in selectedId,
 * selectedName and selectedJoined. Tapping a row toggles the choice and then rebinds every row, so
 * each checkbox is recomputed from selectedId and at most one stays checked. Groups that cannot
 * take a post are dimmed, disabled and labelled through a formatted string.
 */
package com.valsaro.minebex.forum.group.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumGroupData;
import com.valsaro.minebex.imageloader.ImageLoader;

public class GroupSelectAdapter extends BaseRecyclerAdapter<ForumGroupData> {

    /**
     * -1 means nothing is chosen; any other value is compared with each row's parsed mGroupId.
     */
    private int selectedId;
    private String selectedName;
    private boolean selectedJoined;

    /**
     * The list starts as null. The caller supplies the initial selected id, while the name and
     * joined flag keep their defaults until a row is tapped.
     */
    public GroupSelectAdapter(Activity context, int selectedId) {
        super(context, null);
        this.selectedId = -1;
        this.selectedName = "无名群组";
        this.selectedJoined = false;
        this.selectedId = selectedId;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public boolean isSelectedJoined() {
        return selectedJoined;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // view type 1 is a client-side placeholder row
        if (viewType == 1) {
            return new PlaceholderViewHolder(inflater.inflate(R.layout
                    .forum_item_post_group_simple_txt, parent, false));
        }

        return new GroupSelectViewHolder(inflater.inflate(R.layout.forum_item_post_select_group, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForumGroupData data = getItemAt(position);
        // The holder's view type comes from getViewType, so a holder of type 1 is always a
        // PlaceholderViewHolder.
        if (holder.getItemViewType() == 1) {
            PlaceholderViewHolder vh = (PlaceholderViewHolder) holder;

            if (!TextUtils.isEmpty(data.mPlaceHoldName)) {
                vh.titleView.setText(data.mPlaceHoldName);
            }
        } else {
            final GroupSelectViewHolder vh = (GroupSelectViewHolder) holder;
            // A disabled view does not call its click listener, so a group that cannot take a post
            // cannot be chosen.
            vh.itemView.setEnabled(data.isCanPublishPost());
            String name;
            if (!data.isCanPublishPost()) {
                name = context.getString(R.string.only_help_post_selectable, data.mGroupName);
                vh.itemView.setAlpha(0.5f);
            } else {
                name = data.mGroupName;
                vh.itemView.setAlpha(1.0f);
            }

            vh.nameView.setText(name);
            ImageLoader.with(context).load(data.mGroupAvatar).applySelectAvatarStyle().into(vh.avatarView);
            final int groupId = AndroidUtils.parseInt(data.mGroupId);
            // For example, with selectedId 12 only the row whose mGroupId parses to 12 is checked.
            // Every other row is unchecked on this bind.
            vh.checkBox.setChecked(groupId == selectedId);
            vh.itemView.setOnClickListener(view -> {
                // Tapping the checked row clears the choice. Tapping any other row makes it the
                // choice.
                if (vh.checkBox.isChecked()) {
                    selectedId = -1;
                    selectedName = "无名群组";
                    vh.checkBox.setChecked(false);
                } else {
                    selectedId = groupId;
                    selectedName = data.mGroupName;
                    // selectedJoined is written only when a row is chosen, not when the choice is
                    // cleared.
                    selectedJoined = data.mJoined == ForumGroupData.GROUP_JOINED;
                    vh.checkBox.setChecked(true);
                }
                // The full rebind unchecks the previously chosen row, which the direct setChecked
                // call above does not touch.
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getViewType(int position) {
        ForumGroupData data = items.get(position);
        return data.clientType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class GroupSelectViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        ImageView avatarView;

        TextView nameView;

        public GroupSelectViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check_group);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_group_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_simple_txt);
        }
    }
}
