/*
 * Lists recently played tracks with the album cover, album title, track title and a time label
 * worked out from recentPlayTime against the current clock. The label is picked by a cascade that
 * is tried in order: just now, minutes ago, today, the yesterday label, month-day, and finally the
 * full date. Each later branch is reached only when every earlier test has failed.
 */
package com.valsaro.android.audio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.audio.R;
import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 最近播放列表
 */
public class RecentPlayAdapter extends BaseRecyclerAdapter<RecentPlayItem> {

    /**
     * One formatter per adapter instance. SimpleDateFormat is not thread-safe, so these should
     * only be used from the thread that binds rows.
     */
    public SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RecentPlayAdapter(Context context, List<RecentPlayItem> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RecentPlayViewHolder(inflater.inflate(R.layout.audio_layout_recent_playlist_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        RecentPlayViewHolder viewHolder = (RecentPlayViewHolder) holder;
        RecentPlayItem item = items.get(i);
        ImageLoader.with(context).load(item.albumImg).centerCrop().defaultPlaceholder().into(viewHolder.cover);
        viewHolder.albumTitle.setText(item.albumTitle);
        viewHolder.mediaTitle.setText(item.mediaTitle);


        // recentPlayTime is in milliseconds. Example: 150,000 ms ago falls in the second branch
        // and gives 150000 / 60000 = 2, followed by the minute_ago string.
        String timeStr = "";
        long now = System.currentTimeMillis();
        if (now - item.recentPlayTime < 1000 * 60) {
            timeStr = context.getString(R.string.just_now);
        } else if (now - item.recentPlayTime < 60 * 60 * 1000) {
            timeStr = ((now - item.recentPlayTime) / (1000 * 60)) + context.getString(R.string.minute_ago);
        } else if (DateUtils.isSameDay(item.recentPlayTime / 1000, now / 1000)) {
            timeStr = context.getString(R.string.today) + hourMinuteFormat.format(new Date(item.recentPlayTime));
        } else if (DateUtils.isBeforeToday(item.recentPlayTime / 1000)) {
            timeStr = context.getString(R.string.yesterday) + hourMinuteFormat.format(new Date(item.recentPlayTime));
        } else if (DateUtils.isSameYear(item.recentPlayTime / 1000, now / 1000)) {
            timeStr = monthDayFormat.format(new Date(item.recentPlayTime));
        } else {
            timeStr = dateFormat.format(new Date(item.recentPlayTime));
        }
        viewHolder.lastAddTime.setText(timeStr);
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
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class RecentPlayViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView albumTitle;
        TextView mediaTitle;
        TextView lastAddTime;

        public RecentPlayViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView)itemView.findViewById(R.id.iv_album_img);
            albumTitle = (TextView)itemView.findViewById(R.id.tv_album_title);
            mediaTitle = (TextView)itemView.findViewById(R.id.tv_media_title);
            lastAddTime = (TextView)itemView.findViewById(R.id.tv_last_add_time);
        }

    }
}
