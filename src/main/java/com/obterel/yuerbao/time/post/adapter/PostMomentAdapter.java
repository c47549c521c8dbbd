/*
 * Flattens a list of moments into RecyclerView rows: each moment becomes a header row, then one
 * row per photo or a single video row, then a thin footer row. Every mutating method edits the
 * shared items list in place, then notifies the RecyclerView. Rows are matched to moments through
 * the moment each row holds, either by id or by equals. Header rows start editing through
 * MomentEditActivity or deletion through the activity's callback. Photo and video rows draw a
 * translucent mask whose bottom margin follows upload progress, except in mode 0.
 */
package com.obterel.yuerbao.time.post.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.activity.PostMultiMomentActivity;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.model.UploadStatus;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PostMomentAdapter extends RecyclerView.Adapter {

    /**
     * Each moment owns a contiguous run of rows: one MomentItem, then its PhotoItems or one
     * VideoItem, then one FooterItem. The insert, remove and update methods all rely on this
     * layout.
     */
    private List<AdapterItem> items;

    /**
     * Used to finish the screen, check upload state, delete moments, start the editor and supply
     * the image loader's context.
     */
    private PostMultiMomentActivity activity;

    /**
     * Formats the header date as year, month and day with Chinese unit characters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Row height for photo and video cells, a third of the screen width less 6dp. For example,
     * 1080px wide at density 3 gives (1080 - 18) / 3 = 354px.
     */
    private final int photoSize = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(6)) / 3f);


    private static final int MODE_EDIT = 0;
    /**
     * In mode 0, header status and divider are hidden and upload masks are cleared. The
     * constructor replaces this default.
     */
    private int mode = MODE_EDIT;

    public PostMomentAdapter(PostMultiMomentActivity activity, List<Moment> momentList, int mode) {
        this.activity = activity;
        //构造items
        items = new ArrayList<AdapterItem>(0);

        buildItems(momentList);
        this.mode = mode;
    }

    /**
     * Rebuilds every row from scratch, and a null or empty list leaves the adapter empty. A photo
     * moment with 3 photos yields 5 rows (header, 3 photos, footer), and a video moment yields 3.
     */
    private void buildItems(List<Moment> momentList) {
        items.clear();
        if (!CollectionUtils.isEmpty(momentList)) {
            for (Moment moment : momentList) {
                // render type 2 is a video moment
                if (moment.getRenderType() == 2) {
                    items.add(new MomentItem(moment));
                    items.add(new VideoItem(moment.getVideo(), moment));
                    items.add(new FooterItem(moment));
                } else {
                    items.add(new MomentItem(moment));
                    // The photo list is iterated directly, so a non-video moment must return a
                    // non-null list here.
                    for (Photo photo : moment.getPhotos()) {
                        items.add(new PhotoItem(photo, moment));
                    }
                    items.add(new FooterItem(moment));
                }
            }
        }
    }

    /**
     * Returns one moment per header row, in display order.
     */
    public List<Moment> getMoments() {
        List<Moment> list = new ArrayList<Moment>();
        for (AdapterItem adapterItem : items) {
            if (adapterItem instanceof MomentItem) {
                list.add(adapterItem.moment);
            }
        }
        return list;
    }

    /**
     * A null list keeps the current rows, while an empty list clears them.
     */
    public void replaceMoments(List<Moment> momentList) {
        if (momentList != null) {
            buildItems(momentList);
            notifyDataSetChanged();
        }
    }

    /**
     * Drops any existing rows for this moment (by Moment.equals), then inserts a fresh run before
     * the first row with an older record time. All rows in a run share one record time, so the
     * first older row found is always a header and the new run never splits another.
     */
    public void insertMoment(Moment insertMoment) {
        if (insertMoment == null) return;
        Iterator<AdapterItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            AdapterItem item = iterator.next();
            if (item.moment.equals(insertMoment)) {
                iterator.remove();
            }
        }

        // Example: runs for times 300 (header, 2 photos, footer) then 100. Inserting 200 counts
        // the 4 rows of 300 and stops at the header of 100, so index is 4. A moment older than all
        // others goes at the end.
        int index = 0;
        for (AdapterItem item : items) {
            if (insertMoment.getRecordTime() > item.moment.getRecordTime()) {
                break;
            }
            index++;
        }
        if (insertMoment.getRenderType() == 2) {
            items.add(index, new MomentItem(insertMoment));
            items.add(index + 1, new VideoItem(insertMoment.getVideo(), insertMoment));
            items.add(index + 2, new FooterItem(insertMoment));
        } else {
            items.add(index, new MomentItem(insertMoment));
            List<Photo> photos = insertMoment.getPhotos();
            int count = photos.size();
            List<PhotoItem> photoList = new ArrayList<>(count);
            for (Photo photo : photos) {
                photoList.add(new PhotoItem(photo, insertMoment));
            }
            items.addAll(index + 1, photoList);
            // The footer follows the header and all count photo rows, so it lands at index + count
            // + 1.
            items.add(index + count + 1, new FooterItem(insertMoment));
        }
        // A full refresh is used because the positions of every later row shift.
        notifyDataSetChanged();
    }

    /**
     * Removes the moment and closes the activity if no rows remain.
     */
    public void removeMoment(String momentId) {
        removeMomentById(momentId, true);
    }

    /**
     * Removes every row whose moment id matches; TextUtils.equals also treats two null ids as
     * equal. With checkFinish false the caller decides whether an empty list closes the screen.
     */
    public void removeMomentById(String momentId, boolean checkFinish) {
        Iterator<AdapterItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            AdapterItem item = iterator.next();
            if (TextUtils.equals(momentId, item.moment.getMomentId())) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
        if (checkFinish && items.size() == 0) {
            activity.finish();
        }
    }

    /**
     * Each moment is matched separately, so only the matching header rows are rebound.
     */
    public void updateMoments(Collection<Moment> momentCollection) {
        for (Moment moment : momentCollection) {
            updateMomentStatus(moment);
        }
    }

    /**
     * Copies only the status onto the header row's moment and rebinds that one row. Index counts
     * every row, so it equals the adapter position, and an unknown id changes nothing.
     */
    public void updateMomentStatus(Moment source) {
        int index = 0;
        for (AdapterItem item : items) {
            if (TextUtils.equals(item.moment.getMomentId(), source.getMomentId())) {
                if (item instanceof MomentItem) {
                    item.moment.setStatus(source.getStatus());
                    notifyItemChanged(index);
                    break;
                }
            }
            index++;
        }

    }

    /**
     * A photo is matched by both its moment id and its own id, so photos with a null id are never
     * updated. Progress and status are copied onto the row's own Photo instance.
     */
    public void updatePhoto(String momentId, Photo source) {
        int index = 0;
        for (AdapterItem item : items) {
            if (TextUtils.equals(momentId, item.moment.getMomentId())) {
                if (item instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) item;
                    if (photoItem.photo.getId() != null && photoItem.photo.getId().equals(source.getId())) {
                        photoItem.photo.uploadProgress = source.uploadProgress;
                        photoItem.photo.setStatus(source.getStatus());
                        notifyItemChanged(index);
                        break;
                    }
                }
            }
            index++;
        }
    }

    /**
     * Updates the first video row of the matching moment; buildItems and insertMoment create at
     * most one per moment.
     */
    public void updateVideo(String momentId, Video source) {
        int index = 0;
        for (AdapterItem item : items) {
            if (TextUtils.equals(item.moment.getMomentId(), momentId)) {
                if (item instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) item;
                    videoItem.video.uploadProgress = source.uploadProgress;
                    videoItem.video.setStatus(source.getStatus());
                    notifyItemChanged(index);
                    break;
                }
            }
            index++;
        }
    }

    /**
     * Positions at or past the end give null; a negative position still reaches List.get and
     * throws.
     */
    public Moment getMoment(int position) {
        if (position < items.size()) {
            return items.get(position).moment;
        }
        return null;
    }

    /**
     * These values come from the row's item class in getItemViewType, not from stored data.
     */
    static final int VIEW_TYPE_H = 0;
    static final int VIEW_TYPE_PHOTO = 1;
    static final int VIEW_TYPE_VIDEO = 2;
    static final int VIEW_TYPE_FT = 3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_H) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.tool_item_post_moments_title, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_FT) {
            // The footer is a plain 8dp spacer view. The anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            View view = new View(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(8)));
            view.setBackgroundColor(Color.parseColor("#f2f2f2"));
            return new RecyclerView.ViewHolder(view) {
            };
        } else if (viewType == VIEW_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.tool_item_post_moments_video, parent, false);
            VideoViewHolder videoViewHolder = new VideoViewHolder(view);
            // Forces the cell height to photoSize whatever height the inflated layout declares.
            videoViewHolder.itemView.getLayoutParams().height = photoSize;
            return videoViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.tool_item_post_moments_photo, parent, false);
            PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
            photoViewHolder.itemView.getLayoutParams().height = photoSize;
            return photoViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AdapterItem item = items.get(position);
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_H) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            // Record time is held in seconds, so it is scaled to milliseconds for Date.
            h.timeView.setText(dateFormat.format(new Date(item.moment.getRecordTime() * 1000L)));
            String content = item.moment.getContent();
            // An explicit empty string clears text left over from a recycled holder, so the icon
            // hint shows instead.
            if (TextUtils.isEmpty(content)) {
                h.contentView.setText("");
            } else {
                h.contentView.setText(content);
            }

            // Listeners are set again on every bind so they capture the item now bound to this
            // holder.
            h.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing is refused while uploads run. Otherwise the editor opens with mode
                    // 1, a 20-photo limit and this moment, and its result comes back to the
                    // activity with request code 101.
                    if (activity.isUploading()) {
                        ToastUtils.showToastById(ToolResources.StringRes.can_not_edit_uploading_moment);
                    } else {
                        Intent intent = new Intent(activity, MomentEditActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("post_moment_mode", 1);
                        extras.putInt("post_moment_max_photo_count", 20);
                        extras.putParcelable("post_moment_item", item.moment);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 101);
                    }
                }
            });
            h.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(activity)
                            .content("确定要删除这条记录吗？")
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Moment moment = item.moment;
                                    // Rows are removed only when the activity reports success
                                    // through onResult; onEmpty leaves the list unchanged.
                                    activity.deleteMoment(moment, new ResultCallback<Moment>() {
                                        @Override
                                        public void onResult(Moment moment) {
                                            // Removal skips the built-in finish check, so only in
                                            // mode 0 is the menu refreshed and the screen closed
                                            // once the list is empty.
                                            removeMomentById(moment.getMomentId(), false);
                                            if (mode == MODE_EDIT) {
                                                activity.invalidateOptionsMenu();
                                                if (items.size() == 0) {
                                                    activity.finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onEmpty() {

                                        }
                                    });
                                }
                            })
                            .negativeText("取消")
                            .show();
                }
            });
            // INVISIBLE rather than GONE keeps the header layout the same size in both modes.
            boolean isEdirModel = mode == MODE_EDIT;
            h.statusView.setVisibility(isEdirModel ? View.INVISIBLE : View.VISIBLE);
            h.divider.setVisibility(isEdirModel ? View.INVISIBLE : View.VISIBLE);
            h.statusView.setText(UploadStatus.getStatusText(item.moment.getStatus()));

        } else if (type == VIEW_TYPE_PHOTO) {
            PhotoItem photoItem = (PhotoItem) item;
            Photo photo = photoItem.photo;
            PhotoViewHolder p = (PhotoViewHolder) holder;
            // A remote URL means the photo is already on the server, so progress is set to 1 and
            // the mask is cleared below. The thumbnail is decoded at two thirds of the cell size.
            if (!TextUtils.isEmpty(photo.getUrl())) {
                photo.uploadProgress = 1f;  //后台返回，百分百了
                ImageLoader.with(activity)
                        .load(photo.getUrl())
                        .centerCrop()
                        .resize(photoSize * 2 / 3, photoSize * 2 / 3)
                        .thumbnail()
                        .into(p.image);
            } else {
                String path = photo.getPath();
                // With neither URL nor local path the method returns before loading or updating
                // the mask.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                ImageLoader.with(activity)
                        .load("file://" + path)
                        .placeholder(ToolResources.DrawableRes.image_photo_default)
                        .skipCache()
                        .downsample()
                        .into(p.image);
            }
            updateUploadProgress(photo.getStatus(), photo.uploadProgress, p);
        } else if (type == VIEW_TYPE_VIDEO) {
            VideoViewHolder v = (VideoViewHolder) holder;
            VideoItem videoItem = (VideoItem) item;
            Video video = videoItem.video;
            v.duration.setText(ToolUtils.formatDuration(activity, (int) video.getDuration()));
            // Thumbnail sources are tried in order: remote thumbnail, local thumbnail, then the
            // local video file. If none is set, the image view is left as it is.
            if (!TextUtils.isEmpty(video.getThumbUrl())) {
                ImageLoader.with(activity)
                        .load(video.getThumbUrl())
                        .centerCrop()
                        .into(v.thumbnail);
            } else if (!TextUtils.isEmpty(video.getThumbPath())) {
                ImageLoader.with(activity)
                        .load("file://" + video.getThumbPath())
                        .placeholder(ToolResources.DrawableRes.image_photo_default)
                        .skipCache()
                        .into(v.thumbnail);
            } else if (!TextUtils.isEmpty(video.getVideoPath())) {
                ImageLoader.with(activity)
                        .load("file://" + video.getVideoPath())
                        .placeholder(ToolResources.DrawableRes.image_photo_default)
                        .skipCache()
                        .into(v.thumbnail);
            }

            // Mask state for videos uses the same rules as photos.
            updateUploadProgress(video.getStatus(), video.uploadProgress, v);
        }
    }

    /**
     * Holds the header's views. The content hint shows a pen icon followed by a prompt.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView statusView;
        View divider;
        TextView contentView;
        ImageView deleteButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_moment_post_item_time);
            statusView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_moment_post_item_status);
            divider = itemView.findViewById(ToolResources.IdRes.divider_moment_post_item);
            contentView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_moment_item_desc);
            deleteButton = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_moment_post_item_del);

            // The first four characters, "span", are placeholders that the image span replaces
            // with the icon.
            SpannableString spannableString = new SpannableString("span 添加一下照片描述吧~");
            spannableString.setSpan(new VerticallyCenteredImageSpan(
                            activity.getApplicationContext(), ToolResources.DrawableRes.shequ_ic_release_pen),
                    0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setHint(spannableString);
        }
    }

    /**
     * Lets updateUploadProgress drive the mask and percentage of both photo and video rows; each
     * subclass fills these two fields with its own view ids.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        protected View mask;
        protected TextView percentage;

        public MediaViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class PhotoViewHolder extends MediaViewHolder {
        ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_post_moment_item);
            mask = itemView.findViewById(ToolResources.IdRes.v_post_moment_item_mask);
            percentage = (TextView) itemView.findViewById(ToolResources.IdRes.tv_post_moment_item_percentage);
        }
    }

    private class VideoViewHolder extends MediaViewHolder {
        ImageView thumbnail;
        TextView duration;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_post_moment_item_video_thumbnail);
            mask = itemView.findViewById(ToolResources.IdRes.v_post_moment_item_video_mask);
            duration = (TextView) itemView.findViewById(ToolResources.IdRes.tv_post_moment_item_video_duration);
            percentage = (TextView) itemView.findViewById(ToolResources.IdRes.tv_post_moment_item_video_percentage);
        }
    }

    /**
     * Pushes the mask's bottom edge up in proportion to progress, so the dark overlay shrinks as
     * upload advances. Example: a 300px cell at progress 0.4 gets a 120px margin. The mask's
     * layout params must be MarginLayoutParams.
     */
    private void applyBottomMargin(View mask, int viewHeight, float progress) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mask.getLayoutParams();
        int marginBottom = (int) (viewHeight * progress);
        if (marginLayoutParams.bottomMargin != marginBottom) {
            marginLayoutParams.bottomMargin = marginBottom;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any class other than the three checked here maps to the footer type.
        AdapterItem item = items.get(position);
        return item instanceof MomentItem ? VIEW_TYPE_H :
                item instanceof PhotoItem ? VIEW_TYPE_PHOTO :
                        item instanceof VideoItem ? VIEW_TYPE_VIDEO :
                                VIEW_TYPE_FT;
    }

    /**
     * Mode 0, status 0 or full progress clear the mask and hide the percentage. Status 16 with
     * progress of at least 0.01 shows the percentage, e.g. 0.37 becomes 37, and a partial mask.
     * Every other case shows a full dark mask. Before the first layout, getHeight returns 0, so
     * the margin stays 0 until the row is bound again.
     */
    private void updateUploadProgress(int status, float uploadProgress, MediaViewHolder h) {
        if (mode == MODE_EDIT || status == 0 || uploadProgress == 1f) {
            h.mask.setBackgroundColor(Color.TRANSPARENT);
            h.percentage.setVisibility(View.INVISIBLE);
        } else {
            // the percentage is shown for status 16 once some progress has been made
            if (status == 16 && uploadProgress >= 0.01) {
                h.percentage.setVisibility(View.VISIBLE);
                h.percentage.setText(activity.getString(ToolResources.StringRes.yb_percentage, (int) (uploadProgress * 100f)));
                h.mask.setBackgroundColor(Color.parseColor("#80000000"));
                applyBottomMargin(h.mask, h.itemView.getHeight(), uploadProgress);
            } else {
                h.mask.setBackgroundColor(Color.parseColor("#80000000"));
                h.percentage.setVisibility(View.INVISIBLE);
                applyBottomMargin(h.mask, h.itemView.getHeight(), 0);
            }
        }
    }

    /**
     * Base row type. The moment reference is shared by every row in a run and is the key for all
     * lookups.
     */
    class AdapterItem {
        public AdapterItem(Moment moment) {
            this.moment = moment;
        }

        Moment moment;
    }

    /**
     * Header row for a moment; getMoments counts only these rows.
     */
    class MomentItem extends AdapterItem {

        MomentItem(Moment moment) {
            super(moment);
        }
    }

    /**
     * One row per photo, keeping its own Photo instance for progress updates.
     */
    class PhotoItem extends AdapterItem {

        PhotoItem(Photo photo, Moment moment) {
            super(moment);
            this.photo = photo;
        }

        Photo photo;
    }

    /**
     * The single media row of a video moment.
     */
    class VideoItem extends AdapterItem {

        VideoItem(Video video, Moment moment) {
            super(moment);
            this.video = video;
        }

        Video video;
    }

    /**
     * Spacer row that closes a moment's run.
     */
    class FooterItem extends AdapterItem {

        FooterItem(Moment moment) {
            super(moment);
        }
    }
}
