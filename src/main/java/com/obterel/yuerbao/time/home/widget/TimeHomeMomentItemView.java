/*
 * Lays out a picture set inside a FrameLayout and loads the images into it. Each tile is placed by
 * absolute margins, and the arrangement is fixed for each count from one to eight. Larger sets go
 * on a three-column grid, where a translucent badge can show the total count. The ui_type
 * attribute is read in the constructor and fixes how many tiles exist and how wide the content is;
 * initViews builds the tile pool and the badge once. After that, setPictures resets every tile,
 * sizes and places the visible ones, and posts one image load per tile. The fragment and click
 * listener are read only when a load runs or a tile is clicked.
 */
package com.obterel.yuerbao.time.home.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * 时光首页-item layout
 */
public class TimeHomeMomentItemView extends FrameLayout {

    /**
     * Read from the ui_type styled attribute; when the attribute is absent the value is 0, which
     * selects the grid mode.
     */
    private static final int UI_TYPE_LIST = 1;
    private static final int UI_TYPE_GRID = 0;

    /**
     * Fixed pool of tiles created once in initViews: 20 in list mode and 9 in grid mode.
     * setPictures never adds tiles, so pictures past the pool size are neither laid out nor
     * loaded.
     */
    private ImageView[] pictureViews;
    private TextView countView;
    /**
     * Spacing between tiles in pixels, set to 4dp in initViews and used by every layout case.
     */
    private int gap;
    private OnMomentItemClickListener itemClickListener;
    private Fragment fragment;

    //直接用availableWidth
    private int availableWidth;
    // 0:grid; 1:list
    private int uiType = UI_TYPE_GRID;

    public TimeHomeMomentItemView(Context context) {
        this(context, null);
    }

