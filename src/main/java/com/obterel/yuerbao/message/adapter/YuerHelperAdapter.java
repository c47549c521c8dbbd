/*
 * Shows helper items in two row layouts chosen by each item's mType. Type 1 gives an activity card
 * with a title, a picture and an abstract; type 2 gives a reminder with an avatar and
 * HTML-formatted text. getViewType reads the type, createItemViewHolder inflates the matching
 * holder, and bindItemViewHolder switches on the same type to cast the holder and fill it. Rows
 * with a link open item.mLink through UrlRouter when tapped, and rows without one have their
 * listener cleared.
 */
package com.obterel.yuerbao.message.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.model.YuerHelperItem;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class YuerHelperAdapter extends LoadMoreRecyclerAdapter<YuerHelperItem> {
    /**
     * These values are compared against YuerHelperItem.mType and double as the RecyclerView view
     * types.
     */
    private static final int TYPE_ACTIVITY = 1;
    private static final int TYPE_REMIND = 2;

    public YuerHelperAdapter(Activity context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_ACTIVITY and TYPE_REMIND have layouts. Any other view type gets an empty row.
        if (viewType == TYPE_ACTIVITY) {
            return new YuerHelperItemHolder(inflater.inflate(R.layout.message_layout_yuer_helper_activity_item, parent, false));
        } else if (viewType == TYPE_REMIND) {
            return new YuerHelperRemindHolder(inflater.inflate(R.layout.message_layout_yuer_helper_remind_item, parent, false));
        } else {
            return new RecyclerView.ViewHolder(new View(context)) {
            };
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getViewType(position);
        final YuerHelperItem item = getItemAt(position);
        // Both layouts use the same gap rule: the first row's time label sits
        // AndroidUtils.dp2px(12) below the top, and later rows sit dp2px(20) below it.
        int margin = 0;
        if (position == 0) {
            margin = AndroidUtils.dp2px(12);
        } else {
            margin = AndroidUtils.dp2px(20);
        }
        // There is no case for other types, so their blank rows get no binding at all.
        switch (type) {
            case TYPE_ACTIVITY:
                YuerHelperItemHolder itemHolder = (YuerHelperItemHolder) viewHolder;
                ((ViewGroup.MarginLayoutParams) itemHolder.timeView.getLayoutParams()).topMargin = margin;
                itemHolder.timeView.setText(item.mGmtCreat);
                itemHolder.titleView.setText(item.mTitle);
                // The picture height follows its width at a 654:266 ratio, with the width taken as
                // the screen width minus dp2px(48). For example, a 1080 px screen where dp2px(48)
                // is 144 px gives a width of 936 and a height of 936 * 266 / 654 = 380 after
                // integer division. Multiplying first keeps that precision, since 266 / 654 alone
                // would be 0 in integer math.
                int width = ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(48);
                itemHolder.picView.getLayoutParams().height = width * 266 / 654;
                ImageLoader.with(context).load(item.mImg).centerCrop().placeholder().error().crossFade().into(itemHolder.picView);
                itemHolder.contentView.setText(item.mAbstract);
                // A recycled card may carry the previous item's listener, so the else branch
                // clears it.
                if (!TextUtils.isEmpty(item.mLink)) {
                    itemHolder.containerView.setOnClickListener(v -> UrlRouter.openUrl(item.mLink, context));
                } else {
                    itemHolder.containerView.setOnClickListener(null);
                }
                break;
            case TYPE_REMIND:
                YuerHelperRemindHolder remindHolder = (YuerHelperRemindHolder) viewHolder;
                ((ViewGroup.MarginLayoutParams) remindHolder.timeView.getLayoutParams()).topMargin = margin;
                remindHolder.timeView.setText(item.mGmtCreat);
                ImageLoader.with(context).load(item.mImg).centerCrop().placeholder().error().crossFade().into(remindHolder.avatarView);
                // An empty abstract is written as an explicit empty text rather than skipped, so a
                // recycled reminder doesn't show stale text.
                if (!TextUtils.isEmpty(item.mAbstract)) {
                    remindHolder.contentView.setText(Html.fromHtml(item.mAbstract));
                } else {
                    remindHolder.contentView.setText("");
                }
                if (!TextUtils.isEmpty(item.mLink)) {
                    // Only the text view takes the tap here, unlike the activity card, where the
                    // whole container does.
                    remindHolder.contentView.setOnClickListener(v->UrlRouter.openUrl(item.mLink,context));
                } else {
                    remindHolder.contentView.setOnClickListener(null);
                }
                break;
        }
    }

    @Override
    public int getViewType(int position) {
        // An empty list reports type 0. Otherwise the type comes straight from the item; a type
        // other than 1 or 2 shows as an empty row.
        return CollectionUtils.isEmpty(items) ? 0 : items.get(position).mType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Both holders look up their views once in private constructors, which only code inside this
     * adapter can call.
     */
    public static class YuerHelperRemindHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView avatarView;
        TextView contentView;

        private YuerHelperRemindHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_yuer_helper_remind_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_yuer_helper_remind_avatar);
            contentView = (TextView) itemView.findViewById(R.id.tv_yuer_helper_remind_content);
        }
    }

    public static class YuerHelperItemHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView titleView;
        ImageView picView;
        TextView contentView;
        View containerView;

        private YuerHelperItemHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_yuer_helper_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_yuer_helper_title);
            picView = (ImageView) itemView.findViewById(R.id.iv_yuer_helper_pic);
            contentView = (TextView) itemView.findViewById(R.id.tv_yuer_helper_content);
            containerView = itemView.findViewById(R.id.ll_yuer_helper_container);
        }
    }
}
