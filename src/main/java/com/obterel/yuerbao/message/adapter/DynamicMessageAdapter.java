/*
 * Shows a list of pushed content cards, each with a time, a banner image, a title and a summary.
 * Items come from the LoadMoreRecyclerAdapter base, and there is one view type. Tapping a card
 * that has a link opens that link through UrlRouter and records a tracking event for the card's
 * position.
 */
package com.obterel.yuerbao.message.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.model.DynamicMessageItem;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class DynamicMessageAdapter extends LoadMoreRecyclerAdapter<DynamicMessageItem> {

    public DynamicMessageAdapter(Activity activity) {
        super(activity, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DynamicMessageViewHolder(inflater.inflate(R.layout.message_layout_dynamic_message_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DynamicMessageViewHolder viewHolder = (DynamicMessageViewHolder) holder;
        final DynamicMessageItem item = getItemAt(position);

        // Every text field is explicitly cleared when empty, so a recycled holder does not keep
        // the previous card's text.
        if (!TextUtils.isEmpty(item.mGmtCreat)) {
            viewHolder.timeView.setText(item.mGmtCreat);
        } else {
            viewHolder.timeView.setText(null);
        }

        // The banner keeps a 702:394 ratio across a width of the screen minus 24dp. For example, a
        // 1080px screen at density 3 gives 1080 - 72 = 1008 and a height of 1008 * 394 / 702 = 565
        // after integer division.
        int width = ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(24.0F);
        viewHolder.picView.getLayoutParams().height = width * 394 / 702;
        ImageLoader.with(context).load(item.mImg)
                .fitWidth().cropCenter().bannerStyle().contentImage().into(viewHolder.picView);


        if (!TextUtils.isEmpty(item.mTitle)) {
            viewHolder.titleView.setText(item.mTitle);
        } else {
            viewHolder.titleView.setText(null);
        }

        if (!TextUtils.isEmpty(item.mAbstract)) {
            viewHolder.abstractView.setText(item.mAbstract);
        } else {
            viewHolder.abstractView.setText(null);
        }

        final String link = item.mLink;
        // The listener is set or removed on every bind, so a recycled card without a link cannot
        // open the link of the card it last showed.
        if (!TextUtils.isEmpty(link)) {
            viewHolder.bodyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UrlRouter.openUrl(link, context);
                    //埋点
                    Map<String, String> map = new HashMap<>();
                    // The tracking map holds the item's mMid and link and is sent together with
                    // the position captured when the row was bound.
                    map.put("content_id", String.valueOf(item.mMid));
                    map.put("content_url", item.mLink);
                    trackEventOfType(position, "育儿小报_推送内容", map);
                }
            });
        } else {
            viewHolder.bodyView.setOnClickListener(null);
        }
    }


    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Holds the card's views. bodyView is the clickable area, not the whole item view.
     */
    public static class DynamicMessageViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        ImageView picView;
        TextView titleView;
        TextView abstractView;

        View bodyView;

        private DynamicMessageViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.tv_promotion_time);
            picView = (ImageView) itemView.findViewById(R.id.iv_promotion_pic);
            titleView = (TextView) itemView.findViewById(R.id.tv_promotion_title);
            abstractView = (TextView) itemView.findViewById(R.id.tv_promotion_abstract);
            bodyView = itemView.findViewById(R.id.ll_promotion_body);
        }
    }

}
