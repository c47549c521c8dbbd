/*
 * Lays out the albums of one recommendation section as grid cells whose pixel sizes are worked out
 * once from the screen width in the constructor. layoutType 2 turns each item into a bare image
 * banner sized for two columns. Any other value gives three-column cells with a square cover, a
 * title, and an optional count badge. For that badge, the listen count takes priority over the
 * recommend count. Every request goes through ImageLoader.with(fragment), so the adapter relies on
 * the Fragment passed to its only constructor.
 */
package com.valsaro.android.audio.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.audio.R;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * 专辑网格列表
 */
public class AlbumGridAdapter extends LoadMoreRecyclerAdapter<Album> {

    /**
     * Pixel sizes that are set once in the constructor and not recomputed afterwards, even if the
     * screen width changes.
     */
    private int screenWidth;
    private int itemWidth;
    private int itemHeight;
    private int cellWidth;
    private int imageSize;

    /**
     * Fixed for the adapter's lifetime. 2 selects the banner layout, and any other value selects
     * the normal cell.
     */
    private int layoutType;

    // 听力提示高度
    private static final int hintHeight = AndroidUtils.dp2px(30.0F);

    public AlbumGridAdapter(Fragment fragment, List<Album> items, int layoutType) {
        super(fragment, items);
        this.layoutType = layoutType;
        screenWidth = ScreenUtils.getScreenWidth();
        // Two columns share the width left after two gaps, and the height keeps a 339:160 ratio.
        // Example with a 1080 px screen and 36 px spacing: itemWidth = (1080 − 72) / 2 = 504, and
        // itemHeight = 504 × 160 / 339 = 237 after integer division.
        itemWidth = (screenWidth - AlbumRecAdapter.itemSpacing * 2) / 2;
        itemHeight = (itemWidth * 160) / 339;

        // Three columns share the width left after four gaps, and the cover is 19 dp narrower than
        // its cell. Example with a 1080 px screen, 36 px spacing and density 3: cellWidth = (1080
        // − 144) / 3 = 312, and imageSize = 312 − 57 = 255.
        cellWidth = (screenWidth - AlbumRecAdapter.itemSpacing * 4) / 3;
        imageSize = cellWidth - ScreenUtils.dpToPx(19);

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The holder type depends on layoutType rather than viewType, because getViewType always
        // returns 0 and every item in one adapter shares the same layout.
        if (layoutType == 2) {
            return new SpecialAlbumViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_layout_album_special_item, parent, false));
        } else {
            return new AlbumItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_layout_album_normal_item, parent, false));
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        final Album album = items.get(i);
        if (layoutType == 2) {
            // The banner's itemView is cast straight to ImageView, so the root of the special item
            // layout has to be an ImageView.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
            ImageLoader.with(fragment).load(album.cover_img).centerCrop().roundCorner().dontAnimate().into((ImageView) holder.itemView);
        } else {
            AlbumItemViewHolder itemHolder = (AlbumItemViewHolder) holder;
            // The cover is imageSize square, while its background spans the full cellWidth at the
            // cover's height.
            itemHolder.albumImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            itemHolder.albumBg.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, imageSize));
            itemHolder.title.setText(album.title);
            // Precedence: a listen count wins, then a recommend count, and with neither both views
            // are hidden. Every branch sets the visibility of both views because recycled holders
            // keep the state of whatever album they showed before.
            if (!TextUtils.isEmpty(album.listen_cnt_desc)) {
                itemHolder.playCount.setVisibility(View.VISIBLE);
                itemHolder.playCount.setText(album.listen_cnt_desc);
                // Clears the background that the recommend-count branch may have set on this
                // recycled TextView.
                itemHolder.playCount.setBackgroundResource(0);
                itemHolder.playCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_music_listen, 0, 0, 0);
                itemHolder.alphaImage.setVisibility(View.VISIBLE);
                // Reuses the overlay's existing layout params and only changes the width to match
                // the cover, keeping the rest of its positioning from the layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.alphaImage.getLayoutParams();
                params.width = imageSize;
                itemHolder.alphaImage.setLayoutParams(params);

                Drawable drawable = fragment.getResources().getDrawable(R.drawable.album_special_listener_hint_alpha);
                // The hint drawable is bounded to the cover's width and the fixed 30 dp hint
                // height.
                drawable.setBounds(0, 0, imageSize, hintHeight);
                itemHolder.alphaImage.setImageDrawable(drawable);
            } else if (!TextUtils.isEmpty(album.recom_cnt_desc)) {
                itemHolder.playCount.setVisibility(View.VISIBLE);
                itemHolder.playCount.setText(album.recom_cnt_desc);
                itemHolder.playCount.setBackgroundResource(R.drawable.audio_layout_album_rec_bg);
                itemHolder.playCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.forum_ic_funline_hot, 0, 0, 0);
                itemHolder.alphaImage.setVisibility(View.GONE);
            } else {
                itemHolder.alphaImage.setVisibility(View.GONE);
                itemHolder.playCount.setVisibility(View.GONE);
            }
            // The cover gets a flat color placeholder and no fade animation, in both count
            // branches and with no count.
            ImageLoader.with(fragment).load(album.albumImg).centerCrop().roundCorner().placeholder(R.color.color_f7f8f9).dontAnimate().into(itemHolder.albumImage);
        }
    }

    @Override
    public int getViewType(int i) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Same span rule as the album list: a header at position 0 spans the full row,
                    // and every other cell takes one span.
                    if (position == 0 && hasHeader()) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Caches the cover, background, title, overlay and count views of a normal cell.
     */
    static class AlbumItemViewHolder extends RecyclerView.ViewHolder {
        ImageView albumImage;
        ImageView albumBg;
        TextView title;
        ImageView alphaImage;
        TextView playCount;

        public AlbumItemViewHolder(View itemView) {
            super(itemView);
            playCount = (TextView) itemView.findViewById(R.id.tv_play_count);
            albumBg = (ImageView) itemView.findViewById(R.id.album_img_bg);
            albumImage = (ImageView) itemView.findViewById(R.id.album_img);
            title = (TextView) itemView.findViewById(R.id.album_title);
            alphaImage = (ImageView) itemView.findViewById(R.id.album_img_apha);
        }
    }

    /**
     * Keeps no child references, because the whole itemView is the banner image that
     * bindItemViewHolder loads into.
     */
    static class SpecialAlbumViewHolder extends RecyclerView.ViewHolder {

        public SpecialAlbumViewHolder(View itemView) {
            super(itemView);
        }
    }
}
