/*
 * Builds one member row entirely in code. An outer vertical layout holds a horizontal row (avatar,
 * nick, role) and a one-pixel divider, and a click anywhere on the view opens the member's home
 * page through ForumNavigator.
 */
package com.valsaro.minebex.forum.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumGroupMemberData;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * One manager of a group: avatar, nick and role (type 1 the owner, 2 a second owner), with a
 * divider under it. A tap opens the member's home page.
 */
public class GroupMemberView extends LinearLayout {

    private View divider;

    public GroupMemberView(Context context, final ForumGroupMemberData member, int type) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The same 12dp also serves as the gap on both sides of the nick.
        int padding = AndroidUtils.dp2px(12);
        row.setPadding(padding, padding, padding, padding);

        ImageView avatarView = new ImageView(context);
        int avatarSize = AndroidUtils.dp2px(40);
        row.addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        // The circular avatar shows the default avatar drawable while it loads.
        ImageLoader.with(context).load(member.mAvatar).circle().placeholder(R.drawable.shequ_img_avatar).into(avatarView);

        TextView nickView = new TextView(context);
        nickView.setText(member.mNick);
        nickView.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 lets the nick take all the space that is left, which pushes the
        // role to the row's right end.
        row.addView(nickView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView roleView = new TextView(context);
        // Any type other than 1 is shown as a second owner.
        roleView.setText(type == 1 ? R.string.forum_group_owner : R.string.forum_group_second_owner);
        row.addView(roleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundResource(R.color.color_e4e4e4);
        // Height 1 is in pixels, not dp.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(getContext(), member.mUid);
            }
        });
    }

    public void setDividerVisible(boolean visible) {
        // GONE also removes the divider's pixel from the layout.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }
}
