/*
 * Renders the album home page from a list of plain Objects as four row kinds chosen in
 * getViewType: all-album entries (0), date section headers (1), month rows with up to three covers
 * (2) and a print shop entry (3). createItemViewHolder builds a holder for each type.
 * bindItemViewHolder then casts both the item and the holder by the same type, so an item's class,
 * and a BodyItem's renderType, must agree with the holder built for it. Clicks on all-album, month
 * and shop rows open the item's targetUrl through UrlRouter, and shop clicks are also tracked
 * first.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.model.TimeAlbumHomeResult;
import com.obterel.yuerbao.time.smartalbum.model.PhotoShop;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class TimeAlbumAdapter extends LoadMoreRecyclerAdapter<Object> {

    public TimeAlbumAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is an all-album entry, 1 a section header and 3 the print shop entry. Every other
        // type, including -1 from getViewType, gets a month row.
        if (viewType == 0) {
            AllAlbumHolder allAlbumHolder = new AllAlbumHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_item_album_all, parent, false));
            holder = allAlbumHolder;
        } else if (viewType == 1) {
            Context itemContext = parent.getContext();
            // Built in code rather than inflated; bindItemViewHolder casts itemView straight to
            // TextView for type 1.
            TextView header = new TextView(itemContext);
            header.setTextSize(13.0f);
            header.setTextColor(itemContext.getResources().getColor(ToolResources.color.text_main_66));
            // Padding is 12dp on the left and top, none on the right and 8dp at the bottom.
            header.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), 0, ScreenUtils.dpToPx(8));
            header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            header.setBackgroundColor(this.context.getResources().getColor(ToolResources.color.bg_base));
            holder = new SectionHeaderHolder(header);
        } else if (viewType == 3) {
            holder = new PhotoShopHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_album_photo_shop, parent, false));
        } else {
            holder = new MonthAlbumHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_item_album_month, parent, false));
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The same getViewType result chose the holder in createItemViewHolder, so each cast below
        // matches the holder built for this position.
        int viewType = getViewType(position);
        int visibility;
        if (viewType == 0) {
            TimeAlbumHomeResult.HeaderItem headerItem = (TimeAlbumHomeResult.HeaderItem) this.items.get(position);
            AllAlbumHolder allAlbumHolder = (AllAlbumHolder) holder;
            // GONE here, unlike the INVISIBLE used in AlbumCoverHolder, removes the video overlay
            // from the layout for photo entries.
            allAlbumHolder.videoContainer.setVisibility(headerItem.isVideo ? View.VISIBLE : View.GONE);
            if (headerItem.isVideo) {
                allAlbumHolder.videoLogo.setImageResource(ToolResources.Drawable2.shequ_ic_video_vidicon);
                allAlbumHolder.durationText.setText(ToolUtils.formatDuration(this.context, headerItem.duration));
                allAlbumHolder.videoContainer.setBackgroundResource(ToolResources.Drawable2.shqu_img_video_cover);
                ImageLoader.with(this.context).coverOptions().load(headerItem.imgUrl).into(allAlbumHolder.coverImage);
            } else {
                ImageLoader.with(this.context).asPhoto().coverOptions().load(headerItem.imgUrl).into(allAlbumHolder.coverImage);
            }
            allAlbumHolder.titleText.setText(headerItem.title);
            allAlbumHolder.countText.setText(headerItem.desc);
            // Copied into a final local so the listener opens the URL of the item bound now; each
            // rebind replaces the listener.
            final String targetUrl = headerItem.targetUrl;
            allAlbumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openUrl(targetUrl, TimeAlbumAdapter.this.context);
                }
            });
            // The divider stays visible only while the next item is another all-album item
            boolean isLastAllAlbumItem;
            // The size check runs first, so get(position + 1) is never called past the end. For
            // items [Header, Header, Body], position 0 shows its divider and position 1 hides it;
            // a header that is last in the list also hides it.
            if (position == this.items.size() - 1 || !(this.items.get(position + 1) instanceof TimeAlbumHomeResult.HeaderItem)) {
                isLastAllAlbumItem = true;
            } else {
                isLastAllAlbumItem = false;
            }
            if (isLastAllAlbumItem) {
                visibility = View.INVISIBLE;
            } else {
                visibility = View.VISIBLE;
            }
            allAlbumHolder.allDivider.setVisibility(visibility);
        } else if (viewType == 1) {
            // Works only because type 1 holders wrap the TextView built in createItemViewHolder.
            TextView headerItemView = (TextView) holder.itemView;
            TimeAlbumHomeResult.BodyItem bodyItem = (TimeAlbumHomeResult.BodyItem) this.items.get(position);
            headerItemView.setText(bodyItem.getFmtDate().title);
        } else if (viewType == 2) {
            TimeAlbumHomeResult.BodyItem bodyItem = (TimeAlbumHomeResult.BodyItem) this.items.get(position);
            TimeAlbumHomeResult.Feed feed = bodyItem.getFeed();
            MonthAlbumHolder monthAlbumHolder = (MonthAlbumHolder) holder;
            monthAlbumHolder.monthView.setText(feed.title);
            monthAlbumHolder.babyAgeView.setText(feed.babyAge);
            monthAlbumHolder.countView.setText(feed.desc);
            // Covers fill in reverse slot order: images[0] goes to thirdCover, images[1] to
            // secondCover and images[2] to firstCover. With two images, thirdCover and secondCover
            // are shown, and firstCover is INVISIBLE but keeps its place. Images past the third
            // are never shown.
            List<TimeAlbumHomeResult.Image> images = feed.getImgs();
            int imageSize = images.size();
            // Despite its name, this value is applied to firstCover, which is visible only when
            // there are at least three images.
            int thirdHolderVisibility = View.INVISIBLE;
            monthAlbumHolder.thirdCover.itemView.setVisibility(imageSize >= 1 ? View.VISIBLE : View.INVISIBLE);
            if (imageSize >= 2) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
            monthAlbumHolder.secondCover.itemView.setVisibility(visibility);
            if (imageSize >= 3) {
                thirdHolderVisibility = View.VISIBLE;
            }
            monthAlbumHolder.firstCover.itemView.setVisibility(thirdHolderVisibility);
            // Only the covers made visible above are bound, so every index read here is below
            // imageSize.
            if (imageSize >= 1) {
                ((MonthAlbumHolder) holder).thirdCover.bindImage(images.get(0));
            }
            if (imageSize >= 2) {
                ((MonthAlbumHolder) holder).secondCover.bindImage(images.get(1));
            }
            if (imageSize >= 3) {
                ((MonthAlbumHolder) holder).firstCover.bindImage(images.get(2));
            }
            // The month row opens the BodyItem's targetUrl, not a URL from its Feed.
            final String targetUrl = bodyItem.targetUrl;
            ((MonthAlbumHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openUrl(targetUrl, TimeAlbumAdapter.this.context);
                }
            });
        } else if (viewType == 3) {
            PhotoShopHolder photoShopHolder = (PhotoShopHolder) holder;
            final PhotoShop photoShop = (PhotoShop) this.items.get(position);
            ImageLoader.with(this.context).load(photoShop.icon).iconOptions().into(photoShopHolder.photoIcon);
            photoShopHolder.titleView.setText(photoShop.title);
            // For num 12 the prefix is "12位". The span covers those three characters, colouring
            // the count and suffix #ff4965, while photoShop.content keeps the default colour.
            String content1 = Integer.toString(photoShop.num) + "位";
            SpannableString s = new SpannableString(content1 + photoShop.content);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4965")), 0, content1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            photoShopHolder.contentView.setText(s);
            photoShopHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked with the position captured at bind time before the URL
                    // opens.
                    TimeAlbumAdapter.this.trackEvent(position, "相册页面打印入口按钮点击");
                    UrlRouter.openUrl(photoShop.targetUrl, TimeAlbumAdapter.this.context);
                }
            });
        }
    }

    /**
     * HeaderItem is checked before PhotoShop and BodyItem. A BodyItem whose renderType is neither
     * 1 nor 2 returns -1; it gets a month layout and bindItemViewHolder leaves it unfilled.
     */
    @Override
    public int getViewType(int position) {
        Object item = this.items.get(position);
        if (item instanceof TimeAlbumHomeResult.HeaderItem) {
            return 0;
        }
        if (item instanceof PhotoShop) {
            return 3;
        }
        if (item instanceof TimeAlbumHomeResult.BodyItem) {
            TimeAlbumHomeResult.BodyItem bodyItem = (TimeAlbumHomeResult.BodyItem) item;
            if (bodyItem.renderType == 1) {
                return 1;
            }
            if (bodyItem.renderType == 2) {
                return 2;
            }
        }
        // Any item that is not a HeaderItem, PhotoShop or BodyItem also ends here.
        return -1;
    }

    @Override
    public int getDataCount() {
        // Counts every item, headers and the shop entry included, since each one is a row.
        return this.items.size();
    }

    /**
     * Built from three AlbumCoverHolders wrapped around child views of the one month item. They
     * are never handed to RecyclerView and are only used to find and bind their views.
     */
    private class MonthAlbumHolder extends RecyclerView.ViewHolder {
        TextView babyAgeView;
        TextView countView;
        AlbumCoverHolder firstCover;
        View monthDivider;
        TextView monthView;
        AlbumCoverHolder secondCover;
        AlbumCoverHolder thirdCover;

        public MonthAlbumHolder(View itemView) {
            super(itemView);
            this.monthView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_album_month_item_month);
            this.babyAgeView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_album_month_item_baby_age);
            this.countView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_album_month_item_count);
            // The id suffixes 0, 1 and 2 map to firstCover, secondCover and thirdCover. With
            // bindItemViewHolder's reverse order, images[0] lands in the cover_2 view.
            this.firstCover = new AlbumCoverHolder(itemView.findViewById(ToolResources.IdRes.tv_album_month_item_cover_0));
            this.secondCover = new AlbumCoverHolder(itemView.findViewById(ToolResources.IdRes.tv_album_month_item_cover_1));
            this.thirdCover = new AlbumCoverHolder(itemView.findViewById(ToolResources.IdRes.tv_album_month_item_cover_2));
            this.monthDivider = itemView.findViewById(ToolResources.IdRes.divider_month_album_item);
        }
    }

    /**
     * Looks up the same cover and video ids as AlbumCoverHolder, plus a title, a count and a
     * divider. bindItemViewHolder hides that divider after the last consecutive all-album entry.
     */
    private class AllAlbumHolder extends RecyclerView.ViewHolder {
        View allDivider;
        TextView countText;
        ImageView coverImage;
        TextView durationText;
        TextView titleText;
        View videoContainer;
        ImageView videoLogo;

        public AllAlbumHolder(View itemView) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_item_album_cover);
            this.videoContainer = itemView.findViewById(ToolResources.IdRes.fl_item_album_video);
            this.videoLogo = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_item_album_video_logo);
            this.durationText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_item_album_video_duration);
            this.titleText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_item_album_title);
            this.countText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_item_album_count);
            this.allDivider = itemView.findViewById(ToolResources.IdRes.divider_album_all_item);
        }
    }

    /**
     * Holds the print shop entry's icon, its title and the two-colour content line built in
     * bindItemViewHolder.
     */
    private class PhotoShopHolder extends RecyclerView.ViewHolder {
        ImageView photoIcon;
        TextView contentView;
        TextView titleView;

        public PhotoShopHolder(View itemView) {
            super(itemView);
            this.photoIcon = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_photo_shop_icon);
            this.titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_photo_shop_title);
            this.contentView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_photo_shop_content);
        }
    }
}
