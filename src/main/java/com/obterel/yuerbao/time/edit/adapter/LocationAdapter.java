/*
 * Shows location choices where each LocationInfo's level is also its view type: levels -2, -3 and
 * -4 use the custom-location layout and all other levels use the plain one. Selection is stored as
 * a name plus a type through setSelectedLocation. Plain rows are marked only when both address and
 * level match. Custom rows match on level alone and are also recoloured. setCustomName supplies
 * text that the -4 row shows with its title and also writes into that item's address during
 * binding.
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

import com.obterel.yuerbao.time.edit.model.LocationInfo;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;

public class LocationAdapter extends LoadMoreRecyclerAdapter<LocationInfo> {

    /**
     * Compared with the address of plain rows, not with their title.
     */
    private String selectedName;

    /**
     * Compared with LocationInfo.level for both kinds of row.
     */
    private int selectedType;

    /**
     * Used only by the -4 row; a null or empty value leaves that row showing its plain title.
     */
    private String customName;

    public LocationAdapter(Context context) {
        super(context, null);
    }

    public void setSelectedLocation(String selected, int selectedType) {
        selectedName = selected;
        this.selectedType = selectedType;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // These three values must match the ones tested in bindItemViewHolder, or the holder cast
        // there fails.
        if (viewType == -2 || viewType == -3 || viewType == -4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_layout_moment_loc_item2, parent, false);
            return new CustomLocationHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_layout_moment_loc_item, parent, false);
            return new LocationHolder(view);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocationInfo locationInfo = items.get(position);
        if (holder.getItemViewType() == -2 || holder.getItemViewType() == -3 || holder.getItemViewType() == -4) {
            CustomLocationHolder locationHolder = (CustomLocationHolder) holder;
            if (holder.getItemViewType() == -4 && !TextUtils.isEmpty(customName)) {
                // The title is formatted with the custom name through loc_custom_name, and the
                // custom name is also stored into the item's address, so binding changes the
                // model.
                locationHolder.nameView.setText(context.getString(R.string.loc_custom_name, locationInfo.title, customName));
                locationInfo.address = customName;
            } else {
                locationHolder.nameView.setText(locationInfo.title);
            }
            if (!TextUtils.isEmpty(locationInfo.address)) {
                locationHolder.addressView.setText(locationInfo.address);
                locationHolder.addressView.setVisibility(View.VISIBLE);
            } else {
                locationHolder.addressView.setVisibility(View.GONE);
            }
            // The -4 row hides its address line even when it was just filled, since the custom
            // name already appears in the title.
            if (holder.getItemViewType() == -4) {
                locationHolder.addressView.setVisibility(View.GONE);
            }
            // Text colours are set in both branches so a recycled holder does not keep the
            // highlight colour.
            if (locationInfo.level == selectedType) {
                locationHolder.stateView.setVisibility(View.VISIBLE);
                locationHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_ff4965));
                locationHolder.addressView.setTextColor(context.getResources().getColor(R.color.color_ff4965));
            } else {
                locationHolder.stateView.setVisibility(View.INVISIBLE);
                locationHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_33));
                locationHolder.addressView.setTextColor(context.getResources().getColor(R.color.text_main_33));
            }
        } else {
            LocationHolder locationHolder = (LocationHolder) holder;
            // Plain rows show the address as the main line and the subtitle as the second line,
            // which is hidden when empty.
            locationHolder.nameView.setText(locationInfo.address);
            if (TextUtils.isEmpty(locationInfo.subtitle)) {
                locationHolder.addressView.setVisibility(View.GONE);
            } else {
                locationHolder.addressView.setText(locationInfo.subtitle);
                locationHolder.addressView.setVisibility(View.VISIBLE);
            }

            locationHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_33));
            locationHolder.addressView.setTextColor(context.getResources().getColor(R.color.text_main_66));
            // TextUtils.equals treats two nulls as equal, so a null selectedName matches an item
            // with a null address at the selected level.
            if (TextUtils.equals(selectedName, locationInfo.address) && locationInfo.level == selectedType) {
                locationHolder.stateView.setVisibility(View.VISIBLE);
            } else {
                locationHolder.stateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // The level is returned directly as the view type, so negative values are valid types
        // here.
        return items.get(position).level;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class LocationHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView addressView;

        ImageView stateView;

        public LocationHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_loc_name);
            addressView = (TextView) itemView.findViewById(R.id.tv_loc_add);
            stateView = (ImageView) itemView.findViewById(R.id.iv_loc_state);
        }
    }

    class CustomLocationHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView addressView;

        ImageView stateView;

        public CustomLocationHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_loc_name);
            addressView = (TextView) itemView.findViewById(R.id.tv_loc_add);
            stateView = (ImageView) itemView.findViewById(R.id.iv_loc_state);
        }
    }
}
