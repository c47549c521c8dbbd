/*
 * Feeds a RecyclerView with templates and one extra "none" entry prepended at position 0.
 * getViewType returns templateType, so the empty template (0) gets the empty-item layout and every
 * other entry a thumbnail layout. selectedIndex marks the chosen row. The empty row swaps between
 * selected and normal icons, while template rows load their thumbnail and show or hide a check
 * indicator.
 */
package com.obterel.yuerbao.time.puzzle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class PuzzleTemplateAdapter extends BaseRecyclerAdapter<PuzzleTemplate> {

    /**
     * Defaults to 1, the first real template after the inserted empty entry.
     */
    private int selectedIndex = 1;

    public PuzzleTemplateAdapter(Context context, List<PuzzleTemplate> list) {
        super(context, list);
        // The empty entry shifts every template down one, so a list position is the template's
        // index plus one.
        items.add(0, PuzzleTemplate.emptyTemplate());
    }

    /**
     * Rebinds every row, so both the old and new selection redraw.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_layout_puzzle_empty_item, parent, false);
            return new EmptyViewHolder(emptyView);
        }else{
            View puzzleTemplateView = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_layout_puzzle_item, parent, false);
            return new PuzzleItemViewHolder(puzzleTemplateView);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched for both kinds of row; only template rows use it.
        PuzzleTemplate template = items.get(position);
        if(holder.getItemViewType() == 0){
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.emptyImageView.setImageResource(selectedIndex == position ? ToolResources.Drawable2.social_ic_none_sel : ToolResources.Drawable2.social_ic_none_nor);
        }else {
            PuzzleItemViewHolder puzzleHolder = (PuzzleItemViewHolder) holder;
            // The thumbnail loads by URL into the recycled ImageView.
            ImageLoader.with(context).load(template.thumbImageUrl).into(puzzleHolder.imageView);
            puzzleHolder.selectIndicator.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every non-zero templateType maps to PuzzleItemViewHolder in createItemViewHolder.
     */
    @Override
    public int getViewType(int position) {
        return items.get(position).templateType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyImageView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyImageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_puzzle_empty);
        }
    }

    class PuzzleItemViewHolder extends RecyclerView.ViewHolder {
        ImageView selectIndicator;
        ImageView imageView;

        public PuzzleItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_puzzle);
            selectIndicator = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_puzzle_select);
        }
    }
}
