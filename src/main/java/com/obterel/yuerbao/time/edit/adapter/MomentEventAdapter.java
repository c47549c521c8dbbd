/*
 * Renders a two-column list of events where each item's renderType picks the layout. Type 2 is an
 * event with no sent moment, shown as a small icon and name. Type 1 is an event with a sent
 * moment, shown as an image, a video still or a text card with its date. Image sizes are computed
 * once in the constructor from the screen width and applied while binding. replaceSelectedPic
 * removes the first sent-moment item whose moment id matches and reports whether any sent-moment
 * item remains.
 */
package com.obterel.yuerbao.time.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.time.edit.model.MomentEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 选择事件adapter
 */
public class MomentEventAdapter extends LoadMoreRecyclerAdapter<MomentEvent> {

    private int largeImageSize;
    private int largeItemHeight;
    private int largeMargin;

    private int smallImageSize;
    private int smallMargin;

    public MomentEventAdapter(Context context) {
        super(context, null);
        // Column width is the screen width minus two 12dp edges and a 9px gap, halved; e.g. 1080px
        // with 12dp as 36px gives (1080 - 72 - 9) / 2 = 499.
        int w = (AndroidUtils.getScreenWidth(context) - AndroidUtils.dp2px(12f) * 2 - 9) / 2;
        // The large image is 310/342 of the column, e.g. 499 * 310 / 342 = 452; its container is
        // 320/310 as tall (466), and largeMargin centres it: (499 - 452) / 2 = 23.
        largeImageSize = (int) (w * 310f / 342f);
        largeItemHeight = (int) (largeImageSize * 320f / 310f);
        largeMargin = (w - largeImageSize) / 2;

        // The small icon is 200/342 of the column, e.g. 499 * 200 / 342 = 291, centred with (499 -
        // 291) / 2 = 104.
        smallImageSize = (int) (w * 200f / 342f);
        smallMargin = (w - smallImageSize) / 2;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // 2: event without a sent moment, 1: event with a sent moment
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.time_item_no_sent_event, parent, false);
            holder = new NoSentEventHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.time_item_moment_event, parent, false);
            holder = new MomentEventHolder(view);
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getViewType(position);
        MomentEvent item = items.get(position);
        if (viewType == 2) {
            NoSentEventHolder eventHolder = (NoSentEventHolder) holder;
            // A null event skips all binding for this row.
            if (item.event != null) {
                MomentAddFirstEvent firstEvent = item.event;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) eventHolder.iconView.getLayoutParams();
                lp.setMargins(smallMargin, AndroidUtils.dp2px(40f), smallMargin, 0);
                lp.width = smallImageSize;
                lp.height = smallImageSize;
                eventHolder.iconView.setLayoutParams(lp);

                ImageLoader.with(context).defaultOptions().noAnimation().load(firstEvent.icon).into(eventHolder.iconView);
                eventHolder.nameView.setText(context.getString(R.string.time_first_event, firstEvent.eventName));
            }
        } else if (viewType == 1) {
            MomentEventHolder eventHolder = (MomentEventHolder) holder;
            if (item.moment != null) {
                MomentEvent.MomentInfo info = item.moment;
                // The container, not the image, gets the large size, so the image and play icon
                // sit inside it.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) eventHolder.imageContainer.getLayoutParams();
                lp.setMargins(largeMargin, largeMargin, largeMargin, 0);
                lp.width = largeImageSize;
                lp.height = largeItemHeight;
                eventHolder.imageContainer.setLayoutParams(lp);

                eventHolder.nameView.setText(context.getString(R.string.time_first_event, info.eventName));

                eventHolder.dateView.setText(info.showTime);

                // moment type: 1 image, 2 video, 5 text
                if (info.type == 1) {
                    eventHolder.playIcon.setVisibility(View.GONE);
                    eventHolder.contentView.setVisibility(View.GONE);
                    eventHolder.imageView.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).load(info.img).defaultOptions().centerCrop().withPlaceholder().noAnimation().into(eventHolder.imageView);
                } else if (info.type == 2) {
                    eventHolder.contentView.setVisibility(View.GONE);
                    eventHolder.playIcon.setVisibility(View.VISIBLE);
                    eventHolder.imageView.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).load(info.img).defaultOptions().withPlaceholder().noAnimation().into(eventHolder.imageView);
                } else if (info.type == 5) {
                    eventHolder.playIcon.setVisibility(View.GONE);
                    eventHolder.imageView.setVisibility(View.GONE);
                    eventHolder.contentView.setVisibility(View.VISIBLE);
                    eventHolder.contentView.setText(info.content);
                }
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // renderType selects the holder in createItemViewHolder, so every item must carry 1 or 2.
        return items.get(position).renderType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Removes the first sent-moment item whose moment id, as text, equals momentId, then scans
     * again and returns true only if any item with renderType 1 and a moment is left.
     */
    public boolean replaceSelectedPic(String momentId) {
        boolean hasMoment = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).renderType == 1 && items.get(i).moment != null) {
                // The id is compared as a string through String.valueOf, so the argument must use
                // the same text form, e.g. "42" for 42.
                if (TextUtils.equals(String.valueOf(items.get(i).moment.momentId), momentId)) {
                    // Stopping after the removal means only the first match goes, and the loop
                    // never runs on indices shifted by the removal.
                    removeItemAt(i);
                    break;
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).renderType == 1 && items.get(i).moment != null) {
                hasMoment = true;
                break;
            }
        }
        return hasMoment;
    }

    class NoSentEventHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public NoSentEventHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_event_icon);
            nameView = (TextView) itemView.findViewById(R.id.iv_no_send_event_name);
        }
    }

    class MomentEventHolder extends RecyclerView.ViewHolder {

        View imageContainer;
        ImageView imageView;
        ImageView playIcon;

        TextView dateView;
        TextView nameView;

        TextView contentView;

        public MomentEventHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.view_moment_img_container);
            imageView = (ImageView) itemView.findViewById(R.id.iv_sent_event_moment_img);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            dateView = (TextView) itemView.findViewById(R.id.iv_sent_event_date);
            nameView = (TextView) itemView.findViewById(R.id.iv_sent_event_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_moment_content);
        }
    }
}
