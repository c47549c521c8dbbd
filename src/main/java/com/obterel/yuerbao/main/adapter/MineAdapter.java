/*
 * Renders a mixed list of models as four row kinds: a nested four-column grid of tabs, tappable
 * entry rows, a tappable banner image and a colored divider. getViewType maps each model's class
 * to a view-type number. createItemViewHolder builds the matching view for that number, and
 * bindItemViewHolder casts the model and view back by the same number, so all three must stay in
 * step. Entry taps go to an optional listener, while banner taps open their URL directly through
 * UrlRouter. A shared flag shows a red dot only on entries whose target URL contains the feedback
 * path.
 */
package com.obterel.yuerbao.main.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.mine.model.MineBanner;
import com.obterel.yuerbao.main.mine.model.MineBaseModel;
import com.obterel.yuerbao.main.mine.model.MineDivider;
import com.obterel.yuerbao.main.mine.model.MineEntry;
import com.obterel.yuerbao.main.mine.model.MineTabEntry;
import com.obterel.yuerbao.widget.AutoFitImageView;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * 我的
 */
public class MineAdapter extends BaseRecyclerAdapter<MineBaseModel> {
    // 显示红点
    private boolean showRedDot;
    /**
     * Optional; while it is null, tapping an entry row does nothing.
     */
    private OnTargetClickListener listener;

    public MineAdapter(Fragment frag, List<MineBaseModel> datas) {
        super(frag, datas);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;
        // Each case must build the view that bindItemViewHolder expects for the model type
        // getViewType maps to this number.
        switch (viewType) {
            // tab
            case 0:
                // The tab row is built in code rather than inflated: a grid of 4 columns, so 8
                // tabs fill two rows and 5 tabs fill one full row plus one cell.
                RecyclerView recyclerView = new RecyclerView(context);
                recyclerView.setLayoutManager(new GridLayoutManager(context,4));
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // The nested adapter starts without data. Tabs are filled in bindItemViewHolder, which
                // reads it back through getAdapter(), so it must stay a MineHeaderAdapter.
                recyclerView.setAdapter(new MineHeaderAdapter(context, null));
                holder = new RecyclerView.ViewHolder(recyclerView){};
                break;
            // banner
            case 2:
                // The banner image is full width with wrap-content height; how it sizes itself is
                // left to the image view and the banner fit set at bind time.
                AutoFitImageView imageView = new AutoFitImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new RecyclerView.ViewHolder(imageView){};
                break;
            // divider
            case 3:
                // bindItemViewHolder casts this row's item view to ImageView, so the layout's root
                // must be an ImageView.
                View divider = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_item_divider, parent, false);
                holder = new RecyclerView.ViewHolder(divider){};
                break;
            // entry
            case 1:
            // View type 1 and any unlisted number fall through to the entry layout, which is the
            // only case that builds an EntryViewHolder.
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_item_entry, parent, false);
                holder = new EntryViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final MineBaseModel model = items.get(i);
        // The type is recomputed from the model at this position, giving the same number used when
        // this holder was created.
        switch (getViewType(i)) {
            case 0: MineHeaderAdapter headerAdapter = (MineHeaderAdapter) ((RecyclerView) viewHolder.itemView).getAdapter();
                // Clearing first keeps a recycled tab row from keeping tabs from an earlier bind
                // before the new ones are added.
                headerAdapter.clearItems();
                headerAdapter.addItems(((MineTabEntry) model).tabs);
                break;
            case 1: final MineEntry entry = (MineEntry) model;
                EntryViewHolder holder = ((EntryViewHolder) viewHolder);
                // The extra view binding runs only when the entry carries that JSON, using the
                // object under a fixed key.
                if (entry.getNeZha() != null) {
                    ViewBindHelper.bindItemData(holder.itemView, entry.getNeZha().getAsJsonObject("一行一个入口"));
                }
                // The listener field is read at click time, so a listener set after binding still
                // gets taps; an entry with an empty target URL is ignored.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(entry.target_url) && listener != null) {
                            listener.onTargetClick(entry.target_url);
                        }
                    }
                });
                // Icon, title and subtitle are set on every bind; an empty subtitle is made
                // INVISIBLE rather than GONE, so it still keeps its space in the row.
                ImageLoader.with(context).load(entry.icon).into(((EntryViewHolder) viewHolder).icon);
                ((EntryViewHolder) viewHolder).title.setText(entry.title);
                ((EntryViewHolder) viewHolder).subtitle.setText(entry.sub_title);
                ((EntryViewHolder) viewHolder).subtitle.setVisibility(TextUtils.isEmpty(entry.sub_title) ? View.INVISIBLE : View.VISIBLE);
                // The dot needs both conditions: an entry whose URL contains "yb/mine/feedback"
                // shows it only while showRedDot is true, and every other entry gets GONE.
                boolean isFeedback = entry.target_url != null && entry.target_url.contains("yb/mine/feedback");
                ((EntryViewHolder) viewHolder).redDot.setVisibility(isFeedback && showRedDot ? View.VISIBLE : View.GONE);
                break;
            // Unlike entry rows, banner taps skip the listener and open the banner's target URL
            // straight through UrlRouter.
            case 2: ImageView imageView = (ImageView) viewHolder.itemView;
                ImageLoader.with(context).load(((MineBanner) model).backgroundImg).bannerStyle().bannerFit().into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.openUrl(((MineBanner) model).target_url,context);
                    }
                });
                break;
            // The divider is indented only on the start side, its height in pixels comes from
            // size, and a plain color drawable fills it.
            case 3: MineDivider divider = (MineDivider) model;
                ImageView img = (ImageView) viewHolder.itemView;
                img.setPadding(divider.startPadding, 0, 0, 0);
                img.getLayoutParams().height = divider.size;
                img.setImageDrawable(new ColorDrawable(divider.color));
                break;
        }
    }

    @Override
    public int getViewType(int i) {
        final MineBaseModel model = items.get(i);
        // Checks run in order, and a model matching none of the four classes also gets 0, the
        // tab-row type.
        return model instanceof MineTabEntry ? 0 : model instanceof MineEntry ? 1 : model instanceof MineBanner
                ? 2 : model instanceof MineDivider ? 3 : 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
        // Rebinds every row, because only bindItemViewHolder applies the red dot.
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; passing null turns entry taps off again.
     */
    public void setListener(OnTargetClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the entry row's child views once, when the holder is created, so binding does no
     * view searches.
     */
    class EntryViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView arrow;
        View redDot;

        public EntryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.tv_mine_item_icon);
            title = (TextView) itemView.findViewById(R.id.tv_mine_item_name);
            subtitle = (TextView) itemView.findViewById(R.id.tv_mine_item_subtitle);
            arrow = (ImageView) itemView.findViewById(R.id.iv_mine_item_arrow);
            redDot = itemView.findViewById(R.id.red_dot);
        }
    }

    /**
     * Called with the tapped entry's target URL, which is never empty when it arrives here.
     */
    public interface OnTargetClickListener{
        void onTargetClick(String targetUrl);
    }
}
