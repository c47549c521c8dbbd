/*
 * Binds each AudioItem to a row that shows its title, its listen count in a highlight colour
 * followed by a fixed label, and a play/pause icon. A tap on the row goes through the base
 * adapter's item click listener. A tap on the icon is passed to the owning fragment's onPlayClick,
 * so the adapter must be built with a YuerAudioFragment. A bind that carries payloads only
 * refreshes the icon and title states; YuerAudioFragment.updatePlayStatus relies on this path.
 */
package com.obterel.yuerbao.tool.yueraudio.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.yueraudio.fragment.YuerAudioFragment;
import com.obterel.yuerbao.tool.yueraudio.model.AudioItem;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

public class AudioListAdapter extends LoadMoreRecyclerAdapter<AudioItem> {

    /**
     * One builder is reused for every bind and is cleared at the start of each one, rather than a
     * new one being made per row.
     */
    private SpannableStringBuilder listenedText = new SpannableStringBuilder();
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#ff4965"));

    public AudioListAdapter(Fragment fragment) {
        super(fragment, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.forum_item_yuer_audio, parent, false));
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
        AudioItem audioItem = items.get(position);
        audioViewHolder.titleView.setText(audioItem.audioTitle);
        listenedText.clear();
        listenedText.append(audioItem.listenedCount);
        // The span covers only the count characters, and INCLUSIVE_EXCLUSIVE keeps text appended
        // after it uncoloured. For example, the count "120" is coloured over 0..3, and the space
        // and label that follow keep the default colour.
        listenedText.setSpan(highlightSpan, 0, listenedText.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        listenedText.append(" ");
        listenedText.append("贝妈听过");
        audioViewHolder.listenedView.setText(listenedText);

        // The icon's selected state shows playing, while the title's selected state shows the
        // current item, even when that item is paused.
        audioViewHolder.statusIcon.setSelected(audioItem.playing);
        audioViewHolder.titleView.setSelected(audioItem.selected);
        // The position is captured at bind time, and the whole list is handed over so the player
        // can work with its neighbours.
        audioViewHolder.statusIcon.setOnClickListener((v) -> {
            // Skips the call once the fragment is no longer alive, so no detached fragment is
            // driven.
            if (!ViewHelper.isFragmentDead(fragment)) {
                ((YuerAudioFragment) fragment).onPlayClick(items, position);
            }
        });
    }

    @Override
    public int getViewType(int position) {
        // All data rows use a single view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With no payloads this falls back to the full bind, including text and listeners.
        if (CollectionUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            // partial update: only the play state changes
            if (holder instanceof AudioViewHolder) {
                // The load-more footer holder fails the instanceof check above and is left as it
                // is.
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                AudioItem audioItem = items.get(position);
                audioViewHolder.statusIcon.setSelected(audioItem.playing);
                audioViewHolder.titleView.setSelected(audioItem.selected);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The load-more footer takes the last position (BaseRecyclerAdapter), so it is counted too.
        return items.size() + (hasFooter() ? 1 : 0);
    }

    /**
     * Looks up the three child views once per inflated row, so binds do not search the view tree
     * again.
     */
    private static class AudioViewHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView titleView;
        TextView listenedView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_audio_title);
            this.listenedView = (TextView) itemView.findViewById(R.id.tv_audio_listened);
        }
    }
}
