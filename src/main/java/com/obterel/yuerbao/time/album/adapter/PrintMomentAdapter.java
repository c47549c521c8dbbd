/*
 * Binds a list of month feed rows and date title rows used to pick moments for printing. Each
 * row's layout is chosen by the item's renderType: 2 gets the feed layout and any other value gets
 * the title layout. A month row shows its feed's title, baby age and description, up to three
 * thumbnails, and a selected count. That count is read from the SelectionStore singleton by
 * gmtMonth, so it is only as current as the last bind of that row. Items whose feed or fmtDate is
 * null return before any view is touched.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.time.album.model.PrintMomentMonthItem;
import com.obterel.yuerbao.time.album.model.SelectionStore;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class PrintMomentAdapter extends LoadMoreRecyclerAdapter<PrintMomentMonthItem> {

    public PrintMomentAdapter(Context context, List<PrintMomentMonthItem> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType is the item's renderType, supplied through getViewType. This test must stay in
        // step with the one in bindItemViewHolder, or a holder would be cast to the wrong class.
        if (viewType == 2) { // month
            holder = new MomentViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.time_item_choose_moment_feed, parent, false));
        } else {
            holder = new TitleViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.time_item_choose_moment_title, parent, false));
        }

        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        PrintMomentMonthItem item = items.get(position);
        if (getViewType(position) == 2) {
            // A month item without a feed returns early, so its recycled views keep whatever they
            // showed before.
            if (item.feed == null) return;
            MomentViewHolder viewHolder = (MomentViewHolder) holder;
            viewHolder.dateView.setText(item.feed.title);
            viewHolder.babyAgeView.setText(item.feed.babyAge);
            viewHolder.countView.setText(item.feed.desc);
            // The count comes from the shared SelectionStore for this month's gmtMonth. INVISIBLE
            // keeps the row layout steady when the count is zero.
            int select = SelectionStore.getInstance().countGroup(item.feed.gmtMonth);
            if (select > 0) {
                viewHolder.selectCountView.setText(context.getString(ToolResources.StringRes.print_moment_select_month_count, select));
                viewHolder.selectCountView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectCountView.setVisibility(View.INVISIBLE);
            }

            // Images fill the slots from right to left: imgs[0] goes to thirdImageView, imgs[1] to
            // secondImageView and imgs[2] to firstImageView. With two images, firstImageView gets
            // null and is hidden. A null or empty list hides all three slots.
            List<PrintMomentMonthItem.Img> imgs = item.feed.imgs;
            bindImage(viewHolder.thirdImageView, imgs != null && imgs.size() > 0 ? imgs.get(0) : null);
            bindImage(viewHolder.secondImageView, imgs != null && imgs.size() > 1 ? imgs.get(1) : null);
            bindImage(viewHolder.firstImageView, imgs != null && imgs.size() > 2 ? imgs.get(2) : null);
        } else {
            if (item.fmtDate == null) return;
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleView.setText(item.fmtDate.title);
        }
    }

    /**
     * A null image makes the view INVISIBLE so the row keeps its spacing. VISIBLE is set again on
     * every real image because a recycled view may have been hidden by an earlier bind.
     */
    private void bindImage(ImageView imageView, PrintMomentMonthItem.Img item) {
        if (item == null) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        ImageLoader.with(context).asBitmap().centerCrop().load(item.imgUrl).into(imageView);
    }

    @Override
    public int getViewType(int position) {
        // The view type is the model's own renderType, so the values stored in the data decide
        // which holder each row gets.
        return getItemAt(position).renderType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_title);
        }
    }

    private class MomentViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView babyAgeView;
        TextView countView;
        TextView selectCountView;   // 当前月已选数量

        ImageView firstImageView;
        ImageView secondImageView;
        ImageView thirdImageView;

        public MomentViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_date);
            babyAgeView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_baby_age);
            countView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_count);
            selectCountView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_select_count);

            firstImageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_img_01);
            secondImageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_img_02);
            thirdImageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_img_03);
        }
    }
}
