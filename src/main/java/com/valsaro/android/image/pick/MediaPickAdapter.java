/*
 * Builds and shows the media picker grid from a media query cursor. The constructor fixes the mode
 * from pickType, sizes cells to a third of the screen width and may seed a camera row. loadMedia
 * then rebuilds every row from the cursor, inserting date headers and the camera row, and binding
 * draws each row by its type. Selection is not stored here: checkbox taps and select all post
 * EventBus events, and redraws read the shared selectedPaths list. Partial redraws use the select
 * and upload_tag payloads, and headers span a full row only when the RecyclerView uses a
 * GridLayoutManager.
 */
package com.valsaro.android.image.pick;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.image.R;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Grid adapter for the media picker. Items mix three kinds keyed by MediaModel.type: 0 is a date
 * header, 1 is a photo or video, 2 is the camera button. The view type is that same value.
 */
class MediaPickAdapter extends BaseRecyclerAdapter<MediaModel> implements View.OnClickListener{

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView pictureView;
        ImageView selectView;
        TextView durationText;
        ImageView videoLogoView; //上传视频的小图标
        View videoShadowView;
        ImageView uploadFlagView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_pic);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_duration);
            videoLogoView = (ImageView) itemView.findViewById(R.id.tv_video_logo);
            videoShadowView = itemView.findViewById(R.id.video_shadow);
            uploadFlagView = (ImageView) itemView.findViewById(R.id.iv_upload_flag);
        }

    }

    class CameraViewHolder extends RecyclerView.ViewHolder {

        CameraViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView selectAllText;

        DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_photo_date);
            selectAllText = (TextView) itemView.findViewById(R.id.tv_photo_select_all);
        }
    }

    /**
     * Owned by the caller; this adapter only calls contains on it to draw checkboxes and never
     * adds or removes paths itself.
     */
    private List<String> selectedPaths;
    /**
     * 1 turns on per-day date headers, any other value gives a flat list; video mode forces 1.
     */
    private int groupByDate;
    /**
     * 1 reverses the order of rows inside each day group, and any other value keeps the cursor's
     * order.
     */
    private int sortMode;
    private boolean singleSelect;

    private SimpleDateFormat dateFormat;
    private int itemSize;
    /**
     * Applied only to a date header bound at position 0.
     */
    private int topPadding;
    private int pickType;
    private boolean isVideoMode;// 是否是仅视频模式
    /**
     * Adapter position of the last tapped checkbox, -1 before any tap.
     */
    private int selectedPosition = -1;
    private boolean cameraEnabled = true;

    /**
     * Gates the upload flag, its payload refresh and both already-uploaded toasts.
     */
    private boolean checkUploaded;

    private boolean hideSelectBox = false;

    public MediaPickAdapter(MediaPickFragment fragment, List<String> selectedPaths, int groupByDate,
                            boolean singleSelect, int pickType, int sortMode, boolean openCameraEnabled, boolean hideSelectBox, boolean checkUploaded) {
        super(fragment, null);
        this.selectedPaths = selectedPaths;
        this.groupByDate = groupByDate;
        this.sortMode = sortMode;
        this.singleSelect = singleSelect;
        this.hideSelectBox = hideSelectBox;
        this.pickType = pickType;
        // 视频模式下强制按日期分组
        if (MediaQueryHelper.isVideoType(pickType)) {
            this.groupByDate = 1;
        }
        // Cell size for a 3-column grid with 6dp taken off the width: on a 1080px screen at
        // density 3 this is (1080 - 18) / 3 = 354px, later used as the height of camera and media
        // cells.
        int spanCount = 3;
        float spacing = AndroidUtils.dp2px(6.0F);
        itemSize = (int) ((ScreenUtils.getScreenWidth() - spacing) / (float) spanCount);
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        // Day strings use GMT+8, so both grouping and header text follow that zone's calendar day
        // whatever the device zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        this.cameraEnabled = openCameraEnabled;
        this.checkUploaded = checkUploaded;

        isVideoMode = MediaQueryHelper.isVideoType(pickType);
        // In video mode the camera row stays enabled only if some activity in this app's own
        // package answers the record action.
        if (isVideoMode && openCameraEnabled) {
            // 仅当存在录像页面时才显示录像按钮
            Intent intent = new Intent("com.valsaro.android.video.record");
            intent.setPackage(context.getPackageName());
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            this.cameraEnabled = (resolveInfo != null);
        }

        //初始化摄像机项
        addLeadingItems();
    }

    /**
     * 添加日期和摄像机按钮项
     */
    private void addLeadingItems() {
        // Seeds rows only in photo mode with the camera on: today's header when grouping, then the
        // camera row; video mode starts with no rows at all.
        if (!isVideoMode && cameraEnabled) {
            if (groupByDate == 1) {
                items.add(new MediaModel(formatDate(System.currentTimeMillis())));
            }
            items.add(new MediaModel()); // 摄像机按钮
        }
    }

    void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        // Rebinds position 0 so a header already on screen picks up the new padding; an empty list
        // is left alone.
        if (getDataCount() > 0) {
            notifyItemChanged(0);
        }
    }

    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 数据库查询结果回调cursor, 要求该cursor以时间从新到旧排序
     */
    void loadMedia(Cursor cursor) {
        // A null or empty cursor resets the list to the leading rows only, dropping any media
        // shown before.
        if (cursor == null || !cursor.moveToFirst()) {
            items.clear();
            addLeadingItems();
            notifyDataSetChanged();
            return;
        }
        String videoPaths = "";
        if (isVideoMode) {
            // Path list kept in preferences, used only as a fallback source of the upload tag when
            // the cursor lacks that column.
            videoPaths = PreferenceUtils.getStringOrDefault(AndroidUtils.getAppContext(), "time_moment_video_local_paths", "");
        }

        // temp buffers the current day's media so sortMode can reorder it before it is appended
        // after that day's header.
        ArrayList<MediaModel> temp = new ArrayList<>();
        List<MediaModel> list = new ArrayList<>();  ///这个才是要作为list刷新适配器的对象
        MediaModel cachedDateInfo = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {


            String path = cursor.getString(cursor.getColumnIndex(MediaQueryHelper.getDataColumn(pickType)));

            // Rows with no path, GIF files (by lower-cased extension) and files missing on disk
            // are skipped without opening a header.
            if (TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif") || !new File(path).exists()) {
                cursor.moveToNext();
                continue;
            }
            long videoDuration = 0;
            if (isVideoMode) {
                // Duration is read only in video mode; for photos it stays 0, so the duration text
                // is empty.
                videoDuration = cursor.getLong(cursor.getColumnIndex(MediaQueryHelper.getDurationColumn(pickType)));
            }

            if (groupByDate == 1) {

                long millis = cursor.getLong(cursor.getColumnIndex(MediaQueryHelper.getDateColumn(pickType)));

                String date = formatDate(millis);
                // The first kept row opens the first group with its own day rather than today's,
                // followed by the camera row when enabled; both branches add the same row.
                if (cachedDateInfo == null) {
                    cachedDateInfo = new MediaModel(date);
                    list.add(cachedDateInfo);
                    if (isVideoMode && cameraEnabled) {
                        list.add(new MediaModel());//视频动态参数的时候 有录像按钮
                    } else if (!isVideoMode && cameraEnabled) {
                        list.add(new MediaModel());
                    }
                } else if (!TextUtils.equals(cachedDateInfo.date, date)) {
                    list.addAll(temp); //根据时间分组，把上个时间分组的内容加到上一个时间里
                    cachedDateInfo = new MediaModel(date);
                    list.add(cachedDateInfo);
                    temp.clear();
                }
                MediaModel mediaModel;

                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException when md5 or upload_tag
                    // is not a cursor column, which routes to the fallback below.
                    String md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
                    int uploadTag = cursor.getInt(cursor.getColumnIndexOrThrow("upload_tag"));
                    // Milliseconds become whole seconds: 65000 ms gives 65, which formatDuration
                    // splits into 1 minute 5 seconds.
                    mediaModel = new MediaModel(path, date, videoDuration > 0 ? formatDuration((int) videoDuration / 1000) : "", md5, uploadTag);

                } catch (IllegalArgumentException e) {
                    // The fallback tag is 1 when the path occurs anywhere inside the stored
                    // preference string, and 0 otherwise.
                    int uploadTag = videoPaths.contains(path) ? 1 : 0;
                    mediaModel = new MediaModel(path, date, videoDuration > 0 ? formatDuration((int) videoDuration / 1000) : "", uploadTag);
                }
                // sortMode 1 inserts each row at the front, so with a newest-first cursor each day
                // ends up oldest first; otherwise rows are appended in cursor order.
                temp.add(sortMode == 1 ? 0 : temp.size(), mediaModel);
            } else {
                // Flat mode puts the camera row first, added once while the list is still empty;
                // date stays null for every row.
                if (list.isEmpty() && !isVideoMode && cameraEnabled) {
                    list.add(new MediaModel()); // 放第一个
                } else if (list.isEmpty() && isVideoMode && cameraEnabled) {
                    list.add(new MediaModel());
                }
                MediaModel mediaModel;
                try {
                    String md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
                    int uploadTag = cursor.getInt(cursor.getColumnIndexOrThrow("upload_tag"));
                    mediaModel = new MediaModel(path, null, videoDuration > 0 ? formatDuration((int) videoDuration / 1000) : "", md5, uploadTag);

                } catch (IllegalArgumentException e) {
                    // Without the columns, flat mode leaves md5 null and uploadTag 0.
                    mediaModel = new MediaModel(path, null, videoDuration > 0 ? formatDuration((int) videoDuration / 1000) : "");
                }
                list.add(mediaModel);
            }
            cursor.moveToNext();
        }

        // Flushes the last day's buffer, which no date change triggered.
        list.addAll(temp);

        // Rows are swapped in one step and the whole grid is redrawn.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();

    }

    private String formatDate(long time) {
        return dateFormat.format(time);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType equals MediaModel.type. Every value other than 0 and 2 gets a media cell.
        if (viewType == 0) { // 日期栏
            holder = new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.image_layout_photo_date_item, parent, false));
        } else if (viewType == 2) { // 摄像机按钮
            holder = new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.image_layout_photo_pick_item_camera, parent, false));
            // Only camera and media cells get the fixed itemSize height; date headers keep their
            // layout's height.
            holder.itemView.getLayoutParams().height = itemSize;
        } else {
            holder = new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.image_layout_photo_item, parent, false));
            holder.itemView.getLayoutParams().height = itemSize;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // No payload means a full bind through the base path.
        if (CollectionUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the first payload is read; a value other than select or upload_tag leaves the view
        // unchanged.
        String payload = (String) payloads.get(0);
        if ("select".equals(payload)) {
            MediaModel item = items.get(position);
            if (item.type == 0) {
                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                if (isVideoMode){
                    dateViewHolder.selectAllText.setVisibility(View.GONE);
                }else {
                    // Select all shows only when the list holds more than two rows, so a lone
                    // header plus camera row hides it.
                    if (items.size() > 2){
                        dateViewHolder.selectAllText.setVisibility(View.VISIBLE);
                        dateViewHolder.selectAllText.setText(item.selectAll ? "取消全选" : "全选");
                    }else {
                        dateViewHolder.selectAllText.setVisibility(View.GONE);
                    }

                }
            } else if (item.type == 1) {

                if (!isVideoMode) { // 视频不需要选选框
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                    photoViewHolder.selectView.setVisibility(hideSelectBox ? View.GONE : View.VISIBLE);
                    photoViewHolder.selectView.setImageResource(selectedPaths.contains(item.path)
                            ? R.drawable.social_ic_checkbox_selected : R.drawable.social_ic_checkbox_unselected);
                }
            }
        } else if ("upload_tag".equals(payload) && checkUploaded) {
            MediaModel item = items.get(position);
            if (item.type == 1) {
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                if (item.hasUploadTag()) {
                    photoViewHolder.uploadFlagView.setVisibility(View.VISIBLE);
                    photoViewHolder.uploadFlagView.setImageResource(R.drawable.social_tag_upload);
                } else {
                    photoViewHolder.uploadFlagView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MediaModel item = items.get(position);
        if (item.type == 0) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            // Padding is set in both cases because holders are recycled, and a header reused at
            // another position must lose the top padding.
            dateViewHolder.itemView.setPadding(0, (position == 0) ? topPadding : 0, 0, 0);
            dateViewHolder.dateText.setText(item.date);
            if (isVideoMode){
                dateViewHolder.selectAllText.setVisibility(View.GONE);
            }else {
                if (items.size() > 2){
                    dateViewHolder.selectAllText.setVisibility(View.VISIBLE);
                    dateViewHolder.selectAllText.setText(item.selectAll ? "取消全选" : "全选");
                }else {
                    dateViewHolder.selectAllText.setVisibility(View.GONE);
                }
                final int currentPosition = position;
                dateViewHolder.selectAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelectAll(item, currentPosition);
                    }
                });

            }
        } else if (item.type == 1) {
            PhotoViewHolder pictureViewHolder = (PhotoViewHolder) holder;
            boolean needFlagForUpload;
            pictureViewHolder.itemView.setTag(item.path);
            // Paths are filesystem paths, so the file scheme is prefixed for the loader.
            ImageLoader.with(context).load("file://" + item.path).placeholder(R.drawable.image_photo_default).centerCrop().into(pictureViewHolder.pictureView);
            // The upload flag shows only when the row is tagged and upload checking is on.
            needFlagForUpload = item.hasUploadTag() && checkUploaded;
            if (isVideoMode) {
                pictureViewHolder.videoShadowView.setVisibility(View.VISIBLE);
                pictureViewHolder.selectView.setVisibility(View.GONE);
                pictureViewHolder.videoShadowView.setBackgroundResource(R.drawable.shqu_img_video_cover);
                pictureViewHolder.durationText.setText(item.duration);
                // In video mode the upload flag takes the place of the camera logo instead of
                // stacking on it.
                if (needFlagForUpload) {
                    pictureViewHolder.videoLogoView.setVisibility(View.GONE);
                } else {
                    pictureViewHolder.videoLogoView.setImageResource(R.drawable.shequ_ic_video_vidicon);
                    pictureViewHolder.videoLogoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (!hideSelectBox){
                    pictureViewHolder.selectView.setVisibility(View.VISIBLE);
                }else {
                    pictureViewHolder.selectView.setVisibility(View.GONE);
                }

                pictureViewHolder.selectView.setImageResource(selectedPaths.contains(item.path)
                        ? R.drawable.social_ic_checkbox_selected : R.drawable.social_ic_checkbox_unselected);
                pictureViewHolder.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter never edits selectedPaths; it posts the path and relies on
                        // the event's receiver to update the list that the redraw below reads.
                        EventBus.getDefault().post(new ImagePathEvent(item.path));
                        // In multi-select mode a different, earlier tapped position is also
                        // redrawn with the select payload.
                        if (!singleSelect && selectedPosition != position) {
                            if (selectedPosition >= 0) {
                                notifyItemChanged(selectedPosition, "select");
                            }
                        }
                        notifyItemChanged(position, "select");
                        selectedPosition = position;
                        // This toast fires only for a path that is in selectedPaths at this point
                        // and carries the upload tag.
                        if (checkUploaded && selectedPaths.contains(item.path) && item.hasUploadTag()) {
                            ToastUtils.showShortToast("该照片已上传过哦");
                        }
                    }
                });
            }
            // Applies in both modes and resets the flag for recycled cells that had it shown.
            if (needFlagForUpload) {
                pictureViewHolder.uploadFlagView.setVisibility(View.VISIBLE);
                pictureViewHolder.uploadFlagView.setImageResource(R.drawable.social_tag_upload);
            } else {
                pictureViewHolder.uploadFlagView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) { // 按照分组设置SpanSize
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions beyond the rows get a single span instead of reading past the
                    // list.
                    if(position >= items.size()){
                        return 1;
                    }
                    // Date headers take the whole row, while every other row takes one span.
                    return items.get(position).type == 0 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private void toggleSelectAll(MediaModel item, int position) {

        // Goes ahead when the fragment is not a MediaPickFragment, when the header is being
        // deselected, or when the fragment reports its selection is not full; otherwise it shows
        // the full-selection toast.
        if (!(fragment instanceof MediaPickFragment) || item.selectAll || !((MediaPickFragment) fragment).isSelectionFull()) {
            item.selectAll = !item.selectAll;
            List<String> paths = new ArrayList<>();
            boolean hasUploadTag = false;
            // The walk starts at the header, skips rows without a path such as headers and the
            // camera, and stops at the first path from another day. With header A at 0, camera at
            // 1, A photos at 2 to 4, header B at 5 and a B photo at 6, it collects positions 2 to
            // 4.
            for (int i = position; i < items.size(); i++) {
                MediaModel content = items.get(i);
                if (!TextUtils.isEmpty(content.path)) {
                    if (TextUtils.equals(item.date, content.date)) {
                        if (content.hasUploadTag()) {
                            hasUploadTag = true;
                        }
                        paths.add(content.path);
                    } else {
                        break;
                    }
                }
            }
            // Warns only when selecting, not deselecting, a day that holds at least one uploaded
            // item.
            if (checkUploaded && hasUploadTag && item.selectAll) {
                ToastUtils.showShortToast("有部分照片已上传过");
            }
            // The event carries the new state and every path of that day; the receiver decides how
            // selectedPaths changes.
            EventBus.getDefault().post(new SelectionChangeEvent(item.selectAll, paths));
            // 刷新选择框
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            notifyItemRangeChanged(start, end - start + 1, "select");
        } else {
            ToastUtils.showToastById(R.string.string_pick_full);
        }

    }

    /**
     * 将秒转换位 HH：MM：SS
     */
    private String formatDuration(int seconds) {
        // Splits seconds into parts: 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and sec 3725
        // - 3720 = 5.
        int hour = seconds / 3600;
        int minute = (seconds - 3600 * hour) / 60;
        int sec = seconds - (3600 * hour + minute * 60);
        // Below one hour the minutes-seconds resource is used, and from one hour on the
        // hours-minutes-seconds resource.
        return hour == 0 ? String.format(context.getString(R.string.video_formate_details_ms), minute, sec) : String.format(context.getString(R.string.video_formate_details_hms), hour, minute, sec);
    }


}
