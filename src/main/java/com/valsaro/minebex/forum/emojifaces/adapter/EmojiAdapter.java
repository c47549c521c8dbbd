/*
 * Binds one page of emoji items into grid cells, either as text glyphs (native mode) or as loaded
 * images with optional captions. A tap posts the tapped Emoji on the default EventBus for any
 * subscriber. The mode is fixed at construction and picks both the inflated layout and the bind
 * branch, so the two always agree.
 */
package com.valsaro.minebex.forum.emojifaces.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class EmojiAdapter extends BaseRecyclerAdapter<Emoji> {

    /**
     * Read both when inflating and when binding, so each cell's layout and bind path come from the
     * same flag.
     */
    private boolean nativeMode;

    public EmojiAdapter(Fragment fragment, List<Emoji> items, boolean nativeMode) {
        super(fragment, items);
        this.nativeMode = nativeMode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return nativeMode ? new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_native_emoji, parent, false))
                : new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item_emoji, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Emoji emoji = items.get(position);
        EmojiViewHolder vh = (EmojiViewHolder) holder;

        if (nativeMode){
            vh.contentView.setText(emoji.getContent());
        }else {

            // -1 is Emoji's default resId and means there is no bundled drawable. A real resource
            // id wins over the URL. Items built by Emoji.fromExpression keep -1, so they always
            // load by URL.
            if (emoji.getResId() != -1){
                ImageLoader.withFragment(fragment).forEmoji().loadResource(emoji.getResId()).into(vh.emojiImage);
            }else {
                ImageLoader.withFragment(fragment).forEmoji().loadUrl(emoji.getImageUrl()).into(vh.emojiImage);
            }

            // A null or empty caption hides the label with GONE so the image keeps the cell. The
            // explicit VISIBLE is needed because a recycled holder may have been hidden by an
            // earlier item.
            if (!TextUtils.isEmpty(emoji.getDescribe())) {
                vh.describeView.setText(emoji.getDescribe());
                vh.describeView.setVisibility(View.VISIBLE);
            } else {
                vh.describeView.setVisibility(View.GONE);
            }
        }

        // A new listener is set on each bind so it captures this position's emoji. The model
        // object itself is posted as the event.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(emoji);
            }
        });

    }

    @Override
    public int getViewType(int i) {
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null list reports zero cells instead of failing.
        return items==null ? 0 : items.size();
    }


    /**
     * Caches all three possible views once per inflated cell; binding only touches the ones that
     * match nativeMode.
     */
    private class EmojiViewHolder extends RecyclerView.ViewHolder{

        ImageView emojiImage;
        TextView describeView;
        TextView contentView;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            emojiImage = (ImageView) itemView.findViewById(R.id.iv_emoji);
            describeView = (TextView) itemView.findViewById(R.id.tv_emj_describe);
            contentView = (TextView) itemView.findViewById(R.id.tv_emj_content);
        }
    }
}
