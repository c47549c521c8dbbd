/*
 * Lists visibility permission options, each with a name, an optional description and a check mark.
 * The mark shows only on the option whose permission value equals the type set through
 * setSelectedType. All rows share one layout and one view type. setSelectedType stores the value
 * without a refresh, so the caller must rebind for the mark to move.
 */
package com.obterel.yuerbao.time.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.time.edit.model.MomentVisiblePermissionList;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

/**
 * 可见范围
 */
public class PermissionAdapter extends BaseRecyclerAdapter<MomentVisiblePermissionList.VisiblePermission> {

    /**
     * Stays 0 until setSelectedType is called, so an option whose permission is 0 appears checked
     * at first.
     */
    private int selectedType;

    public PermissionAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_layout_post_moment_set_visible_permission_item, parent, false);
        return new PermissionHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MomentVisiblePermissionList.VisiblePermission item = getItemAt(position);
        PermissionHolder permissionHolder = (PermissionHolder) holder;
        permissionHolder.titleView.setText(item.permissionName);
        // An empty description clears descView.
        if (!TextUtils.isEmpty(item.permissionDesc)) {
            permissionHolder.descView.setText(item.permissionDesc);
        } else {
            permissionHolder.descView.setText("");
        }
        // GONE, unlike the INVISIBLE used by the other adapters here, so an unchecked row does not
        // keep the check icon's space.
        if (selectedType == item.permission) {
            permissionHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            permissionHolder.checkView.setVisibility(View.GONE);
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

    public void setSelectedType(int type) {
        this.selectedType = type;
    }

    class PermissionHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView descView;

        ImageView checkView;

        public PermissionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_permission_title);
            descView = (TextView) itemView.findViewById(R.id.tv_permission_desc);
            checkView = (ImageView) itemView.findViewById(R.id.iv_select_state);
        }
    }
}
