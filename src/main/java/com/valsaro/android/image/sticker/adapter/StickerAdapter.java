/*
 * Binds a flat, mixed list of section headers, two-per-row banner images and single stickers into
 * a RecyclerView grid. getViewType maps each item's class to a type number, createItemViewHolder
 * builds the matching holder, and bindItemViewHolder fills it and wires its clicks. A banner tap
 * opens StickerDetailActivity for a result with request code 1002. A sticker tap records history,
 * posts a StickerSelectedEvent, and hands the sticker and its contiguous group to the listener.
 * Images load through the fragment when one was given, otherwise through the context.
 */
package com.valsaro.android.image.sticker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.image.R;
import com.valsaro.android.image.sticker.activity.StickerDetailActivity;
import com.valsaro.android.image.sticker.event.StickerSelectedEvent;
import com.valsaro.android.image.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.image.sticker.utils.StickerHistory;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseRecyclerAdapter<Object> {
    /**
     * Receives tapped stickers; when null, sticker taps still record history and post the event,
     * but no one else is notified.
     */
    private StickerChooseFragment.OnStickerSelectedListener selectListener;
    /**
     * Sent to StickerDetailActivity as "from_source" when a banner is tapped; stays 2 unless
     * setFromSource is called.
     */
    private int fromSource = 2;

    /**
     * When true, banner and sticker taps also report an analytics event through trackEvent;
     * StickerListFragment sets it per load, true only when the result has a new-sticker section.
     */
    private boolean trackEnabled = false;

    public StickerAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    public StickerAdapter(Fragment fragment, List<Object> items) {
        super(fragment, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The type numbers must match getViewType: 1 is a title, 2 is a banner image, and anything
        // else gets a sticker cell.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            viewHolder = new TitleHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.sticker_item_title, parent, false));
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_item_img, parent, false);
            // Fixes the banner height to a quarter of the screen width minus 32dp; e.g. a 1080px
            // screen where 32dp is 96px gives (1080 - 96) / 4 = 246px, while the width comes from
            // the grid span.
            view.getLayoutParams().height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(32)) / 4;
            viewHolder = new ImageHolder(view);
        } else {
            viewHolder = new StickerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final int viewType = getViewType(position);
        if (viewType == 1) {
            final StickerTitleItem item = (StickerTitleItem) items.get(position);
            TitleHolder holder = (TitleHolder) viewHolder;
            holder.titleView.setText(item.title);
            // The header at position 0 gets 16dp top padding and later headers 12dp; the layout's
            // left, right and bottom padding are kept.
            int topPadding = ScreenUtils.dpToPx((position == 0) ? 16 : 12);
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), topPadding,
                    holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
            // Both branches behave the same except whether the load is tied to the fragment or to
            // the context. A resource icon wins over a URL, and with neither the icon is set to
            // GONE, so a recycled holder does not keep a previous icon.
            if (fragment != null) {
                if (item.iconResId > 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(item.iconResId);
                } else if (!TextUtils.isEmpty(item.iconUrl)) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    ImageLoader.with(fragment).load(item.iconUrl).iconOptions().into(holder.iconView);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
                if (item.iconResId > 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(item.iconResId);
                } else if (!TextUtils.isEmpty(item.iconUrl)) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).load(item.iconUrl).iconOptions().into(holder.iconView);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
        } else if (viewType == 2) {
            ImageHolder holder = (ImageHolder) viewHolder;
            final StickerImageItem item = (StickerImageItem) items.get(position);
            // Banners add coverOptions; sticker cells below use stickerOptions alone.
            if (fragment != null) {
                ImageLoader.with(fragment).load(item.imageUrl).stickerOptions().coverOptions().into(holder.imageView);
            } else {
                ImageLoader.with(context).load(item.imageUrl).stickerOptions().coverOptions().into(holder.imageView);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StickerDetailActivity.class);
                    intent.putExtra("sticker_category_id", item.categoryId);
                    intent.putExtra("from_source", fromSource);
                    // Starting from the parent fragment (StickerChooseFragment when hosted in its
                    // pager) sends the 1002 result to that fragment's onActivityResult. Without a
                    // parent fragment the Activity is used. If the context is not an Activity,
                    // nothing is launched, though tracking below still runs.
                    if (fragment != null && fragment.getParentFragment() != null) {
                        fragment.getParentFragment().startActivityForResult(intent, 1002);
                    } else if (context instanceof Activity) {
                        ((Activity)context).startActivityForResult(intent, 1002);
                    }
                    if (trackEnabled) {
                        trackEvent(position, "贴纸页-最新上架模块点击");
                    }
                }
            });
            // Padding forms an outer margin: 10dp on the left and right edges, 9dp above the first
            // row, 7dp below the last row, and 4dp on every inner side, so two neighbouring
            // banners are 8dp apart.
            int leftPadding = ScreenUtils.dpToPx(item.isLeftColumn ? 10 : 4);
            int topPadding = ScreenUtils.dpToPx(item.isFirstRow ? 9 : 4);
            int rightPadding = ScreenUtils.dpToPx(item.isRightColumn ? 10 : 4);
            int bottomPadding = ScreenUtils.dpToPx(item.isLastRow ? 7 : 4);
            holder.imageView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else if (viewType == 0) {
            StickerHolder holder = (StickerHolder) viewHolder;
            final Sticker sticker = (Sticker) items.get(position);
            if (fragment != null) {
                ImageLoader.with(fragment).load(sticker.imageUrl).stickerOptions().into(holder.imageView);
            } else {
                ImageLoader.with(context).load(sticker.imageUrl).stickerOptions().into(holder.imageView);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trackEnabled) {
                        trackEvent(position, "贴纸页-猜你喜欢模块点击");
                    }
                    // History is updated before the event is posted, so a recent-category page
                    // reloading on that event already sees this sticker.
                    StickerHistory.getInstance(context).addSticker(sticker);
                    // 同步最近使用Category里的内容
                    EventBus.getDefault().post(new StickerSelectedEvent(sticker));
                    if (selectListener != null) {
                        StickerChooseFragment stickerChooseFragment = null;
                        // The listener gets null for the fragment unless this adapter's fragment
                        // sits directly inside a StickerChooseFragment.
                        if (fragment != null && fragment.getParentFragment() instanceof StickerChooseFragment)
                            stickerChooseFragment = (StickerChooseFragment) fragment.getParentFragment();
                        // The group is computed at tap time from the current items, not at bind
                        // time.
                        selectListener.onStickerSelected(stickerChooseFragment, sticker, getStickersInGroup(position));
                    }
                }
            });
        }
    }

    /**
     * Returns the run of consecutive Sticker items around position, bounded by the nearest
     * non-Sticker item or by the list ends. Example: for items [Title, S, S, S, Title, S] at
     * position 2, the backward scan stops at 0 and the forward scan stops at 4, so indexes 1 to 3
     * are returned. If position itself is not a Sticker, both scans stop at once and the list is
     * empty.
     */
    private List<Sticker> getStickersInGroup(int position) {
        int prePosition = position;
        while (prePosition >= 0) {
            Object object = items.get(prePosition);
            if (!(object instanceof Sticker)) {
                break;
            }
            prePosition--;
        }

        int nextPosition = position;
        while (nextPosition < items.size()) {
            Object object = items.get(nextPosition);
            if (!(object instanceof Sticker)) {
                break;
            }
            nextPosition++;
        }

        List<Sticker> stickers = new ArrayList<>();
        for (int i = prePosition + 1; i < nextPosition; i++) {
            stickers.add((Sticker) items.get(i));
        }
        return stickers;
    }

    /**
     * Type 0 is both the Sticker type and the fallback, and bindItemViewHolder casts type 0 items
     * to Sticker.
     */
    @Override
    public int getViewType(int position) {
        Object item = items.get(position);
        if (item instanceof StickerTitleItem) {
            return 1;
        } else if (item instanceof StickerImageItem) {
            return 2;
        } else if (item instanceof Sticker) {
            return 0;
        }
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Banner entry built by StickerListFragment. The four flags place it in a two-column layout
     * and only affect padding; categoryId is sent to the detail screen on tap.
     */
    public static final class StickerImageItem {
        public String imageUrl;
        public boolean isFirstRow;
        public boolean isLeftColumn;
        public boolean isRightColumn;
        public boolean isLastRow;
        public int categoryId;
    }

    /**
     * Section header: iconResId > 0 takes priority over iconUrl, and with neither the icon is
     * hidden.
     */
    public static final class StickerTitleItem {
        public String title;
        public String iconUrl;
        public int iconResId;
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_sticker_topic_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_sticker_topic_icon);
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            // The root of the inflated banner layout is itself the ImageView.
            imageView = (ImageView) itemView;
        }
    }

    private class StickerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public StickerHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_sticker_item);
        }
    }

    public void setSelectListener(StickerChooseFragment.OnStickerSelectedListener listener) {
        selectListener = listener;
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }
    /**
     * The flag is read at tap time, so changing it also affects cells that are already bound.
     */
    public void setTrackEnabled(boolean enabled) {
        trackEnabled = enabled;
    }
}
