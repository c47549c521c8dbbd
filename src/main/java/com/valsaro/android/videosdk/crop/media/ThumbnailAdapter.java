/*
 * Fills a strip of ImageViews that together span the seek bar. getItem maps each position to a
 * time in milliseconds, and getView sizes or reuses a view and calls loadFrame, which decodes that
 * frame with MediaMetadataRetriever in a background AsyncTask. The view's tag carries the
 * requested time so a late result skips a reused view.
 */
package com.valsaro.android.videosdk.crop.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duanqu.quview.VideoSliceSeekBar;
import com.valsaro.android.utils.AndroidUtils;

/**
 * The frames of the video under the cut bar: one picture a second of the video, at most as many as fill the bar
 * (the longest cut), each as wide as the bar divided among them; each picture is read off the main thread.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private static final int MAX_FRAMES = 10;

    private final Context context;
    private final int videoDuration;
    private final VideoSource source;
    private final VideoSliceSeekBar seekBar;
    private final int count;

    public ThumbnailAdapter(Context context, int videoDuration, int maxCropDuration, VideoSource source, VideoSliceSeekBar seekBar) {
        this.context = context;
        this.videoDuration = videoDuration;
        this.source = source;
        this.seekBar = seekBar;
        // Example: a 45000 ms video with a 15000 ms cap gives 15 seconds, capped to 10 frames; an
        // 800 ms video gives 0, raised to 1 so count never reaches zero.
        int seconds = Math.max(1, Math.min(videoDuration, maxCropDuration) / 1000);
        this.count = Math.min(MAX_FRAMES, seconds);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Times cover the whole video: 45000 ms over 10 frames puts position 3 at 13500 ms; the
        // long cast keeps the product from overflowing int.
        return (long) videoDuration * position / count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Before layout the bar's width is 0, so the screen width is split instead.
        int width = seekBar.getWidth() > 0 ? seekBar.getWidth() / count : context.getResources().getDisplayMetrics().widthPixels / count;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadFrame(view, (Long) getItem(position));
        return view;
    }

    private void loadFrame(final ImageView view, final long timeMs) {
        view.setTag(timeMs);
        // Clearing keeps a reused view from showing its old frame while the new one loads.
        view.setImageDrawable(null);
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source.getPath());
                    // The retriever takes microseconds; OPTION_CLOSEST_SYNC picks the nearest sync
                    // frame, which can sit a little off timeMs.
                    return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        // nothing held
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The tag holds a boxed Long, so equals is used; a view rebound to another time
                // drops this bitmap.
                if (bitmap != null && Long.valueOf(timeMs).equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}
