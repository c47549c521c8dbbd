/*
 * Shows an album as a grid of date header rows (renderType 1), photo cells (2) and video cells
 * (3). It keeps the user's picks in selectedItems, in the order they were chosen and capped at
 * maxSelect. Tapping a cell either toggles its selection or opens TimeAlbumPreviewActivity,
 * depending on the mode flags and maxSelect. Every change to the selection rebinds the affected
 * rows and posts AlbumSelectionChangedEvent on EventBus. Listeners then read the state back
 * through the getters, including the media id, flag and video path of the latest pick. In the
 * print modes, photos are filtered by minimum pixel size and, when printable, by aspect ratio
 * before they can be added.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.album.activity.TimeAlbumPreviewActivity;
import com.obterel.yuerbao.time.album.event.AlbumOpenCameraEvent;
import com.obterel.yuerbao.time.album.event.AlbumSelectionChangedEvent;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult.AlbumPhoto;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult.FeedItem;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TimeAlbumDetailsAdapter extends LoadMoreRecyclerAdapter<FeedItem> {

    // 是否发起的选择模式
    private boolean selectMode = false;
    private boolean printable = false;
    private boolean calendarPrint = false;
    private boolean hintEnabled = false;

    /**
     * Membership tests and removal go through List.contains and remove, which rely on FeedItem
     * equality.
     */
    private List<FeedItem> selectedItems = new ArrayList<>(0);

    /**
     * A value of 1 is single-pick mode. Tapping a printable photo then replaces the whole
     * selection instead of adding to it, and the checkbox icon is never made visible.
     */
    private int maxSelect = 0;
    /**
     * In either print mode, both the width and the height must be at least this many pixels.
     */
    private int minPixels;

    // 添加选择动作时记录的媒体信息
    private long selectedMediaId;
    /**
     * imgId of the most recently selected photo. This field and selectedMediaId keep their values
     * after that item is deselected.
     */
    private long selectedMediaFlag;

    private int itemHeight;

    /**
     * Cover imgUrl of the most recently selected video.
     */
    private String selectedVideoPath;

    public TimeAlbumDetailsAdapter(Context context, boolean selectMode, boolean printable, boolean calendarPrint,
                             boolean hintEnable, int minPixels, int maxSelect) {
        super(context, null);
        this.selectMode = selectMode;
        this.minPixels = minPixels;

        this.printable = printable;
        this.calendarPrint = calendarPrint;
        hintEnabled = hintEnable;

        this.maxSelect = maxSelect;

        // The height is a third of the screen width less 6dp in select mode, and a quarter less
        // 9dp otherwise. On a 1080px screen at density 3 that gives (1080 − 18) / 3 = 354px or
        // (1080 − 27) / 4 = 263px.
        if (selectMode) {
            itemHeight = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(6)) / 3f);
        } else {
            itemHeight = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(9)) / 4f);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_album_item_date, parent, false);
            viewHolder = new DateViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_include_album_item, parent, false);
            AlbumCoverHolder albumCoverHolder = new AlbumCoverHolder(view);
            viewHolder = albumCoverHolder;
            // Only cells get the fixed height; date headers keep the height from their layout.
            albumCoverHolder.itemView.getLayoutParams().height = itemHeight;
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int index) {
        final FeedItem item = items.get(index);

        int typeView = getViewType(index);
        if (typeView == 1) {
            final DateViewHolder dateViewHolder = (DateViewHolder) holder;

            dateViewHolder.dateView.setText(item.getFmtDate().title);
            dateViewHolder.selectAllView.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
            // In select mode the select-all label is shown even when maxSelect is 1, but its text
            // and click listener are set only when more than one item may be picked.
            if (selectMode && maxSelect > 1) {
                dateViewHolder.selectAllView.setText(item.allSelected ? "取消全选" : "全选");
                dateViewHolder.selectAllView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (item.allSelected) {   // 当已选此Section时, 显示取消全选, 点击移除全部; 通过allSelected记录选中状态
                            // index is the header's position at bind time. The group methods scan
                            // forward from it to the next header.
                            deselectGroup(index);
                        } else {    //添加日期下全部
                            selectGroup(index);
                        }
                    }
                });
            }
        } else if (typeView == 2) {
            final AlbumCoverHolder albumCoverHolder = (AlbumCoverHolder) holder;
            // The add tile shows a camera icon and posts AlbumOpenCameraEvent, but only when
            // hosted by TimeAlbumDetailsActivity.
            if (item.isAddItem) {
                albumCoverHolder.selectIcon.setVisibility(View.GONE);
                albumCoverHolder.syncIcon.setVisibility(View.GONE); //不显示同步图标

                albumCoverHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                albumCoverHolder.coverImage.setBackgroundColor(context.getResources().getColor(ToolResources.color.color_ff92a3));
                albumCoverHolder.coverImage.setImageResource(ToolResources.Drawable2.social_ic_funflat_release_photo);
                albumCoverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof TimeAlbumDetailsActivity) {
                            EventBus.getDefault().post(new AlbumOpenCameraEvent());
                        }
                    }
                });
            } else {
                albumCoverHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                albumCoverHolder.bindPhoto(item.getPhoto());
                // With maxSelect above 1, tapping the cell opens the preview and only the checkbox
                // toggles selection. With maxSelect of 1, tapping the cell itself selects the
                // photo.
                if (printable || selectMode) {   //可打印或者选择时 绑定点击事件
                    albumCoverHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(maxSelect > 1){
                                openPreview(item);
                            } else {
                                toggleSelection(albumCoverHolder, item);
                            }
                        }
                    });

                    albumCoverHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleSelection(albumCoverHolder, item);
                        }
                    });

                } else {    //查看模式点击进入预览
                    albumCoverHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openPreview(item);
                        }
                    });
                }

                if (printable || selectMode) {
                    if (maxSelect != 1) {
                        albumCoverHolder.selectIcon.setVisibility(View.VISIBLE);
                    }

                    // Photos use the "_1" checkbox drawables, while videos use the plain ones.
                    if (isSelected(item)) {
                        albumCoverHolder.selectIcon.setImageResource(ToolResources.Drawable2.social_ic_checkbox_selected_1);
                    } else {
                        albumCoverHolder.selectIcon.setImageResource(ToolResources.Drawable2.social_ic_checkbox_unselected_1);
                    }
                } else {
                    albumCoverHolder.selectIcon.setVisibility(View.GONE);
                }
            }
        } else if (typeView == 3) {
            final AlbumCoverHolder albumCoverHolder = (AlbumCoverHolder) holder;
            albumCoverHolder.bindVideo(item.getVideo());
            // This preview listener survives only outside select mode. In select mode it is
            // replaced below by a toggle listener, so videos never open the preview there.
            albumCoverHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPreview(item);
                }
            });

            if (selectMode) {
                if (maxSelect != 1) {
                    albumCoverHolder.selectIcon.setVisibility(View.VISIBLE);
                }
                if (selectedItems.contains(item)) {
                    albumCoverHolder.selectIcon.setImageResource(ToolResources.Drawable2.social_ic_checkbox_selected);
                } else {
                    albumCoverHolder.selectIcon.setImageResource(ToolResources.Drawable2.social_ic_checkbox_unselected);
                }

                albumCoverHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time from the view rather than taken
                        // from index, so the rebind hits the row as it is laid out now.
                        final int position = recyclerView.getChildLayoutPosition(albumCoverHolder.itemView);

                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            // When the selection is full, the toast is shown and nothing is added,
                            // but the row still rebinds and the event is still posted. With
                            // maxSelect of 1, a second video is refused until the first one is
                            // deselected.
                            if (getSelectedCount() >= maxSelect) {
                                ToastUtils.showShortToast(context.getResources().getString(ToolResources.StringRes.time_album_video_select_full, maxSelect));
                            } else {
                                selectedItems.add(item);
                                // Records the video's momentId and its cover imgUrl as the latest
                                // pick. In single-pick mode it also warns when the video was
                                // already synced.
                                selectedMediaId = item.getVideo().momentId;
                                selectedVideoPath = item.getVideo().imgUrl;
                                if(maxSelect == 1 && item.getVideo().hasSync)
                                    ToastUtils.showShortToast("重复上传的视频无法进\n入小视频“热门”频道哦！");
                            }
                        }
                        notifyItemChanged(position);

                        EventBus.getDefault().post(new AlbumSelectionChangedEvent());
                    }
                });

                if (item.getVideo().hasSync) {
                    albumCoverHolder.syncIcon.setVisibility(View.VISIBLE);
                } else {
                    albumCoverHolder.syncIcon.setVisibility(View.GONE);
                }
            } else {
                albumCoverHolder.syncIcon.setVisibility(View.GONE);

                albumCoverHolder.selectIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // Returns 1 for a header, 2 for a photo or the add tile, and 3 for a video, as the bind
        // branches expect.
        final FeedItem item = items.get(position);
        return item.renderType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * In multi-pick mode, a selected photo is removed. Otherwise, a full selection shows a toast
     * and returns without rebinding. A photo that fails isPrintablePhoto is not added and no event
     * is posted, but its row still rebinds. In single-pick mode, every tap on a printable photo
     * clears the selection and re-adds that photo, so tapping it again keeps it selected. With
     * calendarPrint, trackEvent runs on every add attempt, including rejected ones.
     */
    private void toggleSelection(AlbumCoverHolder albumCoverHolder, FeedItem item) {
        final int position = recyclerView.getChildLayoutPosition(albumCoverHolder.itemView);
        AlbumPhoto photo = item.getPhoto();
        boolean needNtfy = true;

        if (isSelected(item) && maxSelect != 1) {
            removeSelected(item);
        } else {
            if (getSelectedCount() >= maxSelect && maxSelect != 1) {
                ToastUtils.showShortToast(context.getResources().getString(ToolResources.StringRes.time_album_select_full, maxSelect));
                return;
            }
            if (isPrintablePhoto(photo)) {
                if (maxSelect == 1) {
                    clearSelection();
                }
                addSelected(item);
                selectedMediaId = photo.momentId;
                selectedMediaFlag = photo.imgId;
            } else {
                needNtfy = false;
            }

            if (calendarPrint) {
                trackEvent(0, "台历打印网络相册库");
            } else if (hintEnabled) {

            }
        }
        notifyItemChanged(position);

        if (needNtfy) {
            EventBus.getDefault().post(new AlbumSelectionChangedEvent());
        }
    }

    /**
     * Outside both print modes the first test is skipped and every photo passes. In a print mode,
     * either side below minPixels shows a toast and rejects the photo. Only printable also checks
     * the width-to-height ratio: for example, 4000×1800 gives about 2.22 and is rejected, and a
     * height of 0 gives 0 and is rejected. Every call can show a toast, so a group select may show
     * one for each rejected photo.
     */
    private boolean isPrintablePhoto(AlbumPhoto photo) {

        boolean success = (calendarPrint || printable) && (photo.width >= minPixels && photo.height >= minPixels);
        if ((calendarPrint || printable) && !success) {
            ToastUtils.showShortToast("该照片像素过低，不适合打印哦");
            return false;
        } else {
            if (printable) {
                float aspect = photo.height > 0 ? (photo.width * 1f / photo.height) : 0;
                // 宽高比需在 0.5 到 2 之间
                success = aspect > 0.5f && aspect < 2f;
                if (!success) {
                    ToastUtils.showShortToast("该照片尺寸不合适，无法打印");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Removes every photo and video after the header up to the next header, then rebinds from the
     * header to the last media row. For example, with a header at 5, media at 6 to 9 and the next
     * header at 10, it refreshes 5 rows starting at 5.
     */
    private void deselectGroup(int sectionIndex) {
        int endIndex = sectionIndex;
        for (int i = sectionIndex + 1; i < items.size(); i++) {  //移除该日期下的选择, 遇到下一日期时停止
            FeedItem feedItem = items.get(i);

            if (feedItem.renderType == 2 || feedItem.renderType == 3) {
                selectedItems.remove(feedItem);
                endIndex = i;
            } else if (feedItem.renderType == 1) {
                break;
            }
        }

        FeedItem section = items.get(sectionIndex);
        section.allSelected = false;
        notifyItemRangeChanged(sectionIndex, endIndex - sectionIndex + 1);
        EventBus.getDefault().post(new AlbumSelectionChangedEvent());
    }

    /**
     * Adds unselected rows after the header until the next header is reached or the count hits
     * maxSelect. Photos must pass isPrintablePhoto; videos are added without checks and without
     * updating the video path or media id. allSelected is set whenever at least one row was added,
     * even if the cap stopped the loop partway through the section. The rebind range runs from the
     * header to the last row added, so skipped rows in between are refreshed too.
     */
    private void selectGroup(int sectionIndex) {
        if (getSelectedCount() >= maxSelect) {
            ToastUtils.showShortToast(context.getResources().getString(ToolResources.StringRes.time_album_select_full, maxSelect));
            return;
        }

        int endIndex = sectionIndex;
        int i = sectionIndex + 1;
        for (; i < items.size() && getSelectedCount() < maxSelect; i++) {  //添加该日期下的选择, 遇到下一日期或达到上限时停止
            FeedItem feedItem = items.get(i);

            if (feedItem.renderType == 2) { //图片类型
                AlbumPhoto photo = feedItem.getPhoto();
                if (!isSelected(feedItem) && isPrintablePhoto(photo)) {
                    addSelected(feedItem);
                    selectedMediaFlag = photo.imgId;
                    selectedMediaId = photo.momentId;
                    endIndex = i;
                }
            } else if (feedItem.renderType == 3) {  // 视频类型
                if (!isSelected(feedItem)) {
                    addSelected(feedItem);
                    endIndex = i;
                }
            } else if (feedItem.renderType == 1) {  //下一时间section
                break;
            }
        }

        if (endIndex > sectionIndex) {
            FeedItem item = items.get(sectionIndex);
            item.allSelected = true;
            notifyItemRangeChanged(sectionIndex, endIndex - sectionIndex + 1);
            EventBus.getDefault().post(new AlbumSelectionChangedEvent());
        }
    }

    /**
     * Only used in single-pick mode, just before the new photo is added.
     */
    private void clearSelection() {
        selectedItems.clear();
    }

    public void addSelected(FeedItem item) {
        selectedItems.add(item);
    }

    public void removeSelected(FeedItem item) {
        selectedItems.remove(item);
    }

    private int getSelectedCount() {
        return selectedItems.size();
    }

    private boolean isSelected(FeedItem item) {
        return selectedItems.contains(item);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection directly.
     */
    public List<FeedItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Only photos, in selection order; videos are skipped.
     */
    public List<AlbumPhoto> getSelectedPhotos() {
        List<AlbumPhoto> list = new ArrayList<>();
        for (FeedItem feedItem : selectedItems) {
            if (feedItem.renderType == 2) {
                list.add(feedItem.getPhoto());
            }
        }
        return list;
    }

    /**
     * Photo imgUrls only, in selection order.
     */
    public ArrayList<String> getSelectedPhotoUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        FeedItem tmpItem;
        for (int i = 0; i < selectedItems.size(); i++) {
            tmpItem = selectedItems.get(i);
            if (tmpItem.renderType == 2)
                urls.add(tmpItem.getPhoto().imgUrl);
        }
        return urls;
    }

    /**
     * Photos give their own URL and videos the address of their original video (originThumb; imgUrl is their
     * cover, which getSelectedVideoPath gives), in selection order: the trim page downloads and cuts this path.
     */
    public List<String> getSelectedImageUrls() {
        int size = selectedItems.size();
        List<String> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            FeedItem item = selectedItems.get(i);
            if (item.renderType == 2) {
                result.add(item.getPhoto().imgUrl);
            } else if (item.renderType == 3) {
                result.add(item.getVideo().originThumb);
            }
        }
        return result;
    }

    public long getSelectedMediaId() {
        return selectedMediaId;
    }

    public long getSelectedMediaFlag() {
        return selectedMediaFlag;
    }

    public String getSelectedVideoPath(){
        return selectedVideoPath;
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {

        TextView selectAllView;     //全选
        TextView dateView;  //时间

        public DateViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_date);
            selectAllView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_select_all);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // When the layout manager is a grid, the footer and date headers span the full row and
        // every cell takes one span. Any other layout manager gets no lookup.
        if (layoutManager instanceof GridLayoutManager) {

            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    if (isFooter(position)) {   // 底部等
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    } else if (getItemViewType(position) == 1) {    // 日期
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
        setNoMoreView(null);
    }

    /**
     * The preview index counts only photo and video rows before the item, matched by reference.
     * For example, the rows [header, photo, photo, header, video] give 2 for the video. If the
     * item is not found, the index equals the number of media rows. maxSelect is passed as
     * total_count.
     */
    private void openPreview(FeedItem item) {
        int position = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FeedItem feedItem = items.get(i);
            if (feedItem.renderType == 2 || feedItem.renderType == 3) {
                if (item == feedItem) {
                    break;
                }

                position++;
            }
        }

        Intent intent = new Intent(context, TimeAlbumPreviewActivity.class);
        intent.putExtra("index", position);
        intent.putExtra("total_count", maxSelect);
        intent.putExtra("select_mode", selectMode);
        context.startActivity(intent);
    }
}
