/*
 * Renders the strip of emoji category tabs, each showing either a text glyph or a remote icon, and
 * highlights one selected tab. setSelectedPosition stores the index, rebinds every row so the
 * highlight moves, and logs an analytics event when the host is an EmojiFragment. The first
 * category is selected at start.
 */
package com.valsaro.minebex.forum.emojifaces.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiFragment;
import com.valsaro.minebex.forum.emojifaces.model.EmojiCategoryModel;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class EmojiCategoryAdapter extends BaseRecyclerAdapter<EmojiCategoryModel> {

    /**
     * Index into items. Row 0 is highlighted until setSelectedPosition is called. The value is not
     * range-checked, so an out-of-range value leaves no row selected.
     */
    private int selectedPosition = 0;

    public EmojiCategoryAdapter(Fragment fragment, List<EmojiCategoryModel> items) {
        super(fragment, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new EmojiCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_item_emoji_category_list, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmojiCategoryModel data = items.get(position);
        EmojiCategoryViewHolder ech = (EmojiCategoryViewHolder) holder;

        // isNativeEmoji is transient, so Gson never fills it from JSON and app code must set it.
        // For native categories mImg is shown as text instead of being loaded as a URL.
        if (data.isNativeEmoji){
            // Both branches set both visibilities because holders are recycled between native and
            // image categories.
            ech.imageView.setVisibility(View.GONE);
            ech.textView.setVisibility(View.VISIBLE);
            ech.textView.setText(data.mImg);
        }else{
            ech.textView.setVisibility(View.GONE);
            ech.imageView.setVisibility(View.VISIBLE);
            ImageLoader.withContext(context).loadUrl(data.mImg).forCategoryIcon().into(ech.imageView);
        }

        // Only the row at selectedPosition is marked selected. For example, with 2 only the third
        // tab shows as selected.
        ech.itemView.setSelected(position == selectedPosition);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        // A full rebind is needed because both the old and the new selected rows change state.
        notifyDataSetChanged();

        // The event label is the fragment's analysis target plus a fixed suffix. Hosts other than
        // EmojiFragment are not logged.
        if (fragment instanceof EmojiFragment){
            trackEvent(position, ((EmojiFragment) fragment).getAnalyseTarget() + "-表情库切换");
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        // Requires a non-null items list.
        return items.size();
    }

    private class EmojiCategoryViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        ImageView imageView;

        public EmojiCategoryViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.tv_emj_avatar);
            imageView = (ImageView) itemView.findViewById(R.id.iv_emj_avatar);
        }
    }
}
