/*
 * Backs the post editor's photo grid. Items are photo strings: those starting with "http" are
 * remote URLs and the rest are local file paths, with one add tile after them until maxCount is
 * reached. Taps launch the picker or the filter editor under request codes 1112, 1113 and 1114,
 * through the fragment when there is one and otherwise through the context as an Activity. The
 * host must pass those results to handleResult, which appends, replaces or swaps photos. editIndex
 * carries the tapped position from the thumbnail click to editPhoto and then to the result
 * handlers, and count changes are reported to countListener.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.obterel.yuerbao.image.FilterShowLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述: 发帖页面选择照片的adapter.
 */
public class SelectPicAdapter extends BaseRecyclerAdapter<String> {
    /**
     * Marks editIndex as having no single photo under edit. It equals -1, the same value
     * RecyclerView returns for a view with no layout position.
     */
    private final int noSelection = -1;
    // 修图编辑的index
    private int editIndex = -1;
    /**
     * Prefix for analytics event names. It is filled from the page name on the first bind where
     * that name is non-empty, and is not overwritten after that.
     */
    private String trackPrefix;

    /**
     * Upper bound on photos. It also decides whether the add tile is shown (see getDataCount).
     */
    private int maxCount = 9;

    private OnCountChangedListener countListener;


    public SelectPicAdapter(Context context, List<String> items) {
        super(context, items);
    }

