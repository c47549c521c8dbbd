/*
 * Binds a list of SystemNotice records to rows inflated from message_item_sys, using one view type
 * for every position. createItemViewHolder builds a SystemNoticeHolder that looks up its six views
 * once. bindItemViewHolder then fills them from items at each position, hides the parts that have
 * no data and sends a tap on the row to UrlRouter with the notice's target. Loading more rows is
 * left to the LoadMoreRecyclerAdapter base.
 */
package com.obterel.yuerbao.message.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.model.SystemNotice;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class SystemNoticeAdapter extends LoadMoreRecyclerAdapter<SystemNotice> {
    /**
     * These are the top gaps above the time label: the row at position 0 gets
     * AndroidUtils.dp2px(12) and every later row gets dp2px(20). Both are computed once per
     * adapter.
     */
    private final int firstTopMargin = AndroidUtils.dp2px(12);
    private final int otherTopMargin = AndroidUtils.dp2px(20);

    public SystemNoticeAdapter(Activity context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SystemNoticeHolder(LayoutInflater.from(context).inflate(
                R.layout.message_item_sys, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final SystemNotice notice = items.get(position);
        // The margin below is written on every bind, because a holder recycled from position 0
        // would otherwise keep the smaller gap at a later position.
        SystemNoticeHolder holder = (SystemNoticeHolder) viewHolder;
        ((ViewGroup.MarginLayoutParams) holder.timeView.getLayoutParams()).topMargin =
                position == 0 ? firstTopMargin : otherTopMargin;
        holder.timeView.setVisibility(TextUtils.isEmpty(notice.mShowTime) ? View.GONE : View.VISIBLE);
        holder.timeView.setText(notice.mShowTime);
        holder.titleView.setText(notice.mTitle);
        holder.contentView.setText(notice.mContent);
        // The label shows mTagName, but whether it and the divider are visible depends on mTarget
        // below.
        holder.targetView.setText(notice.mTagName);
        // Both branches set visibility, so a recycled row never keeps the icon state of the notice
        // it showed before.
        if (TextUtils.isEmpty(notice.mIcon)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            ImageLoader.with(context).load(notice.mIcon).into(holder.iconView);
        }
        if (!TextUtils.isEmpty(notice.mTarget)) {
            holder.targetView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.targetView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
        // The listener is attached even when mTarget is empty, so every row is clickable and
        // passes whatever target it holds.
        holder.itemView.setOnClickListener(v -> UrlRouter.openUrl(notice.mTarget, context));
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class SystemNoticeHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        View dividerView;
        TextView targetView;

        public SystemNoticeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            dividerView = itemView.findViewById(R.id.divider);
            targetView = (TextView) itemView.findViewById(R.id.tv_target);
        }
    }
}
