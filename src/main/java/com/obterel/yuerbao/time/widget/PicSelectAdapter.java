/*
 * Grid of picked pictures or videos, backed by the base recycler adapter's items list. In modes 1
 * and 5 a trailing add cell (view type 0) appears while fewer than maxCount items exist. Tapping
 * it opens the picker with request 1112, and tapping a local picture opens the filter editor with
 * request 1113. The hosting Activity must pass both results to onPickResult. Other modes show a
 * play icon on each item and no add cell. Deletes, picks and edited pictures report the new item
 * count through the count listener.
 */
package com.obterel.yuerbao.time.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.image.FilterShowLauncher;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.exp.ToolExpEditActivity;
import com.obterel.yuerbao.tool.utils.ItemDragCallback;
import com.obterel.yuerbao.tool.utils.YuerbaoRouter;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.sensetime.stmobile.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PicSelectAdapter<T extends PicSelectAdapter.PicItem> extends BaseRecyclerAdapter<T> {

    /**
     * Cap on item count. The add cell disappears once items.size() reaches it, and the picker
     * receives the same limit.
     */
    protected int maxCount = 9;
    /**
     * Passed unchanged to the picker as its uimode extra.
     */
    protected int uiMode;
    /**
     * Index of the picture sent to the filter editor. replaceSelectedPic writes the edited file
     * back at this index.
     */
    protected int selectedPosition;
    /**
     * Modes 1 and 5 give the picture layout, with delete buttons and an add cell. Any other value
     * gives the video layout, with a play icon.
     */
    private int mode = 1;
    private boolean editable;
    /**
     * When true, tapping play on a local processed video goes to cropListener instead of opening
     * the video.
     */
    private boolean cropEnabled;
    private OnItemClickListener cropListener;
    /**
     * Used only for network pictures in the picture layout. Without it, those taps show a toast.
     */
    private OnItemClickListener imageClickListener;
    private CountChangeListener countListener;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public PicSelectAdapter(Context context) {
        super(context, null);
        // Repeats the field default, so maxCount is 9 until setMaxCount is called.
        this.maxCount = 9;
    }

    @Override
    public void removeItem(T itemObject) {
        super.removeItem(itemObject);
        // Redraws the whole list rather than one removal, because each cell's click handlers
        // captured positions at bind time and the add cell shifts with the count.
        notifyDataSetChanged();
    }

    @Override
    public boolean addItems(Collection items) {
        boolean isSuccess = super.addItems(items);
        notifyDataSetChanged();
        return isSuccess;
    }

    @Override
    public boolean insertItems(int position, Collection items) {
        boolean isSuccess = super.insertItems(position, items);
        notifyDataSetChanged();
        return isSuccess;
    }

    @Override
    public void insertItem(int position, T itemObject) {
        super.insertItem(position, itemObject);
        notifyDataSetChanged();
    }

    @Override
    public boolean addItem(T itemObject) {
        boolean isSuccess = super.addItem(itemObject);
        notifyDataSetChanged();
        return isSuccess;
    }

    @Override
    public void removeItemAt(int index) {
        super.removeItemAt(index);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same layout. bindItemViewHolder shows or hides its sub-views
        // per type.
        View view = LayoutInflater.from(context).inflate(R.layout.tool_layout_pic_select_item, parent, false);
        return new PicViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PicViewHolder holder = (PicViewHolder) viewHolder;
        // Type 0 is the add cell from getViewType. It has no backing item, so items.get is never
        // reached for it.
        if (holder.getItemViewType() == 0) {
            // 添加图片按钮
            holder.addPicLayout.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
            holder.editTextView.setVisibility(View.GONE);
            holder.selectMask.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.maxCountView.setText(context.getString(R.string.time_select_pic_max_count, maxCount));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time against the current list, so the limit holds even if
                    // items changed after binding.
                    if (items.size() < maxCount) {
                        // 打开图片选择器
                        if (context instanceof ToolExpEditActivity) {
                            // Only the experience-edit activity records this tap.
                            trackEvent(position, "经验分享-图片插件按钮");
                        }
                        openPicker();
                    } else {
                        ToastUtils.showShortToast("只能添加" + maxCount + "张图片");
                    }

                }
            });
        } else {
            holder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final PicItem item = items.get(position);
            // Picture layout: delete button, mask, and taps on the picture itself.
            if (mode == 1 || mode == 5) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.selectMask.setVisibility(View.VISIBLE);
                holder.addPicLayout.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);

                // 删除图片
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(context).content("确认删除图片？").positiveText("确定").onPositive(
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Re-reads the position when the dialog is confirmed,
                                        // since the bound position may be stale by then.
                                        // Subtracting one when a header exists turns the layout
                                        // position into an items index. The range check ignores a
                                        // cell that is already gone.
                                        int position = recyclerView.getChildLayoutPosition(holder.itemView) - (hasHeader()? 1 : 0);
                                        if (position >= 0 && position < items.size()) {
                                            removeItemAt(position);
                                            notifyCountChanged();
                                        }
                                    }
                                }).show();
                    }
                });

                // 加载图片到预览图
                if (!TextUtils.isEmpty(item.getPath())) {
                    // Paths starting with http are remote. They can't be edited locally, so taps
                    // go to imageClickListener or fall back to a toast.
                    if (item.getPath().startsWith("http")) {
                        ImageLoader.with(context).load(item.getPath()).asNetworkImage().into(holder.picView);
                        holder.picView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageClickListener  != null) {
                                    // Passes the position captured at bind time, unlike the local
                                    // branch, which reads it again.
                                    imageClickListener.onItemClick(v, position);
                                } else {
                                    ToastUtils.showShortToast("抱歉，网络图片不支持裁剪");
                                }
                            }
                        });
                    } else {
                        ImageLoader.with(context).load("file://" + item.getPath()).asLocalImage().into(holder.picView);
                        holder.picView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trackEvent(position, "发帖页-图片编辑");
                                // Recomputed from the layout with the same header offset as the
                                // delete handler, so the tapped item is edited even after other
                                // cells moved.
                                selectedPosition = recyclerView.getChildLayoutPosition(holder.itemView) - (hasHeader()? 1 : 0);
                                editImage(selectedPosition, items.get(selectedPosition).getPath());
                            }
                        });
                    }
                }

                // 编辑
                holder.editTextView.setText(R.string.photo_edit);
                // The edit label only shows or hides here. No click handler is set on it.
                holder.editTextView.setVisibility(editable ? View.VISIBLE : View.GONE);
                if (editable) {
                    holder.editTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funfalt_beautify, 0, 0, 0);
                }
            } else {
                // Video layout: no delete button or add cell, and interaction only through the
                // play icon.
                holder.deleteView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.selectMask.setVisibility(View.VISIBLE);
                holder.addPicLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getPath())) {
                    if (item.getPath().startsWith("http")) {
                        ImageLoader.with(context).load(item.getPath()).into(holder.picView);
                    } else {
                        ImageLoader.with(context).load("file://" + item.getPath()).asLocalImage().into(holder.picView);
                    }
                } else {
                    // With no processed path, a thumbnail is drawn from the source video file.
                    ImageLoader.with(context).load("file://" + item.getSourcePath()).placeholder(com.valsaro.android.image.R.drawable.image_photo_default).asVideoThumbnail().into(holder.picView);
                }
                holder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cropping applies only to a local processed file. Remote or unprocessed
                        // items open the source video instead. If cropListener is null, the tap
                        // does nothing.
                        if (cropEnabled && !TextUtils.isEmpty(item.getPath())
                                && !item.getPath().startsWith("http")) {
                            if (cropListener != null) {
                                cropListener.onItemClick(v, position);
                            }
                        } else {
                            YuerbaoRouter.openVideoUrl(context, item.getSourcePath());
                        }
                    }
                });
                holder.editTextView.setText(R.string.video_edit);
                holder.editTextView.setVisibility(editable ? View.VISIBLE : View.GONE);
                if (editable) {
                    holder.editTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funfalt_beautify, 0, 0, 0);
                }
            }
        }
    }

    public void setCropListener(OnItemClickListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setImageClickListener(OnItemClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Skips remote items and keeps list order, so the result can be shorter than the item count.
     */
    public ArrayList<String> getLocalPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (PicItem item : items) {
            if (!item.getPath().startsWith("http")) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    /**
     * Subclasses build their item type here. onPickResult and replaceSelectedPic always pass an
     * empty source path.
     */
    public abstract T createItem(String path, String sourcePath);

    /**
     * Starts this app's own picker activity by action and package for request 1112. The context
     * must be an Activity. If no picker activity exists, the error is only printed.
     */
    protected void openPicker() {
        try {
            Intent intent = new Intent("com.valsaro.android.action.pick");
            intent.putExtra("com.valsaro.android.multiSelect", true);
            // Sent only when items exist, so for an empty list the picker gets no selected count.
            if (items.size() > 0) {
                intent.putExtra("com.valsaro.android.hasSelect", items.size());
            }
            intent.putExtra("com.valsaro.android.uimode", uiMode);
            intent.putExtra("com.valsaro.android.maxCount", maxCount);
            intent.putExtra("com.valsaro.android.detectFace", true);
            intent.putExtra("com.valsaro.android.useCamera", true);
            // Limiting the intent to this app's package stops it from resolving to another app's
            // picker.
            intent.setPackage(context.getPackageName());
            ((Activity) context).startActivityForResult(intent, 1112);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores pos first so the 1113 result replaces the right slot. With a non-Activity context,
     * nothing launches and only selectedPosition changes.
     */
    public void editImage(int pos, String path) {
        this.selectedPosition = pos;
        if (context instanceof Activity) {
            ArrayList<String> pathList = new ArrayList<String>(1);
            pathList.add(path);
            FilterShowLauncher.startFilterShow(((Activity) context), pathList, 1113);
        }
    }

    /**
     * Called by the host Activity with its result. data must be non-null for both known request
     * codes. Other request codes are ignored.
     */
    public void onPickResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 1112:// 选择照片
                ArrayList<String> pickedPath = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (!CollectionUtils.isEmpty(pickedPath)) {
                    List<T> itemList = new ArrayList<T>(pickedPath.size());
                    for (String path : pickedPath) {
                        itemList.add(createItem(path, ""));
                    }
                    addItems(itemList);
                }
                // Scrolls toward the end of the grid and reports the count even when nothing was
                // picked.
                recyclerView.smoothScrollToPosition(getDataCount());
                notifyCountChanged();
                break;
            case 1113:
                // The edited picture comes back as a single output path.
                replaceSelectedPic(data.getStringExtra("com.valsaro.android.OutputPath"));
                break;
        }
    }

    public void replaceSelectedPic(String outputPath) {
        if (items.size() > selectedPosition) {//防止用户在编辑时候编辑区删掉了该图片
            // Changes items directly instead of using the overridden mutators, so only this one
            // cell is redrawn.
            items.remove(selectedPosition);
            items.add(selectedPosition, createItem(outputPath, ""));
            notifyItemChanged(selectedPosition);
            notifyCountChanged();
        }
    }

    @Override
    public int getViewType(int position) {
        int type = 1;
        if (mode == 1 || mode == 5){
            if (CollectionUtils.isEmpty(items)) {
                type = 0;
            } else if (position == items.size()) {//最后一个位置显示添加按钮
                type = 0;
            }
        }
        return type;
    }

    @Override
    public int getDataCount() {
        // Adds one slot for the add cell while below maxCount in modes 1 and 5. For example, 3
        // items gives 4 and 9 items gives 9.
        if (mode == 1 || mode == 5) {
            if (items.size() >= maxCount) {
                LogUtils.d("getBasicItemCount " + items.size());
                return items.size();
            } else {
                LogUtils.d("getBasicItemCount " + (items.size() + 1));
                return items.size() + 1;
            }
        }
        LogUtils.d("getBasicItemCount " + items.size());
        return items.size();
    }

    protected void notifyCountChanged() {
        if (countListener != null) {
            // Reports the real item count, which never includes the add cell.
            countListener.onCountChanged(items.size());
        }
    }

    public void setCountListener(CountChangeListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Holds the cell's sub-views. The drag callbacks set the picture's padding to -15 pixels while
     * it is dragged and back to 0 on drop.
     */
    private class PicViewHolder extends RecyclerView.ViewHolder implements ItemDragCallback.Draggable {
        ImageView picView;
        ImageView deleteView;
        ImageView playIcon;
        View addPicLayout;
        TextView maxCountView;
        TextView editTextView;
        View selectMask;

        public PicViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_del);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play_video_icon);
            addPicLayout = itemView.findViewById(R.id.ll_add_pic);
            maxCountView = (TextView) itemView.findViewById(R.id.tv_max_pic_count);
            editTextView = (TextView) itemView.findViewById(R.id.tv_pic_magic);
            selectMask = itemView.findViewById(R.id.v_select_pic_mask);
        }

        @Override
        public void onDragStart() {
            picView.setPadding(-15, -15, -15, -15);
        }

        @Override
        public void onDragEnd() {
            picView.setPadding(0, 0, 0, 0);
        }
    }

    public interface CountChangeListener {
        void onCountChanged(int count);
    }

    /**
     * getPath is the displayed file or URL. getSourcePath is used for video thumbnails and
     * playback when there is no processed path.
     */
    public interface PicItem {

        String getPath();

        String getSourcePath();
    }
}
