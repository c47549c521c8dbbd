/*
 * Renders one list that mixes topic title rows, topic banner images and sticker cells, and picks
 * the holder from each row's class. Images and icons load through ImageLoaderBuilder, bound to the
 * fragment when there is one and to the context otherwise. Clicking a banner opens
 * StickerDetailActivity for its category with request code 1002, started from the parent fragment
 * when there is one and otherwise from an Activity context. Clicking a sticker saves it, posts a
 * StickerChooseEvent and gives the optional delegate the run of adjacent stickers around it. The
 * two setters change what the click handlers send and whether clicks are tracked, and they take
 * effect at click time.
 */
package com.valsaro.android.filter.sticker.adapter;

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
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.activity.StickerDetailActivity;
import com.valsaro.android.filter.sticker.event.StickerChooseEvent;
import com.valsaro.android.filter.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.filter.sticker.utils.StickerPreference;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :贴纸item
 */
public class TuStickerItemAdapter extends BaseRecyclerAdapter<Object> {

    /**
     * items mixes three kinds of rows: StickerTopicTitle, StickerTopicImage and Sticker. The view
     * type is picked from the row's class in getViewType.
     */
    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_TITLE = 1;
    public static final int VIEW_TYPE_IMG = 2;

    private StickerChooseFragment.TuStickerChooseFragmentDelegate mDelegate;
    /**
     * Sent as the "from_source" extra when a banner is clicked; it stays 2 unless setFromSource
     * changes it.
     */
    private int mFromSource = 2;
    /**
     * When true, clicks on banner rows and sticker rows each call trackEvent with the row position
     * and a fixed label.
     */
    private boolean mIsRecommendCategory = false;

    private class TuStickerTitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;

