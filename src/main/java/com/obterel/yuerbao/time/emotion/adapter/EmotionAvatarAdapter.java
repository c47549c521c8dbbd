/*
 * Shows face-outline templates in a RecyclerView, one EmotionCropPathView per item, and keeps one
 * selected index. The index starts at 0, so the first outline is highlighted before any call.
 * setSelectedPosition moves the index and rebinds the rows involved, and binding sets each view's
 * selected state.
 */
package com.obterel.yuerbao.time.emotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.time.emotion.model.EmotionAvatar;
import com.obterel.yuerbao.time.emotion.widget.EmotionCropPathView;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

/**
 * 脸型模板列表：每项画出模板轮廓，选中项颜色更深。
 */
public class EmotionAvatarAdapter extends BaseRecyclerAdapter<EmotionAvatar> {

    private int selectedPosition;

    public EmotionAvatarAdapter(Context context) {
        super(context, null);
    }

    /**
     * Both rows must be rebound: the old one to drop its selected look and the new one to take it.
     * Passing the current index simply rebinds that row twice.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_item_emotion_avatar, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The plain ViewHolder caches nothing, so the view is looked up again on every bind.
        EmotionCropPathView pathView = (EmotionCropPathView) holder.itemView.findViewById(R.id.path_emotion_avatar);
        pathView.setAvatarPath(getItemAt(position).avatarPath);
        pathView.setSelected(position == selectedPosition);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }
}
