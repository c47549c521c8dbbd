/*
 * Lists the expression packages of one template and renders each one as an animated preview built
 * from the baby's avatar and that package. Binding asks the shared SmartAlbumTemplateLoader to
 * build frames for the row's expression, using the single face info given at construction. The
 * frames arrive through a callback and go to the row's GifImageView only if the view still carries
 * the same tag. A click moves the single selection, rebinds the two affected rows and reports the
 * chosen package string to OnExpressionSelectedListener.
 */
package com.obterel.yuerbao.time.emotion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.obterel.yuerbao.time.emotion.widget.GifImageView;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTemplateLoader;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 一个模板的全部表情：每项用宝宝头像和该表情素材生成 GIF 播放，点击选中并回调表情素材地址。
 */
public class ExpressionAdapter extends BaseRecyclerAdapter<String> {

    private final Activity activity;
    private final String avatarPath;
    /**
     * Holds exactly the one face info from the constructor; it is a list because loadTemplates
     * takes a list.
     */
    private final List<PicTemplateItem.FaceInfo> faceInfos = new ArrayList<>(1);
    private final SmartAlbumTemplateLoader gifMaker;
    private OnExpressionSelectedListener onExpressionSelectedListener;
    /**
     * -1 means no row is selected, so a fresh list shows every row unselected.
     */
    private int selectedPosition = -1;

    public ExpressionAdapter(Activity activity, String avatarPath, PicTemplateItem.FaceInfo faceInfo, SmartAlbumTemplateLoader gifMaker) {
        super(activity, null);
        this.activity = activity;
        this.avatarPath = avatarPath;
        this.faceInfos.add(faceInfo);
        this.gifMaker = gifMaker;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(old);
                notifyItemChanged(position);
                if (onExpressionSelectedListener != null) {
                    onExpressionSelectedListener.onSelected(getItemAt(position));
                }
            }
        });
    }

    public void setOnExpressionSelectedListener(OnExpressionSelectedListener onExpressionSelectedListener) {
        this.onExpressionSelectedListener = onExpressionSelectedListener;
    }

    /**
     * Replacing the list also clears the selection, since the old index would point at an
     * unrelated package in the new list.
     */
    public void setItems(List<String> expressions) {
        selectedPosition = -1;
        items.clear();
        addItems(expressions);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ExpressionHolder(activity.getLayoutInflater().inflate(R.layout.time_item_dynamic_expression, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExpressionHolder expressionHolder = (ExpressionHolder) holder;
        final String expression = getItemAt(position);
        expressionHolder.itemView.setSelected(position == selectedPosition);
        expressionHolder.gifView.setTag(expression);
        // Clears frames left from whatever package this recycled holder showed before, so the row
        // stays blank until its own frames arrive. The tag set just above is what onLoaded
        // compares against.
        expressionHolder.gifView.setGifFrameList(null);
        // Runs on every bind, including the rebind caused by a selection change, so selecting a
        // row regenerates the frames of both rows it touches. onStart and onEmpty do nothing, so a
        // row whose load yields no frames stays blank.
        gifMaker.loadTemplates(activity, avatarPath, expression, faceInfos, new SmartAlbumTemplateLoader.TemplateLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(ConcurrentLinkedQueue<EmotionItem> emotionItems) {
                // The holder may have been rebound to another expression meanwhile.
                if (expression.equals(expressionHolder.gifView.getTag())) {
                    expressionHolder.gifView.setGifFrameList(emotionItems);
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public interface OnExpressionSelectedListener {
        void onSelected(String path);
    }

    static class ExpressionHolder extends RecyclerView.ViewHolder {
        GifImageView gifView;

        ExpressionHolder(View itemView) {
            super(itemView);
            gifView = (GifImageView) itemView.findViewById(R.id.gif_expression);
        }
    }
}
