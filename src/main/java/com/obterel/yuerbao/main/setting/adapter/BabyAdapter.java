/*
 * Binds a list of Baby items to RecyclerView rows, with one view type for all rows. Each row shows
 * avatar, name, date, moment count, at most one flag icon and a push checkbox that mirrors the
 * baby's "can_receive_dongtai_push" flag. When the user toggles the checkbox, the new state and
 * the baby's id go to the listener set through setOnPushCheckedListener. With no listener set, a
 * toggle only changes the checkbox.
 */
package com.obterel.yuerbao.main.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class BabyAdapter extends BaseRecyclerAdapter<Baby> {

    /**
     * Optional and replaceable at any time. It is read when a toggle happens, not when the row is
     * bound.
     */
    private OnPushCheckedListener listener;

    public BabyAdapter(Context context, List<Baby> lists) {
        super(context, lists);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_baby_event, parent, false);
        return new BabyViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // info is final so the checkbox listener below keeps the baby that was bound to this row.
        final Baby info = items.get(position);
        final BabyViewHolder holder = (BabyViewHolder) viewHolder;
        ImageLoader.with(context).load(info.avatar).circle().placeholder(R.drawable.shequ_img_avatar).into(holder.avatarView);
        holder.nameView.setText(info.name);
        holder.dateView.setText(info.date);
        // The count is formatted into the baby_moment_count string resource.
        holder.momentCountView.setText(context.getResources().getString(R.string.baby_moment_count, info.momentCount));
        // isNew wins over the love-star flag, so a baby that is new and has "can_show_love_star"
        // shows only the new icon. With neither, the icon is hidden, so a recycled row never keeps
        // an old icon.
        if (info.isNew) {
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageResource(R.drawable.shequ_ic_add_new);
        } else if (info.hasFlag("can_show_love_star")) {
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageResource(R.drawable.social_ic_love_my);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }
        // The recycled row's listener is cleared and the checked state is set before this item's
        // listener is attached, so binding does not report a toggle for any baby.
        holder.pushCheckBox.setOnCheckedChangeListener(null);
        holder.pushCheckBox.setChecked(info.hasFlag("can_receive_dongtai_push"));
        // A fresh listener on each bind replaces the one from the item this recycled row showed
        // before, so toggles report the current baby's id.
        holder.pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onPushChecked(buttonView, isChecked, info.babyId);
                }
            }
        });
    }

    @Override
    public int getViewType(int position) {
        // Single layout, so every position uses type 0.
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding does no findViewById
     * calls.
     */
    class BabyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView momentCountView;
        ImageView flagView;
        CheckBox pushCheckBox;

        private BabyViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_baby_name);
            dateView = (TextView) view.findViewById(R.id.tv_baby_date);
            momentCountView = (TextView) view.findViewById(R.id.tv_moment_num);
            flagView = (ImageView) view.findViewById(R.id.iv_baby_flag);
            pushCheckBox = (CheckBox) view.findViewById(R.id.cb_push_enabled);
        }
    }

    public void setOnPushCheckedListener(OnPushCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnPushCheckedListener {
        /**
         * isChecked is the checkbox's new state, and babyId identifies whose push setting changed.
         */
        void onPushChecked(CompoundButton buttonView, boolean isChecked, long babyId);
    }
}