    public TimeHomeMomentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * uiType must be read before initViews runs, because initViews uses it to choose the pool size
     * and availableWidth.
     */
    public TimeHomeMomentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ToolResources.Styleable.TimeHomeMomentItemView);
        uiType = typedArray.getInt(ToolResources.Styleable.TimeHomeMomentItemView_ui_type, 0);
        typedArray.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        if (uiType == UI_TYPE_LIST) {
            pictureViews = new ImageView[20];
            // In list mode the content width is the screen width less 16dp.
            availableWidth = AndroidUtils.getScreenWidth(context) - AndroidUtils.dp2px(16.0f);
        } else {
            pictureViews = new ImageView[9];
            // In grid mode the content width is the screen width less the left column size, the
            // right margin and twice the picture margin.
            Resources resources = context.getResources();
            //step1, get availiableWidth
            availableWidth = AndroidUtils.getScreenWidth(context)
                    - resources.getDimensionPixelSize(ToolResources.Dimen.time_home_adapter_item_left_size)
                    - resources.getDimensionPixelSize(ToolResources.Dimen.time_home_adapter_item_content_right_margin)
                    - resources.getDimensionPixelSize(ToolResources.Dimen.time_home_adapter_item_content_picture_margin) * 2;
        }
        gap = AndroidUtils.dp2px(4.0f);

        //image views
        for (int i = 0; i < pictureViews.length; i++) {
            // Tiles are added in index order and the badge is added last, so the badge draws above
            // every tile.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pictureViews[i] = imageView;
            // These initial params are placeholders; setPictures overwrites the width, height and
            // margins on every call.
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        //count view
        countView = new TextView(context);
        countView.setTextColor(0xffffffff);
        countView.setGravity(Gravity.CENTER);
        countView.setBackgroundColor(getResources().getColor(ToolResources.color.color_80000000));
        // The badge is sized like one cell of the three-column grid. For example, availableWidth
        // 300 and gap 8 give (300 - 16) / 3 = 94.67, truncated to 94.
        int lastWidth = (int) ((availableWidth - gap * 2) / 3f);
        LayoutParams countParams = new LayoutParams(lastWidth, lastWidth);
        // The badge is anchored bottom-right, the corner where the last cell of a full 3x3 grid
        // sits.
        countParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(countView, countParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * pictures must be non-null. The number of tiles shown is the list size, capped at 9 in grid
     * mode and at the pool size by the loops. totalCount only decides whether the badge appears
     * and what it says.
     */
    public void setPictures(final List<String> pictures, final int totalCount, boolean loadImage) {
        final int size;
        if (uiType == UI_TYPE_LIST) {
            size = pictures.size();
        } else {
            size = pictures.size() > 9 ? 9 : pictures.size();
        }

        //step1, reset layout, set click listener
        for (int i = 0; i < pictureViews.length; i++) {
            final ImageView view = pictureViews[i];
            // The layout params persist between calls, so each tile's size and margins are cleared
            // first. Otherwise a tile shown at a smaller count would keep the margins from an
            // earlier, larger layout.
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LayoutParams) view.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) view.getLayoutParams()).topMargin = 0;

            //image click
            if (i < size) {
                // The index is captured per tile, so the listener reports the tile's position in
                // pictures.
                final int position = i;
                view.setVisibility(VISIBLE);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            } else {
                // Hidden tiles also lose their click listener, so a tile left over from a previous
                // call cannot fire a click.
                view.setVisibility(GONE);
                view.setOnClickListener(null);
            }
        }

        //step2, set layout width height and locations
        countView.setVisibility(GONE);
        // The badge has just been hidden, and only the default branch turns it back on. An empty
        // list also reaches default, where the loop places nothing.
        switch (size) {
            // One picture fills a full-width square.
            case 1: {
                pictureViews[0].getLayoutParams().width = availableWidth;
                pictureViews[0].getLayoutParams().height = availableWidth;
                break;
            }
            case 2: {
                pictureViews[0].getLayoutParams().width = availableWidth;
                // Banner height is the width scaled by 538/718. For example, a width of 300 gives
                // 224.79, truncated to 224.
                int height = (int) (availableWidth * 538f / 718f);
                pictureViews[0].getLayoutParams().height = height;

                pictureViews[1].getLayoutParams().width = availableWidth;
                pictureViews[1].getLayoutParams().height = height;
                ((LayoutParams) pictureViews[1].getLayoutParams()).topMargin = height + gap;
                break;
            }
            // One banner, with two half-width squares below it.
            case 3: {
                pictureViews[0].getLayoutParams().width = availableWidth;
                int height = (int) (availableWidth * 538f / 718f);
                pictureViews[0].getLayoutParams().height = height;

                // Each half tile is (availableWidth - gap) / 2. For example, (300 - 8) / 2 = 146,
                // so the right tile's left margin is 146 + 8 = 154.
                pictureViews[1].getLayoutParams().width = (availableWidth - gap) / 2;
                pictureViews[1].getLayoutParams().height = (availableWidth - gap) / 2;
                ((LayoutParams) pictureViews[1].getLayoutParams()).topMargin = gap + height;

                pictureViews[2].getLayoutParams().width = (availableWidth - gap) / 2;
                pictureViews[2].getLayoutParams().height = (availableWidth - gap) / 2;
                ((LayoutParams) pictureViews[2].getLayoutParams()).topMargin = height + gap;
                ((LayoutParams) pictureViews[2].getLayoutParams()).leftMargin = (availableWidth - gap) / 2 + gap;
                break;
            }
            // One banner, with a row of three third-width squares below it.
            case 4: {
                pictureViews[0].getLayoutParams().width = availableWidth;
                int height = (int) (availableWidth * 538f / 718f);
                pictureViews[0].getLayoutParams().height = height;

                pictureViews[1].getLayoutParams().width = (availableWidth - gap * 2) / 3;
                pictureViews[1].getLayoutParams().height = (availableWidth - gap * 2) / 3;
                ((LayoutParams) pictureViews[1].getLayoutParams()).topMargin = gap + height;

                pictureViews[2].getLayoutParams().width = (availableWidth - gap * 2) / 3;
                pictureViews[2].getLayoutParams().height = (availableWidth - gap * 2) / 3;
                ((LayoutParams) pictureViews[2].getLayoutParams()).topMargin = gap + height;
                ((LayoutParams) pictureViews[2].getLayoutParams()).leftMargin = (availableWidth - gap * 2) / 3 + gap;

                pictureViews[3].getLayoutParams().width = (availableWidth - gap * 2) / 3;
                pictureViews[3].getLayoutParams().height = (availableWidth - gap * 2) / 3;
                ((LayoutParams) pictureViews[3].getLayoutParams()).topMargin = height + gap;
                ((LayoutParams) pictureViews[3].getLayoutParams()).leftMargin = (availableWidth - gap * 2) / 3 * 2 + gap * 2;
                break;
            }
            case 5: {
                int lastWidth = (int) ((availableWidth - gap * 2) / 3f);
                // For five pictures, a large square on the left takes whatever width is left
                // beside one small column. For example, with 300 and gap 8: small = 94 and large =
                // 300 - 8 - 94 = 198. Two small tiles stack in the right column at top 0 and 102,
                // and two half tiles (146 each) sit below the large one at top 206.
                int firstWidth = availableWidth - gap - lastWidth;
                pictureViews[0].getLayoutParams().width = firstWidth;
                pictureViews[0].getLayoutParams().height = firstWidth;

                pictureViews[1].getLayoutParams().width = lastWidth;
                pictureViews[1].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[1].getLayoutParams()).leftMargin = firstWidth + gap;

                pictureViews[2].getLayoutParams().width = lastWidth;
                pictureViews[2].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[2].getLayoutParams()).topMargin = lastWidth + gap;
                ((LayoutParams) pictureViews[2].getLayoutParams()).leftMargin = firstWidth + gap;

                int halfWidth = (availableWidth - gap) / 2;
                pictureViews[3].getLayoutParams().width = halfWidth;
                pictureViews[3].getLayoutParams().height = halfWidth;
                ((LayoutParams) pictureViews[3].getLayoutParams()).topMargin = firstWidth + gap;

                pictureViews[4].getLayoutParams().width = halfWidth;
                pictureViews[4].getLayoutParams().height = halfWidth;
                ((LayoutParams) pictureViews[4].getLayoutParams()).topMargin = firstWidth + gap;
                ((LayoutParams) pictureViews[4].getLayoutParams()).leftMargin = halfWidth + gap;
                break;
            }
            case 6: {
                int lastWidth = (int) ((availableWidth - gap * 2) / 3f);
                // For six pictures, the large square spans exactly two small columns plus a gap.
                // For example, 94 * 2 + 8 = 196. The right column starts at 204, and three small
                // tiles fill a row below at top 204.
                int firstWidth = lastWidth * 2 + gap;
                pictureViews[0].getLayoutParams().width = firstWidth;
                pictureViews[0].getLayoutParams().height = firstWidth;

                pictureViews[1].getLayoutParams().width = lastWidth;
                pictureViews[1].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[1].getLayoutParams()).leftMargin = firstWidth + gap;

                pictureViews[2].getLayoutParams().width = lastWidth;
                pictureViews[2].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[2].getLayoutParams()).topMargin = lastWidth + gap;
                ((LayoutParams) pictureViews[2].getLayoutParams()).leftMargin = firstWidth + gap;

                pictureViews[3].getLayoutParams().width = lastWidth;
                pictureViews[3].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[3].getLayoutParams()).topMargin = firstWidth + gap;

                pictureViews[4].getLayoutParams().width = lastWidth;
                pictureViews[4].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[4].getLayoutParams()).topMargin = firstWidth + gap;
                ((LayoutParams) pictureViews[4].getLayoutParams()).leftMargin = lastWidth + gap;

                pictureViews[5].getLayoutParams().width = lastWidth;
                pictureViews[5].getLayoutParams().height = lastWidth;
                ((LayoutParams) pictureViews[5].getLayoutParams()).topMargin = firstWidth + gap;
                ((LayoutParams) pictureViews[5].getLayoutParams()).leftMargin = lastWidth * 2 + gap * 2;
                break;
            }
            // For seven pictures, one banner is followed by six thirds in two rows of three.
            case 7: {
                int firstWidth = availableWidth;
                int height = (int) (firstWidth * 538f / 718f);
                pictureViews[0].getLayoutParams().width = firstWidth;
                pictureViews[0].getLayoutParams().height = height;
                int lastWidth = (int) ((firstWidth - gap * 2f) / 3);
                for (int i = 1; i < 7; i++) {
                    ImageView lastImageView = pictureViews[i];
                    lastImageView.getLayoutParams().width = lastWidth;
                    lastImageView.getLayoutParams().height = lastWidth;
                    ((LayoutParams) lastImageView.getLayoutParams()).topMargin = gap + height + (gap + lastWidth) * ((i - 1) / 3);
                    ((LayoutParams) lastImageView.getLayoutParams()).leftMargin = (gap + lastWidth) * ((i - 1) % 3);
                }
                break;
            }
            case 8: {
                // For eight pictures, two half-width squares form the first row, and six thirds
                // follow in two rows beneath them.
                int mediumWidth = (availableWidth - gap) / 2;
                for (int i = 0; i < 2; i++) {
                    ImageView mediumImageView = pictureViews[i];
                    mediumImageView.getLayoutParams().width = mediumWidth;
                    mediumImageView.getLayoutParams().height = mediumWidth;
                    ((LayoutParams) mediumImageView.getLayoutParams()).topMargin = 0;
                    ((LayoutParams) mediumImageView.getLayoutParams()).leftMargin = (gap + mediumWidth) * i;
                }
                int lastWidth = (int) ((availableWidth - gap * 2f) / 3);
                for (int i = 2; i < 8; i++) {
                    ImageView lastImageView = pictureViews[i];
                    lastImageView.getLayoutParams().width = lastWidth;
                    lastImageView.getLayoutParams().height = lastWidth;
                    ((LayoutParams) lastImageView.getLayoutParams()).topMargin = gap + mediumWidth + (gap + lastWidth) * ((i - 2) / 3);
                    ((LayoutParams) lastImageView.getLayoutParams()).leftMargin = (gap + lastWidth) * ((i - 2) % 3);
                }
                break;
            }
            default: {
                // Nine pictures in grid mode, or any other count in list mode (including more than
                // nine), go on a three-column grid. The width stays a float so each offset is
                // rounded only once per tile.
                float lastWidth = (availableWidth - gap * 2f) / 3;
                // The bound on pictureViews.length stops list mode from reading past the pool of
                // 20.
                for (int i = 0; i < size && i < pictureViews.length; i++) {
                    ImageView lastImageView = pictureViews[i];
                    lastImageView.getLayoutParams().width = (int) lastWidth;
                    lastImageView.getLayoutParams().height = (int) (lastWidth);
                    ((LayoutParams) lastImageView.getLayoutParams()).topMargin = (int) ((gap + lastWidth) * (i / 3));
                    ((LayoutParams) lastImageView.getLayoutParams()).leftMargin = (int) ((gap + lastWidth) * (i % 3));
                }
                // The badge shows only in grid mode and only when totalCount exceeds nine, so it
                // appears on the ninth tile even though only nine pictures are shown.
                if (totalCount > 9) {
                    if (uiType == UI_TYPE_LIST) {
                        // list type doesn't show count
                    } else {
                        countView.setVisibility(VISIBLE);
                        countView.setText(getContext().getString(ToolResources.StringRes.total_image_count, totalCount));
                    }
                }
            }
        }

        //step3, load images
        for (int i = 0; i < size; i++) {
            // In list mode pictures can outnumber the pool, so loading stops at the last tile.
            if (i >= pictureViews.length) {
                break;
            }
            final int position = i;
            // Each load is posted to run later on the UI thread. The runnable reads the tile and
            // pictures at run time, not when posted, and the tile sizes set above are already in
            // place by then.
            post(new Runnable() {
                @Override
                public void run() {
                    loadImage(getContext(), pictureViews[position], pictures.get(position));
                }
            });
        }
    }

    /**
     * 加载图片
     */
    private void loadImage(Context context, ImageView imageView, String path) {
        // Only paths starting with "http" (which includes https) are fetched as remote images.
        // Every other path, including an empty one, takes the local-file branch.
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            // The thumbnail size follows the tile's assigned width, not its measured width. For
            // example, with availableWidth 300, a 300-wide banner or a 198 square gets the big
            // thumbnail, while a 146 half tile or a 94 third tile gets the small one.
            if ((imageView.getLayoutParams().width) > availableWidth / 2) {
                // 大图
                if (!isFragmentGone(fragment)) {
                    // The fragment is preferred when it is set and its activity is alive;
                    // otherwise the context is used. If both are gone, nothing is loaded and the
                    // tile keeps its previous drawable.
                    ImageLoader.with(fragment).load(path).bigThumbnail().centerCrop().crossFade().bigPlaceholder().into(imageView);
                } else if (!isContextGone(context)) {
                    ImageLoader.with(context).load(path).bigThumbnail().centerCrop().crossFade().bigPlaceholder().into(imageView);
                }
            } else {
                // 小图
                if (!isFragmentGone(fragment)) {
                    ImageLoader.with(fragment).load(path).smallThumbnail().centerCrop().crossFade().smallPlaceholder().into(imageView);
                } else if (!isContextGone(context)) {
                    ImageLoader.with(context).load(path).smallThumbnail().centerCrop().crossFade().smallPlaceholder().into(imageView);
                }
            }
        } else {
            // 本地图片
            if (!isFragmentGone(fragment)) {
                ImageLoader.with(fragment).load("file://" + path).smallThumbnail().skipCache().crossFade().centerCrop().into(imageView);
            } else if (!isContextGone(context)) {
                ImageLoader.with(context).load("file://" + path).smallThumbnail().skipCache().crossFade().centerCrop().into(imageView);
            }
        }
    }

    private boolean isFragmentGone(Fragment fragment) {
        // A null fragment counts as gone, so views that never receive setFragment load through the
        // context.
        return fragment == null || AndroidUtils.isActivityDestroyed(fragment.getActivity());
    }

    private boolean isContextGone(Context context) {
        return AndroidUtils.isActivityDestroyed(context);
    }

    /**
     * The fragment is read when each posted load runs, so setting it before setPictures ensures
     * those loads can use it.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The listener is read on each click, so it can be set before or after setPictures.
     */
    public void setOnTimeMomentItemClickListener(OnMomentItemClickListener imageOnTimeMomentItemClickListener) {
        this.itemClickListener = imageOnTimeMomentItemClickListener;
    }

    public interface OnMomentItemClickListener {
        /**
         * position is the index into the list passed to setPictures.
         */
        public void onItemClick(View view, int position);
    }

}
