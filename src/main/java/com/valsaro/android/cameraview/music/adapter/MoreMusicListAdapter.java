/*
 * Binds each ShortVideoMusic row of the more-music list to one of three states: downloading with a
 * progress ring, already cached on disk, or not yet fetched. The selected, cached row shows a play
 * icon. Download state comes from the hosting MoreMusicActivity and cache state from the file path
 * MusicCacheUtils gives for the URL. A row click records the pick and hands it to the activity's
 * selectMusic. updateSelectedMusic rebinds every row, while markDownloaded and setDownloadProgress
 * change only the on-screen holder found by music id.
 */
package com.valsaro.android.cameraview.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.MoreMusicActivity;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.cameraview.widget.CircleProgressBar;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多音乐列表用
 */
public class MoreMusicListAdapter extends LoadMoreRecyclerAdapter<ShortVideoMusic> {

    /**
     * Compared by id only, so a different object with the same id still counts as selected; null
     * means no row is selected. Setting it through setSelectedMusic does not rebind rows, unlike
     * updateSelectedMusic.
     */
    private ShortVideoMusic selectedMusic;

    public void setSelectedMusic(ShortVideoMusic selected) {
        selectedMusic = selected;
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView playIcon;
        TextView noText;
        TextView nameText;
        CircleProgressBar progressBar;
        ImageView downloadTag;

        public MusicViewHolder(View itemView) {
            super(itemView);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            noText = (TextView) itemView.findViewById(R.id.tv_no);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.download_progress);
            final int insetDp = ScreenUtils.dpToPx(18);
            progressBar.setSize(insetDp, insetDp);
            progressBar.setProgressWidth(insetDp);
            progressBar.setFillMode(true);
            downloadTag = (ImageView) itemView.findViewById(R.id.iv_download_tag);
        }
    }

    public MoreMusicListAdapter(Context context, List<ShortVideoMusic> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_music_list_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MusicViewHolder holder = (MusicViewHolder) viewHolder;
        final ShortVideoMusic music = items.get(position);
        holder.nameText.setText(music.name);
        holder.noText.setText(music.no);

        final boolean selected = (selectedMusic != null) && (selectedMusic.id == music.id);
        final boolean downloaded;
        // While a download runs, the tag is swapped for the progress ring and the cache file is
        // not checked.
        if (isDownloading(music)) {
            holder.downloadTag.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            String filePath = MusicCacheUtils.getCacheFilePath(music.url);
            // A row counts as downloaded only when the cache path is non-empty and the file exists
            // on disk, so a deleted cache file brings the download tag back on the next bind.
            downloaded = !TextUtils.isEmpty(filePath) && (new File(filePath).exists());
            holder.downloadTag.setVisibility(downloaded ? View.GONE : View.VISIBLE);

            // The play icon replaces the number only for a row that is both selected and cached;
            // every other row that is not downloading shows its number.
            if (downloaded && selected) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.noText.setVisibility(View.GONE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.noText.setVisibility(View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the row already selected, or on a row still downloading, do nothing
                // and are not tracked.
                if (selected || isDownloading(music)) {
                    return;
                }

                Map<String, Object> subMap = new HashMap<>();
                subMap.put("musicid", music.id);
                // Tracking happens before the URL check, so a click on a row with no URL is still
                // counted.
                trackEventWithParams(0, "更多音乐-音乐选择", subMap);

                if (TextUtils.isEmpty(music.url)) {
                    ToastUtils.showShortToast("获取在线音乐路径失败");
                    return;
                }
                // The click is recorded in the cache helper before the activity is told; with any
                // other host nothing further happens.
                MusicCacheUtils.recordClick(music);
                if (context instanceof MoreMusicActivity) {
                    ((MoreMusicActivity) context).selectMusic(music);
                }
            }
        });
    }

    private boolean isDownloading(ShortVideoMusic music) {
        // Without a MoreMusicActivity host, no row is treated as downloading.
        return (context instanceof MoreMusicActivity) && ((MoreMusicActivity) context).isDownloading(music);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public void updateSelectedMusic(ShortVideoMusic selected) {
        selectedMusic = selected;
        notifyDataSetChanged();
    }

    public void markDownloaded(ShortVideoMusic music) {
        int position = indexOfMusic(music);
        // The holder is null when the row is not laid out, such as when it is scrolled off screen;
        // that row takes its state from the cache-file check on its next bind.
        MusicViewHolder holder = (MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.downloadTag.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    public void setDownloadProgress(ShortVideoMusic music, float progress) {
        int position = indexOfMusic(music);
        MusicViewHolder holder = (MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.downloadTag.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // progress is a fraction, e.g. 0.456 * 100 = 45.6, truncated by the cast to 45.
            holder.progressBar.setProgress((int) (progress * 100));
        }
    }

    /**
     * @return 如果不存在该item，则返回-1
     */
    private int indexOfMusic(ShortVideoMusic music) {
        // Linear scan by id; if ids repeat, the first match wins.
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            ShortVideoMusic shortVideoMusic = items.get(i);
            if (music.id == shortVideoMusic.id) {
                return i;
            }
        }
        return -1;
    }
}
