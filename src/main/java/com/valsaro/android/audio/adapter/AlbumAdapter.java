/*
 * Shows a list of albums. Each row binds the title, a play count whose whole parent container is
 * hidden when the count is empty, and a center-cropped cover loaded through ImageLoader. Tapping a
 * row opens PlaylistListActivity with the album id as a String "channel_id" extra. When the
 * RecyclerView uses a GridLayoutManager, a header at position 0 is stretched across the full row
 * and every other cell takes one span.
 */
package com.valsaro.android.audio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.PlaylistListActivity;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑列表
 */
public class AlbumAdapter extends LoadMoreRecyclerAdapter<Album> {

    /**
     * Builds the adapter on a Fragment, so bindItemViewHolder can take the fragment branch when it
     * loads images.
     */
    public AlbumAdapter(Fragment fragment, List<Album> items) {
        super(fragment, items);
    }

    /**
     * Builds the adapter on a Context; bindItemViewHolder falls back to the context whenever the
     * inherited fragment field is null.
     */
    public AlbumAdapter(Context context, List<Album> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_layout_album_album_item, parent, false));
        return holder;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final Album album = items.get(i);
        final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        viewHolder.title.setText(album.title);
        // This hides the count's parent view, not only the TextView, so anything that shares that
        // container goes with it. Both branches set visibility because holders are recycled: a row
        // that hid its count for one album would stay hidden for the next one without the VISIBLE
        // reset.
        if (TextUtils.isEmpty(album.play_count)) {
            ((View) viewHolder.playCount.getParent()).setVisibility(View.GONE);
        } else {
            ((View) viewHolder.playCount.getParent()).setVisibility(View.VISIBLE);
            viewHolder.playCount.setText(album.play_count);
        }
        // Ties the image request to the fragment when there is one; otherwise it is tied to the
        // context.
        if (fragment != null) {
            ImageLoader.with(fragment).load(album.albumImg).centerCrop().defaultPlaceholder().into(viewHolder.albumCover);
        } else {
            ImageLoader.with(context).load(album.albumImg).centerCrop().defaultPlaceholder().into(viewHolder.albumCover);
        }
        // The listener captures this binding's album and replaces any listener left on the
        // recycled itemView by an earlier binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("card", album.title);
                paramsMap.put("channel_id", album.id);
                Intent intent = new Intent(AlbumAdapter.this.context, PlaylistListActivity.class);
                // The id is sent as a String, so the receiving activity has to read the extra as a
                // string.
                intent.putExtra("channel_id", String.valueOf(album.id));
                AlbumAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getViewType(int i) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager gets the span lookup; any other layout manager is left
        // unchanged.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example with 3 spans and a header: position 0 returns 3 and fills the row,
                    // and positions 1, 2, 3… return 1 each, giving three items per row.
                    if (position == 0 && hasHeader()) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Holds the cover, title and play-count views looked up once at inflation, so binding does no
     * findViewById calls.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView albumCover;
        TextView title;

        TextView playCount;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumCover = (ImageView) itemView.findViewById(R.id.album_img);
            title = (TextView) itemView.findViewById(R.id.album_title);

            playCount = (TextView) itemView.findViewById(R.id.tv_play_count);
        }
    }
}
