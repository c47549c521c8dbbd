/*
 * Feeds a horizontal RecyclerView strip of video thumbnails, one fixed-width cell per position.
 * Binding a cell maps its position to a playback time rounded down to a whole second. It then
 * shows a cached bitmap for that second or extracts the frame on AsyncTask's serial executor. One
 * MediaMetadataRetriever, opened in the constructor, serves every extraction. Each ImageView is
 * tagged with the time it asked for, so results that arrive after the view was recycled are not
 * shown. updateData replaces the layout values and rebinds every cell.
 */
package com.valsaro.android.videosdk.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.videosdk.R;

import java.lang.ref.SoftReference;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private String videoPath;
    //时间长
    private int itemCount;
    //一个时间长与显示长度倍比
    private float timeScale;
    //显示长度
    private float itemWidth;
    //视频播放速度
    private float videoSpeed;

    /**
     * Maps a time in milliseconds to a soft reference. The garbage collector may clear entries
     * under memory pressure, and a cleared entry is treated as a miss and extracted again.
     */
    private LongSparseArray<SoftReference<Bitmap>> thumbCache = new LongSparseArray<>();

    private MediaMetadataRetriever retriever;

    public ThumbnailAdapter(float itemWidth, int itemCount, float videoSpeed, String videoPath, float timeScale) {
        this.itemCount = itemCount;
        this.itemWidth = itemWidth;
        this.videoSpeed = videoSpeed;
        this.videoPath = videoPath;
        this.timeScale = timeScale;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // With no retriever, extractFrame returns null for every time, so the cells stay
            // empty.
            retriever = null;
        }
    }

    /**
     *
     * @param videoSpeed 倍数
     */
    public void updateData(float itemWidth, int itemCount, float videoSpeed, float timeScale) {
        this.itemCount = itemCount;
        this.itemWidth = itemWidth;
        this.videoSpeed = videoSpeed;
        this.timeScale = timeScale;
        // The cache is kept, so any time that still rounds to a cached second reuses the old
        // bitmap.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbHolder((ThumbnailViewHolder) holder, position);
    }

    public ThumbnailViewHolder createThumbHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.video_layout_item_trim_video_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public void bindThumbHolder(ThumbnailViewHolder holder, int position) {
        // The width is set on every bind because a recycled view may still carry the width from
        // before updateData.
        holder.itemView.getLayoutParams().width = (int) itemWidth;
        loadThumb(holder.thumbImage, position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    private void loadThumb(final ImageView thumb, final int position) {
        // 缓存键按整秒取整，单位毫秒
        final long time = ((int)(position * this.videoSpeed * this.timeScale / 1000)) * 1000;
        SoftReference<Bitmap> imgRef = null;
        // The tag records which time this ImageView currently wants, and showThumbResult checks it
        // before setting the image.
        thumb.setTag(R.id.video_tailor_img_item, time);
        if ((imgRef = thumbCache.get(time)) != null && imgRef.get() != null) {
            thumb.setImageBitmap(imgRef.get());
        } else {
            // The serial executor runs tasks one at a time, so the shared retriever is never used
            // by two tasks at once.
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return loadThumbInBackground(params);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    showThumbResult(result);
                }

                protected Bitmap loadThumbInBackground(Void... params) {
                    return extractFrame(time);
                }

                protected void showThumbResult(Bitmap result) {
                    super.onPostExecute(result);
                    // A null result is still set when the tag matches, which clears the image in
                    // that cell.
                    if (Long.valueOf(time).equals(thumb.getTag(R.id.video_tailor_img_item))) {
                        thumb.setImageBitmap(result);
                    }
                    if (result != null) {
                        // Only non-null frames are cached, so a failed extraction is tried again
                        // the next time that cell binds.
                        thumbCache.put(time, new SoftReference<>(result));
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private Bitmap extractFrame(long time) {
        int maxSize = 150;
        Bitmap result = null;
        if (retriever != null) {
            // Exceptions and OutOfMemoryError from extracting or scaling both end with the bitmap
            // obtained so far, or null if there is none.
            try {
                // getFrameAtTime takes microseconds, so the millisecond key is multiplied by 1000.
                result = retriever.getFrameAtTime(time * 1000);
                // Frames with more pixels than 150x150 are scaled so their longer side becomes
                // 150, keeping the aspect ratio. Example: 1920x1080 becomes 150x84. A 200x100
                // frame has 20000 pixels, under 22500, so it is left unscaled.
                if (result != null && result.getWidth() * result.getHeight() > maxSize * maxSize) {
                    if (result.getWidth() > result.getHeight()) {
                        result = Bitmap.createScaledBitmap(result, maxSize, result.getHeight() *maxSize / result.getWidth(), true);
                    } else  {
                        result = Bitmap.createScaledBitmap(result, result.getWidth() * maxSize / result.getHeight(), maxSize, true);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    public void clearCache() {
        thumbCache.clear();
    }

    /**
     * Looks up the frame and the image by id in the inflated item layout. loadThumb also uses the
     * image's id as the tag key.
     */
    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public ImageView thumbImage;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            this.frame = (FrameLayout) itemView.findViewById(R.id.video_tailor_frame);
            this.thumbImage = (ImageView) itemView.findViewById(R.id.video_tailor_img_item);
        }
    }
}
