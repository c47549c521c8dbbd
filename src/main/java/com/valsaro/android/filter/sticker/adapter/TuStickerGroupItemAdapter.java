/*
 * Shows a list of stickers, each loaded as a 77dp square image, with wider padding on the outer
 * edges of the first and last items. Clicking an item first saves the sticker in
 * StickerPreference, then posts a StickerChooseEvent on the default EventBus, and then calls the
 * optional delegate. The delegate gets the sticker, the host fragment's parent fragment and the
 * adapter's whole items list. Because the delegate is read when a click happens, it can be set at
 * any time before the click.
 */
package com.valsaro.android.filter.sticker.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.event.StickerChooseEvent;
import com.valsaro.android.filter.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.filter.sticker.utils.StickerPreference;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TuStickerGroupItemAdapter extends BaseRecyclerAdapter<Sticker> {

    private class TuStickerGroupItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStickerItem;

        public TuStickerGroupItemViewHolder(final View itemView) {
            super(itemView);
            ivStickerItem = (ImageView) itemView.findViewById(R.id.iv_sticker_group_item);
        }
    }
    /**
     * Optional listener, assigned only through setTuStickerChooseFragmentDelegate; while it is
     * null, clicks still save the sticker and post the event.
     */
    private StickerChooseFragment.TuStickerChooseFragmentDelegate mDelegate;

    public TuStickerGroupItemAdapter(Fragment fragment, List<Sticker> list) {
        super(fragment, list);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TuStickerGroupItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tu_sticker_group_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The outer gap is 8dp and the gap between neighbours is 4dp. For three items this gives
        // 8/4, 4/4 and 4/8 dp (left/right), and a single item gets 8dp on both sides. Padding is
        // set on every bind because recycled views keep whatever padding they had before.
        holder.itemView.setPadding(AndroidUtils.dp2px(position == 0 ? 8 : 4), 0, AndroidUtils.dp2px(position == items.size() - 1 ? 8 : 4), 0);
        final Sticker data = items.get(position);

        TuStickerGroupItemViewHolder viewHolder = (TuStickerGroupItemViewHolder) holder;
        // Both dimensions are resized to 77dp, so every cell loads the same square size whatever
        // the source image size.
        ImageLoaderBuilder.with(fragment).load(data.mStickerImg).resize(AndroidUtils.dp2px(77), AndroidUtils.dp2px(77)).into(viewHolder.ivStickerItem);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker is saved before the event is posted and before the delegate runs, so
                // anything that handles the event can already find it in StickerPreference.
                StickerPreference.getInstance(context).addSticker(data);
                //发event
                EventBus.getDefault().post(new StickerChooseEvent(data));
                // The delegate is optional. The parent stays null when the adapter has no
                // fragment, and the whole items list is passed as the group.
                if (mDelegate != null) {
                    Fragment parent = null;
                    if (fragment != null) {
                        parent = fragment.getParentFragment();
                    }
                    // The parent fragment is cast without a type check, so this path expects to
                    // sit inside a StickerChooseFragment; a null parent passes the cast.
                    mDelegate.onTuStickerChooseFragmentSelected((StickerChooseFragment) parent, data, items);
                }
            }
        });
    }


    @Override
    public int getViewType(int position) {
        // Single view type, matching the one holder made in createItemViewHolder.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * The click listeners read the field when a click happens, so a delegate set after binding
     * still reaches rows that are already on screen.
     */
    public void setTuStickerChooseFragmentDelegate(StickerChooseFragment.TuStickerChooseFragmentDelegate delegate) {
        this.mDelegate = delegate;
    }
}
