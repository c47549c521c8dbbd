/*
 * Shows the relations a user can have to a baby as rows with a name and a check icon, visible only
 * on the chosen relation. selectRelation rewrites the chosen flags on the items themselves and
 * redraws, and getChosenRelation reads them back. When nothing is chosen, getChosenRelation falls
 * back to the first item, or to a new empty BabyRelation, so callers never receive null.
 */
package com.obterel.yuerbao.time.baby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.model.BabyRelation;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

/**
 * 宝宝和自己的关系Adapter
 */
public class BabyRelationAdapter extends BaseRecyclerAdapter<BabyRelation> {

    public BabyRelationAdapter(Context context, List<BabyRelation> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RelationViewHolder(inflater.inflate(R.layout.tool_layout_baby_relation_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BabyRelation data = items.get(position);
        RelationViewHolder viewHolder = (RelationViewHolder) holder;
        viewHolder.nameView.setText(data.name);
        // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a row
        // is chosen.
        viewHolder.stateView.setVisibility(data.chosen ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Marks only the item at selectIndex as chosen; an index outside the list clears every flag,
     * and getChosenRelation would then return the first item.
     */
    public void selectRelation(int selectIndex) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).chosen = i == selectIndex;
        }
        notifyDataSetChanged();
    }

    public BabyRelation getChosenRelation() {
        BabyRelation babyRelation = null;
        for (int i = 0; i < items.size(); i++) {
            BabyRelation data = items.get(i);
            if (data.chosen) {
                babyRelation = data;
                break;
            }
        }
        // With nothing chosen the first relation is the default; for example, a list of three with
        // no flags set returns item 0.
        if (babyRelation == null && !CollectionUtils.isEmpty(items)) {
            babyRelation = items.get(0);
        }
        return babyRelation == null ? new BabyRelation() : babyRelation;
    }

    class RelationViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView stateView;

        public RelationViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            stateView = (ImageView) itemView.findViewById(R.id.iv_state);
        }
    }
}
