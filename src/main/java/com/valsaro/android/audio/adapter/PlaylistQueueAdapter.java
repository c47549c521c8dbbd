/*
 * Shows the media session's current queue with the same row layout and highlighting rules as the
 * track list. The playing row is matched by comparing each item's media id string with playingId.
 * Dimming looks up statusMap with that media id converted to an int. Icons are loaded through
 * Glide directly. setData replaces the contents of the inherited items list in place and redraws
 * everything, and setPlaying refreshes only the row recorded in playingPosition during binding.
 */
package com.valsaro.android.audio.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsaro.android.audio.R;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

/**
 * 当前播放的曲目列表
 */
public class PlaylistQueueAdapter extends LoadMoreRecyclerAdapter<MediaSessionCompat.QueueItem> {

    /**
     * Compared with TextUtils.equals, which treats two nulls as equal, so while this is null any
     * queue item with a null media id is highlighted.
     */
    private String playingId;
    private boolean isPlaying;
    private SparseIntArray statusMap = new SparseIntArray(0);
    private int playingPosition = -1;
    private int playingColor;
    private int dimColor;
    private int textColor;

    public PlaylistQueueAdapter(Fragment fragment) {
        super(fragment, null);
        playingColor = Color.parseColor("#ff4965");
        dimColor = Color.parseColor("#8f8f8f");
        textColor = Color.parseColor("#3d3d3d");
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the existing list instead of swapping it, and a null queue leaves it
     * empty.
     */
    public void setData(List<MediaSessionCompat.QueueItem> queue) {
        items.clear();
        if (queue != null) {
            items.addAll(queue);
        }
        notifyDataSetChanged();
    }

    public void setStatusMap(SparseIntArray statusMap) {
        if (statusMap != null) {
            this.statusMap = statusMap;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_layout_playlist_list_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
        MediaSessionCompat.QueueItem item = items.get(i);
        playlistHolder.name.setText(item.getDescription().getTitle());

        // Example: the 100th item (i = 99) shows "100" at size 13, and smaller numbers show at
        // size 15.
        String posStr = String.valueOf((i + 1));
        if (posStr.length() < 3) {
            playlistHolder.position.setTextSize(15);
        } else {
            playlistHolder.position.setTextSize(13);
        }
        playlistHolder.position.setText(posStr);

        if (TextUtils.equals(item.getDescription().getMediaId(), playingId)) {
            playlistHolder.name.setTextColor(playingColor);
            playlistHolder.playingIcon.setVisibility(View.VISIBLE);
            // isPlaying true loads the pause drawable, and false loads the playing drawable.
            if (isPlaying) {
                Glide.with(context).load(R.drawable.audio_ic_funline_pause).into(playlistHolder.playingIcon);
            } else {
                Glide.with(context).load(R.drawable.audio_ic_funline_playing).into(playlistHolder.playingIcon);
            }
            // Recorded as a data index; setPlaying adds the header offset when it refreshes this
            // row.
            playingPosition = i;

            playlistHolder.time.setVisibility(View.GONE);
        } else {
            // statusMap is keyed by int, so the media id string is converted through
            // AndroidUtils.parseInt before the lookup. A missing key yields -1 and the normal
            // color.
            int status = statusMap.get(AndroidUtils.parseInt(item.getDescription().getMediaId()), -1);
            if (status != -1) {
                playlistHolder.name.setTextColor(dimColor);
            } else {
                playlistHolder.name.setTextColor(textColor);
            }
            playlistHolder.playingIcon.setVisibility(View.GONE);
            playlistHolder.time.setVisibility(View.VISIBLE);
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
     * Example: with no header and playingPosition 7, only row 7 is rebound to switch its icon. An
     * empty queue skips the refresh.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
        if (!CollectionUtils.isEmpty(items)) {
            notifyItemChanged(hasHeader() ? playingPosition + 1 : playingPosition);
        }
    }

    /**
     * Caches the number, title, playing icon and time views of a queue row.
     */
    private static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView position;
        TextView name;
        ImageView playingIcon;
        TextView time;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            position = (TextView) itemView.findViewById(R.id.tv_pos);
            name = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            time = (TextView) itemView.findViewById(R.id.tv_playlist_time);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing_icon);
        }
    }
}
