/*
 * Shows the tracks of a playlist with 1-based numbers. The row whose program_id equals
 * playingProgramId is highlighted, shows an animated icon chosen by isPlaying, and hides its
 * duration. Other rows are dimmed when statusMap holds any entry for their program_id. While
 * binding the highlighted row, the adapter records its data index in playingPosition, and
 * setPlaying later uses that index to refresh only that one row.
 */
package com.valsaro.android.audio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.audio.R;
import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.player.utils.TimeUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 曲目列表
 */
public class MediaListAdapter extends LoadMoreRecyclerAdapter<MediaItem> {

    /**
     * Stays -1 until setPlayingProgramId is called.
     */
    private int playingProgramId = -1;
    private boolean isPlaying;
    /**
     * Starts empty, so lookups before setStatusMap return the -1 default and every row keeps the
     * normal text color.
     */
    private SparseIntArray statusMap = new SparseIntArray(0);
    /**
     * Data index of the last highlighted row that was bound, not an adapter position. It stays -1
     * until such a row is bound.
     */
    private int playingPosition = -1;
    private int playingColor;
    private int dimColor;
    private int textColor;

    public MediaListAdapter(Activity activity) {
        super(activity, null);
        playingColor = Color.parseColor("#ff4965");
        dimColor = Color.parseColor("#8f8f8f");
        textColor = Color.parseColor("#3d3d3d");
    }

    /**
     * Refreshes everything, because both the old and the new highlighted rows have to be rebound.
     */
    public void setPlayingProgramId(int playingProgramId) {
        this.playingProgramId = playingProgramId;
        notifyDataSetChanged();
    }

    /**
     * A null map is ignored and the previous map stays. A non-null map is stored by reference.
     */
    public void setStatusMap(SparseIntArray statusMap) {
        if (statusMap != null) {
            this.statusMap = statusMap;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_layout_playlist_list_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        MediaItem item = items.get(i);
        mediaHolder.name.setText(item.title);

        // Example: i = 98 gives "99", drawn at size 15, and i = 99 gives "100", drawn at size 13,
        // so three or more digits use the smaller text.
        String posStr = String.valueOf((i + 1));
        if (posStr.length() < 3) {
            mediaHolder.position.setTextSize(15);
        } else {
            mediaHolder.position.setTextSize(13);
        }
        mediaHolder.position.setText(posStr);

        if (playingProgramId == item.program_id) {
            mediaHolder.name.setTextColor(playingColor);
            mediaHolder.playingIcon.setVisibility(View.VISIBLE);
            // isPlaying true loads the pause GIF, and false loads the playing GIF.
            if (isPlaying) {
                ImageLoader.with(context).load(R.drawable.audio_ic_funline_pause).asGif().into(mediaHolder.playingIcon);
            } else {
                ImageLoader.with(context).load(R.drawable.audio_ic_funline_playing).asGif().into(mediaHolder.playingIcon);
            }
            playingPosition = i;

            mediaHolder.time.setVisibility(View.GONE);
        } else {
            // Any stored value dims the row, including 0. Only a missing key, which returns the -1
            // default, keeps the normal color.
            int status = statusMap.get(item.program_id, -1);
            if (status != -1) {
                mediaHolder.name.setTextColor(dimColor);
            } else {
                mediaHolder.name.setTextColor(textColor);
            }
            mediaHolder.playingIcon.setVisibility(View.GONE);
            mediaHolder.time.setVisibility(View.VISIBLE);
            // Reads mediainfo.duration, so every non-highlighted item needs a non-null mediainfo.
            mediaHolder.time.setText(TimeUtils.formatDuration(item.mediainfo.duration));
        }
    }

    @Override
    public int getViewType(int i) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Changes only the icon state, then rebinds the recorded row, shifted by one when a header
     * occupies position 0. Example: with a header and playingPosition 4, row 5 is refreshed.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
        if (!CollectionUtils.isEmpty(items)) {
            notifyItemChanged(hasHeader() ? playingPosition + 1 : playingPosition);
        }
    }

    /**
     * Caches the number, title, playing icon and duration views of a track row.
     */
    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView position;
        TextView name;
        ImageView playingIcon;
        TextView time;

        MediaViewHolder(View itemView) {
            super(itemView);
            position = (TextView) itemView.findViewById(R.id.tv_pos);
            name = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            time = (TextView) itemView.findViewById(R.id.tv_playlist_time);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing_icon);
        }
    }
}
