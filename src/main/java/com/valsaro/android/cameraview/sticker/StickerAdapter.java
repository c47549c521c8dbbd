/*
 * Grid adapter for picking a sticker: adapter position 0 is a fixed "no sticker" header, and
 * position p shows items.get(p - 1). A click records the selection, refreshes only the selection
 * borders through a payload bind, tells the listener, and starts a download when the sticker pack
 * is not on disk. Each bound cell's itemView tag holds its download URL, and every async update
 * compares that tag with its own URL first, so a recycled cell is not updated for a different
 * sticker. Download state is spread over downloadingTasks, each item's downloaded flag, the pack
 * path on disk, and pendingUrl, which the host sets through the onDownload methods.
 */
package com.valsaro.android.cameraview.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.widget.CircleProgressBar;
import com.valsaro.android.cameraview.utils.MediaPaths;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerAdapter extends LoadMoreRecyclerAdapter<StickerItem> {

    /**
     * getViewType returns this for every position except 0.
     */
    private final int itemViewType = 0;

    private final int headerViewType = 1;

    /**
     * Keyed by download URL; an entry exists from the start of a download until its success or
     * failure callback runs, and binding shows the progress bar for any key present here.
     */
    private Map<String, Downloader> downloadingTasks = new HashMap<>();

    private OnStickerSelectedListener listener;

    /**
     * Null means the header "no sticker" cell is the selection.
     */
    private StickerItem selectedItem;

    /**
     * Last URL the host reported as finished; tryDownload skips it so the adapter does not fetch
     * it again, and a reported failure clears it so a later click can retry.
     */
    private String pendingUrl;

    public StickerAdapter(Context context, List<StickerItem> datas) {
        super(context, datas);
    }

    /**
     * Rebinds every cell fully, unlike selectItem, which refreshes only the borders and also
     * notifies the listener.
     */
    public void setSelectedItem(StickerItem stickerItem) {
        this.selectedItem = stickerItem;
        notifyDataSetChanged();
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only a cell that is currently laid out and still tagged with this URL is updated and marked
     * downloaded; an off-screen item gets its flag later from the disk check in
     * bindItemViewHolder. position > 0 excludes both the header and the no-match result.
     */
    public void onDownloadFinished(String url) {
        pendingUrl = url;
        int position = findPositionByUrl(url);
        if (position > 0 && position < getDataCount()) {
            ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                // viewHolder may be recycled
                Object urlTag = viewHolder.itemView.getTag();
                if (TextUtils.equals(url, (String) urlTag)) {
                    items.get(position - 1).downloaded = true;
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadTag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Restores the download badge so the user can tap to retry; the item's downloaded flag is left
     * unchanged.
     */
    public void onDownloadFailed(String url) {
        pendingUrl = null;
        int position = findPositionByUrl(url);
        if (position > 0 && position < getDataCount()) {
            ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                // viewHolder may be recycled
                Object urlTag = viewHolder.itemView.getTag();
                if (TextUtils.equals(url, (String) urlTag)) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Progress is scaled by 100 before it is set, so 0.42 shows as 42, and the bar becomes visible
     * on the first update.
     */
    public void onDownloadProgress(String url, float progress) {
        int position = findPositionByUrl(url);
        if (position > 0 && position < getDataCount()) {
            ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                // viewHolder may be recycled
                Object urlTag = viewHolder.itemView.getTag();
                if (TextUtils.equals(url, (String) urlTag)) {
                    viewHolder.progressBar.setProgress((int) (progress * 100));
                    if (viewHolder.progressBar.getVisibility() != View.VISIBLE) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Linear scan over item positions 1 to items.size(); when several items share the URL, the
     * last one wins. Returns 0, the header position, for an empty URL or no match, which is why
     * every caller tests position > 0.
     */
    private int findPositionByUrl(String pendingUrl) {
        int position = 0;
        if (!TextUtils.isEmpty(pendingUrl)) {
            int dataCount = getDataCount();
            for (int i = 1; i < dataCount; i++) {
                StickerItem item = items.get(i - 1);
                if (TextUtils.equals(item.downloadUrl, pendingUrl)) {
                    position = i;
                }
            }
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_sticker_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A non-empty payload comes from selectItem's "select" notification and toggles only the
     * selection border, leaving the icon, progress and badge untouched; an empty payload falls
     * back to the two-argument full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            int viewType = getViewType(position);
            if (viewType == headerViewType) {
                viewHolder.selectedBorder.setVisibility(selectedItem == null ? View.VISIBLE : View.GONE);
            } else {
                StickerItem item = items.get(position - 1);
                viewHolder.selectedBorder.setVisibility(selectedItem == null
                        || !TextUtils.equals(selectedItem.downloadUrl, item.downloadUrl) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getViewType(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The header cell shows the fixed "none" icon and no download state, and its click selects
        // null.
        if (viewType == headerViewType) {
            viewHolder.stickerIcon.setImageResource(R.drawable.social_ic_emotion_none);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.downloadTag.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(null);
                }
            });
            viewHolder.selectedBorder.setVisibility(selectedItem == null ? View.VISIBLE : View.GONE);
            // An empty tag cannot match the non-empty URLs that downloads use, so download
            // callbacks leave the header alone.
            viewHolder.itemView.setTag("");
        } else {
            final StickerItem item = items.get(position - 1);
            // The tag is set first so async callbacks can tell which sticker this recycled holder
            // now shows.
            viewHolder.itemView.setTag(item.downloadUrl);
            ImageLoader.with(context).load(item.iconUrl).apply().into(viewHolder.stickerIcon);
            if (downloadingTasks.containsKey(item.downloadUrl)) {
                // If current item is in downloading tasks, then it's downloading
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.downloadTag.setVisibility(View.GONE);
            } else {
                boolean downloaded = item.downloaded;
                // A false flag is re-checked against the pack path on disk, and a true result is
                // stored in the item so later binds skip the file check.
                if (!downloaded) {
                    // Check if sticker is cached in disk
                    String cachePath = MediaPaths.getStickerPackDir(item.downloadUrl);
                    if (!TextUtils.isEmpty(cachePath)) {
                        downloaded = new File(cachePath).exists();
                        item.downloaded = downloaded;
                    }
                }
                viewHolder.downloadTag.setVisibility(downloaded ? View.GONE : View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            viewHolder.selectedBorder.setVisibility(selectedItem == null
                    || !TextUtils.equals(selectedItem.downloadUrl, item.downloadUrl) ? View.GONE : View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is applied before the download starts, so the listener hears about
                    // the click at once and, if a download runs, again from the success callback
                    // in startDownload.
                    selectItem(item);
                    tryDownload(item, viewHolder);
                }
            });
        }
    }

    /**
     * Starts nothing when the item is already downloaded, already downloading, has no URL, or is
     * the URL the host last reported finished.
     */
    private void tryDownload(final StickerItem item, final ViewHolder viewHolder) {
        if (!item.downloaded && !downloadingTasks.containsKey(item.downloadUrl)
                && !TextUtils.isEmpty(item.downloadUrl) && !TextUtils.equals(item.downloadUrl, pendingUrl)) {
            final String filePath = MediaPaths.getStickerPackDir(item.downloadUrl);
            startDownload(item, filePath, viewHolder);
        }
    }

    /**
     * The task is registered before downloading so that a rebind during the download shows
     * progress. Data goes to filePath + ".temp" and is renamed to filePath on success, so a
     * partially written file does not sit at the path the bind-time disk check tests.
     */
    private void startDownload(final StickerItem stickerItem, final String filePath, final ViewHolder viewHolder) {
        viewHolder.downloadTag.setVisibility(View.GONE);
        Downloader downloader = new Downloader();
        downloadingTasks.put(stickerItem.downloadUrl, downloader);
        final String tempPath = filePath + ".temp";
        downloader.download(stickerItem.downloadUrl, tempPath, new Downloader.DownloadListener() {
            @Override
            public void onSuccess() {
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    // The rename runs before the destroyed check, so a finished pack stays on disk
                    // even when the screen is gone.
                    tempFile.renameTo(new File(filePath));
                }
                if (AndroidUtils.isActivityDestroyed(context)) {
                    return;
                }
                downloadingTasks.remove(stickerItem.downloadUrl);
                // Compares against the tag as it is now, because the holder captured at click time
                // may have been rebound to another sticker.
                boolean same = TextUtils.equals(stickerItem.downloadUrl, (String) viewHolder.itemView.getTag());
                // Reports the current selection, which may differ from stickerItem if the user
                // clicked again.
                if (listener != null) {
                    listener.onStickerSelected(selectedItem);
                }
                // When the holder has moved on, the downloaded flag stays false here and is set
                // from disk at the next bind.
                if (same) {
                    stickerItem.downloaded = true;
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadTag.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
                if (AndroidUtils.isActivityDestroyed(context)) {
                    return;
                }
                // Removing the task lets a later click try the download again.
                downloadingTasks.remove(stickerItem.downloadUrl);
                ToastUtils.showShortToast("贴纸下载失败");
                if (TextUtils.equals(stickerItem.downloadUrl, (String) viewHolder.itemView.getTag())) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadTag.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (AndroidUtils.isActivityDestroyed(context)) {
                    return;
                }
                if (TextUtils.equals(stickerItem.downloadUrl, (String) viewHolder.itemView.getTag())) {
                    viewHolder.progressBar.setProgress((int) (progress * 100));
                    if (viewHolder.progressBar.getVisibility() != View.VISIBLE) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The "select" payload sends every cell through the border-only bind path; then the listener
     * gets the new selection, which is null for the header.
     */
    private void selectItem(StickerItem stickerItem) {
        this.selectedItem = stickerItem;
        notifyItemRangeChanged(0, getDataCount(), "select");
        if (listener != null) {
            listener.onStickerSelected(stickerItem);
        }
    }

    @Override
    public int getViewType(int position) {
        return position == 0 ? headerViewType : itemViewType;
    }

    /**
     * The header counts as one extra cell, but only when there is at least one item: 0 items give
     * 0 and 12 items give 13.
     */
    @Override
    public int getDataCount() {
        // Header view
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the cell's views once; the progress ring is sized to 16dp in both dimensions.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerIcon;
        CircleProgressBar progressBar;
        ImageView downloadTag;
        View selectedBorder;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerIcon = (ImageView) itemView.findViewById(R.id.iv_sticker_icon);
            downloadTag = (ImageView) itemView.findViewById(R.id.iv_download_tag);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.download_progress);
            int size = ScreenUtils.dpToPx(16);
            progressBar.setSize(size, size);
            progressBar.setProgressWidth(size);
            progressBar.setAnimated(true);
            selectedBorder = itemView.findViewById(R.id.v_selected_border);
        }
    }

    /**
     * Receives the chosen sticker, or null when the header is chosen; it is also called when a
     * download finishes, with whatever selection is current at that moment.
     */
    public interface OnStickerSelectedListener {

        void onStickerSelected(StickerItem stickerItem);
    }
}