    public SelectPicAdapter(Fragment fragment, List<String> items) {
        super(fragment, items);
        // Falls back to the top activity when context is still null after the base constructor.
        if (context == null) {
            // context为空时使用topActivity来代替
            context = ActivityHelper.getTopActivity();
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item_post_pic_select, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PicViewHolder picHolder = (PicViewHolder) holder;
        int viewType = getItemViewType(position);

        String pageName = AnalyseManager.getInstance().getPageName(context);
        if (!TextUtils.isEmpty(pageName) && TextUtils.isEmpty(trackPrefix)) {
            trackPrefix = pageName;
        }

        // viewType 0 is the add tile, which getViewType assigns to the position just past the last
        // photo.
        if (viewType == 0) {
            picHolder.deleteView.setVisibility(View.GONE);
            picHolder.imageView.setImageResource(R.drawable.forum_question_ic_add_photoes_icon);
            picHolder.imageView.setOnClickListener(v -> {
                if (items.size() < maxCount) {
                    pickPhotos();
                } else {
                    ToastUtils.showShortToast(String.format(Locale.CHINA, "只能添加%d张图片", maxCount));
                }
                // 埋点
                AnalyseManager.getInstance().onEventWithPage(context, trackPrefix + "_上传图片", null);
            });
        } else {
            final String photo = items.get(position);
            picHolder.deleteView.setOnClickListener(v -> {
                if (context != null) {
                    new MaterialDialog.Builder(context)
                            .content("确认删除图片？")
                            .positiveText("确定")
                            .onPositive((dialog, where) -> {
                                // The position is read again when the user confirms, because the
                                // position captured at bind time can be stale once other items
                                // were removed. A negative value means the view has no layout
                                // position now.
                                int pos = recyclerView.getChildLayoutPosition(picHolder.itemView);
                                if (pos < 0) {
                                    ToastUtils.showShortToast("图片删除失败，退出重试");
                                    return;
                                }
                                // notifyDataSetChanged rebinds every tile, so the add tile comes
                                // back when the list drops below maxCount.
                                removeItemAt(pos);
                                notifyDataSetChanged();
                                notifyCountChanged();
                            })
                            .show();
                }
            });
            // Strings starting with "http" (which includes "https") count as remote; they are
            // displayed but cannot be edited.
            if (photo.startsWith("http")) {
                ImageLoader.with(context).load(photo).fromNetwork().centerCrop().into(picHolder.imageView);
                picHolder.imageView.setOnClickListener(v -> {
                    // 网络图片，提示文案
                    ToastUtils.showShortToast("抱歉，网络图片不支持裁剪");
                    // 埋点
                    AnalyseManager.getInstance().onEventWithPage(context, trackPrefix + "_图片附件缩略图", null);
                });
            } else {
                ImageLoader.with(context).load("file://" + photo).centerCrop().into(picHolder.imageView);
                picHolder.imageView.setOnClickListener(v -> {
                    int pos = recyclerView.getChildLayoutPosition(picHolder.itemView);
                    // 埋点
                    AnalyseManager.getInstance().onEventWithPage(context, trackPrefix + "-图片编辑", null);
                    // If the view has no layout position, pos is -1, which equals noSelection. In
                    // that case editPhoto opens the full editor for all local photos instead of a
                    // single one.
                    editIndex = pos;
                    editPhoto();
                });
            }

        }
    }

    @Override
    public int getViewType(int position) {
        // Example with 3 photos and maxCount 9: getDataCount is 4, and position 3 equals
        // items.size(), so it is the add tile (0). Positions 0 to 2 are photos (1).
        return position == items.size() ? 0 : 1;
    }

    // 当前图片的数量 + 添加按钮（如果未达到上限）
    @Override
    public int getDataCount() {
        // Example: 3 photos with maxCount 9 give 4 rows. With 9 or more photos there are exactly
        // maxCount rows and no add tile, so items beyond maxCount are not displayed.
        return items.size() >= maxCount ? maxCount : (items.size() + 1);
    }

    public void pickPhotos() {
        // Passes the current count and maxCount to the picker intent. The result comes back under
        // request code 1112.
        Intent pickIntent = ForumNavigator.createPickIntent(items.size(), maxCount);
        if (fragment != null) {
            // Starting through the fragment sends the result to that fragment's onActivityResult.
            // Otherwise context must be an Activity, or the cast fails.
            fragment.startActivityForResult(pickIntent, 1112);
        } else {
            ((Activity) context).startActivityForResult(pickIntent, 1112);
        }
    }

    public void appendPhotos(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        addItems(paths);
        notifyCountChanged();
        notifyDataSetChanged();
    }

    // 编辑之前拍照结果
    public void editPhoto() {
        // Single-photo edit: only the photo at editIndex goes to the filter editor. Its result
        // (1114) is applied by replaceEditedPhoto.
        if (editIndex != noSelection) {
            if (getHostActivity() == null) {
                // Activity已经销毁
                return;
            }
            ArrayList<String> selectedPhotos = new ArrayList<>(1);
            selectedPhotos.add(items.get(editIndex));
            try {
                // The fragment is used only while it is added; otherwise the launch goes through
                // the context.
                if (fragment != null && fragment.isAdded()) {
                    FilterShowLauncher.startFilterShow(fragment, selectedPhotos, 1114);
                } else {
                    FilterShowLauncher.startFilterShow((Activity) context, selectedPhotos, 1114);
                }
            } catch (ActivityNotFoundException e) {
                // A missing editor activity is only logged, so the tap does nothing instead of
                // crashing.
                e.printStackTrace();
            }

            // 埋点
            AnalyseManager.getInstance().onEventWithPage(context, trackPrefix + "_图片附件缩略图", null);
        } else {
            // With no photo selected, all local photos go to the full editor, and its result
            // (1113) is applied through replacePhotos.
            Intent editIntent;
            if (editIndex == noSelection) {
                // 进行一次全编辑
                editIntent = ForumNavigator.createFilterShowIntent(getLocalPhotos(), null);
            } else {
                editIntent = ForumNavigator.createFilterShowIntent(getLocalPhotos(), items.get(editIndex));
            }
            try {
                if (fragment != null) {
                    fragment.startActivityForResult(editIntent, 1113);
                } else {
                    ((Activity) context).startActivityForResult(editIntent, 1113);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // 埋点
            AnalyseManager.getInstance().onEventWithPage(context, trackPrefix + "_图片附件缩略图", null);
        }
    }

    private Activity getHostActivity() {
        // Returns null when the fragment is detached, which editPhoto treats as a destroyed host.
        return fragment != null ? fragment.getActivity() : (Activity) context;
    }

    public void replacePhotos(List<String> outputPaths) {
        if (outputPaths == null || outputPaths.size() == 0) {
            return;
        }

        // The editIndex < items.size() check covers the list having shrunk while the editor was
        // open.
        if (outputPaths.size() == 1 && editIndex != noSelection && editIndex < items.size()) {
            // 只有一张且有编辑位置时，只替换editIndex的图片；否则保留网络图片，替换其余图片
            items.remove(editIndex);
            items.add(editIndex, outputPaths.get(0));
            notifyDataSetChanged();
        } else {
            ArrayList<String> remotePhotos = getRemotePhotos();
            items.clear();
            items.addAll(remotePhotos);
            items.addAll(outputPaths);
            notifyDataSetChanged();
        }
        // Reset so a later result cannot reuse the old position.
        editIndex = noSelection;
    }

    private void replaceEditedPhoto(List<String> results) {
        // Returns early if the list shrank to editIndex or below, or if the editor returned
        // nothing. Only the first result path is used.
        if (editIndex >= items.size() || CollectionUtils.isEmpty(results)) {
            return;
        }
        items.set(editIndex, results.get(0));
        notifyItemChanged(editIndex);
        // The count itself is unchanged here, but listeners are still told the current size.
        notifyCountChanged();
    }

    /**
     * Returns a new list of the remote entries in their current order. getLocalPhotos returns the
     * complement, so the two lists together hold every item.
     */
    public ArrayList<String> getRemotePhotos() {
        ArrayList<String> remotePhotos = new ArrayList<>();
        for (String s : items) {
            if (s.startsWith("http")) {
                remotePhotos.add(s);
            }
        }
        return remotePhotos;
    }

    public ArrayList<String> getLocalPhotos() {
        ArrayList<String> localPhotos = new ArrayList<>();
        for (String s : items) {
            if (!s.startsWith("http")) {
                localPhotos.add(s);
            }
        }
        return localPhotos;
    }

    /**
     * Dispatches by the request code used at launch: 1112 is the picker, 1113 the full editor and
     * 1114 the single-photo editor. Any other code is ignored. SelectPicPanelFragment forwards
     * only RESULT_OK results here.
     */
    public void handleResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 1112:
                // 从相册选取完成结果
                ArrayList<String> paths = ForumNavigator.parseOutputPaths(data);
                appendPhotos(paths);
                break;
            case 1113:
                // 全编辑结果
                List<String> takePhotos = ForumNavigator.parseOutputPath(data);
                replacePhotos(takePhotos);
                break;
            case 1114:
                // 从编辑页面返回
                List<String> outputPaths = FilterShowLauncher.getOutputPaths(data);
                replaceEditedPhoto(outputPaths);
                break;
            default:
                break;
        }
    }

    private class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        public PicViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

    public void setCountListener(OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    public void notifyCountChanged() {
        if (countListener != null) {
            // Reports the number of photos, which does not include the add tile that getDataCount
            // counts.
            countListener.onCountChanged(items.size());
        }
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }
}