        public TuStickerTitleViewHolder(final View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_sticker_topic_title);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_sticker_topic_icon);
        }
    }

    private class TuStickerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStickerItem;

        public TuStickerItemViewHolder(final View itemView) {
            super(itemView);
            ivStickerItem = (ImageView) itemView.findViewById(R.id.iv_sticker_item);
        }
    }

    private class TuStickerImgViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;

        public TuStickerImgViewHolder(final View itemView) {
            super(itemView);
            // The inflated root view itself is cast to ImageView, so the root of
            // tu_sticker_item_img must be an ImageView.
            ivImg = (ImageView) itemView;
        }
    }

    public TuStickerItemAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    public TuStickerItemAdapter(Fragment fragment, List<Object> list) {
        super(fragment, list);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        if (viewType == VIEW_TYPE_TITLE) {
            result = new TuStickerTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tu_sticker_item_title, parent, false));
        } else if (viewType == VIEW_TYPE_IMG) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tu_sticker_item_img, parent, false);
            // Each banner row is a quarter of the screen width after 32dp is taken off, using
            // integer division. For example, on a 1080px-wide screen where dp2px(32) is 96, the
            // height is (1080 - 96) / 4 = 246px.
            itemView.getLayoutParams().height = (ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(32)) / 4;
            result = new TuStickerImgViewHolder(itemView);
        } else {
            // VIEW_TYPE_CONTENT and any other unlisted type both get the sticker cell layout.
            result = new TuStickerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tu_sticker_item, parent, false));
        }
        return result;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is worked out again from the row's class, the same way it was when the holder
        // was created, so each cast below matches the holder the RecyclerView gives back for that
        // type.
        int viewType = getViewType(position);
        if (viewType == VIEW_TYPE_TITLE) {
            final StickerTopicTitle topictitle = (StickerTopicTitle) items.get(position);
            TuStickerTitleViewHolder holder1 = (TuStickerTitleViewHolder) holder;
            holder1.tvTitle.setText(topictitle.name);
            // Only the first row gets 16dp of top padding; title rows further down get 12dp. The
            // left, right and bottom padding from the layout are kept.
            int top = position == 0 ? 16 : 12;
            holder1.itemView.setPadding(
                    holder1.itemView.getPaddingLeft(),
                    AndroidUtils.dp2px(top),
                    holder1.itemView.getPaddingRight(),
                    holder1.itemView.getPaddingBottom());
            //加隐藏
            if (fragment != null) {
                // A positive iconRes takes priority over the icon URL, and with neither the icon
                // is hidden. Every branch sets visibility because a recycled holder would
                // otherwise keep the previous row's icon state.
                if (topictitle.iconRes > 0) {
                    holder1.ivIcon.setVisibility(View.VISIBLE);
                    holder1.ivIcon.setImageResource(topictitle.iconRes);
                } else if (!TextUtils.isEmpty(topictitle.icon)) {
                    holder1.ivIcon.setVisibility(View.VISIBLE);
                    ImageLoaderBuilder.with(fragment).load(topictitle.icon).iconOptions().into(holder1.ivIcon);
                } else {
                    holder1.ivIcon.setVisibility(View.GONE);
                }
            } else {
                // Same priority rule as the fragment branch above, but the URL is loaded with the
                // context.
                if (topictitle.iconRes > 0) {
                    holder1.ivIcon.setVisibility(View.VISIBLE);
                    holder1.ivIcon.setImageResource(topictitle.iconRes);
                } else if (!TextUtils.isEmpty(topictitle.icon)) {
                    holder1.ivIcon.setVisibility(View.VISIBLE);
                    ImageLoaderBuilder.with(context).load(topictitle.icon).iconOptions().into(holder1.ivIcon);
                } else {
                    holder1.ivIcon.setVisibility(View.GONE);
                }
            }
        } else if (viewType == VIEW_TYPE_IMG) {
            final TuStickerImgViewHolder imgHolder = (TuStickerImgViewHolder) holder;
            final StickerTopicImage data = (StickerTopicImage) items.get(position);
            if (fragment != null) {
                ImageLoaderBuilder.with(fragment).load(data.img).gridOptions().topicImageOptions().into(imgHolder.ivImg);
            } else {
                ImageLoaderBuilder.with(context).load(data.img).gridOptions().topicImageOptions().into(imgHolder.ivImg);
            }
            imgHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StickerDetailActivity.class);
                    intent.putExtra("sticker_category_id", data.categoryId);
                    intent.putExtra("from_source", mFromSource);
                    // Starting from the parent fragment sends the result back to that parent.
                    // Without a parent fragment, only an Activity context can start the screen. In
                    // any other case the click opens nothing, but it is still tracked.
                    if (fragment != null && fragment.getParentFragment() != null) {
                        fragment.getParentFragment().startActivityForResult(intent, 1002);
                    } else if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 1002);
                    }
                    //埋点分析
                    if (mIsRecommendCategory) {
                        // The position tracked here is the one captured when this row was bound.
                        trackEvent(position, "贴纸页-最新上架模块点击");
                    }
                }
            });

            // A flag that is set widens that side of the padding, and sides without a flag get
            // 4dp. For example, with only isLeft and isTop set the padding is 10, 9, 4 and 4 dp
            // (left, top, right, bottom).
            int left = AndroidUtils.dp2px(data.isLeft ? 10 : 4);
            int top = AndroidUtils.dp2px(data.isTop ? 9 : 4);
            int right = AndroidUtils.dp2px(data.isRight ? 10 : 4);
            int bottom = AndroidUtils.dp2px(data.isBottom ? 7 : 4);
            imgHolder.ivImg.setPadding(left, top, right, bottom);

        } else if (viewType == VIEW_TYPE_CONTENT) {
            final Sticker data = (Sticker) items.get(position);
            TuStickerItemViewHolder sticker = (TuStickerItemViewHolder) holder;
            if (fragment != null) {
                ImageLoaderBuilder.with(fragment).load(data.mStickerImg).gridOptions().into(sticker.ivStickerItem);
            } else {
                ImageLoaderBuilder.with(context).load(data.mStickerImg).gridOptions().into(sticker.ivStickerItem);
            }

            sticker.ivStickerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //埋点分析
                    if (mIsRecommendCategory) {
                        trackEvent(position, "贴纸页-猜你喜欢模块点击");
                    }
                    StickerPreference.getInstance(context).addSticker(data);
                    //发event
                    EventBus.getDefault().post(new StickerChooseEvent(data));
                    if (mDelegate != null) {
                        Fragment parent = null;
                        // The parent is kept only when it really is a StickerChooseFragment, so
                        // the cast below either succeeds or passes null.
                        if (fragment != null && fragment.getParentFragment() instanceof StickerChooseFragment) {
                            parent = fragment.getParentFragment();
                        }
                        // The group is only the run of consecutive stickers around this row, not
                        // every sticker in items.
                        mDelegate.onTuStickerChooseFragmentSelected((StickerChooseFragment) parent, data, getStickerGroup(position));
                    }
                }
            });
        }
    }

    /**
     * Walks up from position and down from position while rows are Stickers. top stops on the
     * first non-sticker above, or at -1, and bottom stops on the first non-sticker below, or at
     * items.size(). The result is the rows strictly between them. For example, with [Title, S, S,
     * S, Img, S] and position 2, top ends at 0 and bottom at 4, so the group holds indexes 1 to 3.
     * If position itself is not a Sticker, both loops stop at once and the group is empty.
     */
    private List<Sticker> getStickerGroup(int position) {
        // 向上查找
        int top;
        for (top = position; top >= 0; top--) {
            Object object = items.get(top);
            if (!(object instanceof Sticker)) {
                break;
            }
        }
        // 向下查找
        int bottom;
        for (bottom = position; bottom < items.size(); bottom++) {
            Object object = items.get(bottom);
            if (!(object instanceof Sticker)) {
                break;
            }
        }

        List<Sticker> group = new ArrayList<>();
        for (int i = top + 1; i < bottom; i++) {
            group.add((Sticker) items.get(i));
        }
        return group;
    }

    /**
     * Classes are checked in the order title, image, sticker; an object of any other class also
     * maps to VIEW_TYPE_CONTENT.
     */
    @Override
    public int getViewType(int position) {
        Object object = items.get(position);
        if (object instanceof StickerTopicTitle) {
            return VIEW_TYPE_TITLE;
        } else if (object instanceof StickerTopicImage) {
            return VIEW_TYPE_IMG;
        } else if (object instanceof Sticker) {
            return VIEW_TYPE_CONTENT;
        }

        return VIEW_TYPE_CONTENT;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public void setTuStickerChooseFragmentDelegate(StickerChooseFragment.TuStickerChooseFragmentDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Row model for a section header. A positive iconRes is shown in place of the icon URL, and
     * the icon is hidden when neither is given.
     */
    public static final class StickerTopicTitle {
        public String name;
        public int iconRes;
        public String icon;
    }

    /**
     * Row model for a category banner. categoryId is passed to StickerDetailActivity on click, and
     * the four edge flags choose a wider padding on their side.
     */
    public static final class StickerTopicImage {
        public String img;
        public int categoryId;
        public boolean isTop;
        public boolean isLeft;
        public boolean isRight;
        public boolean isBottom;
    }

    /**
     * Read inside the banner click handler, so the new value applies to clicks that happen after
     * this call, including clicks on rows that are already bound.
     */
    public void setFromSource(int source) {
        this.mFromSource = source;
    }

    /**
     * Read inside the click handlers, so it switches tracking for later clicks without rebinding.
     */
    public void setIsRecommendCategory(boolean isRecommendCategory) {
        this.mIsRecommendCategory = isRecommendCategory;
    }
}
