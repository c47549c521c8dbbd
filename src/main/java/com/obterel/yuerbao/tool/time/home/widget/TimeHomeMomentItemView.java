/*
 * Shows up to nine pictures, or up to twenty in ui type 1, as one mosaic inside a FrameLayout.
 * Each child is placed by its own explicit width, height and top and left margins. The constructor
 * reads ui_type and builds a fixed pool of ImageViews plus a count overlay, once. Each setImages
 * call reuses that pool: it resets every child, picks a pattern from the number of pictures, and
 * posts one load per visible picture. loadImage chooses network or local loading, and a large or
 * small size from the cell width setImages just set, using the fragment from setFragment while it
 * is attached and the context otherwise.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.valsaro.android.utils.UiUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

public class TimeHomeMomentItemView extends FrameLayout {

    /**
     * Static, so it is shared by all instances; while it is null every guarded method runs its own
     * body.
     */
    public static ChangeQuickRedirect redirectPatch;

    /**
     * Width in pixels of the whole mosaic, fixed in initViews; every cell size and offset in
     * setImages comes from it, and loadImage compares cell widths with half of it.
     */
    private int itemSize;
    /**
     * Created once; its length (9 or 20) caps how many pictures can show and bounds the loops in
     * setImages.
     */
    private ImageView[] imageViews;
    /**
     * Gap in pixels between neighbouring cells, converted from 4dp once.
     */
    private int spacing;
    private TextView moreCountView;
    /**
     * Only set in the three-argument constructor, before initViews reads it, so it cannot change
     * after construction; 1 means 20 cells, a wider itemSize, no nine-picture cap and no count
     * overlay.
     */
    private int uiType = 0;
    /**
     * May stay null, in which case every load goes through the view's context.
     */
    private Fragment fragment;
    /**
     * Read at tap time, so it may be set before or after setImages.
     */
    private OnMomentItemClickListener clickListener;

    public TimeHomeMomentItemView(Context context) {
        this(context, null);
    }

    public TimeHomeMomentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so ui_type is read before the pool is built.
     */
    public TimeHomeMomentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, ToolResources.Styleable.TimeHomeMomentItemView);

        uiType = a.getInt(ToolResources.Styleable.TimeHomeMomentItemView_ui_type, 0);

        a.recycle();

        // Must follow the uiType read, because initViews picks pool size and itemSize from it.
        initViews(context);
    }

    /**
     * Builds all children once; setImages later only resizes, shows and hides them and never adds
     * or removes any.
     */
    private void initViews(Context context){
        // When a patch is installed and reports support for this method, PatchProxy runs it
        // instead of the body below; the same guard opens the other methods.
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ context }, this, redirectPatch, false, 3308 )){
            PatchProxy.accessDispatchVoid( new Object[]{ context }, this, redirectPatch, false, 3308 );
        } else {
            if(uiType == 1){
                imageViews = new ImageView[20];
                // Example: on a 1080px screen where 16dp is 48px, itemSize is 1032.
                itemSize = UiUtils.getScreenWidth( context ) - UiUtils.dp2px( 16.0F );
            }else{
                imageViews = new ImageView[9];
                Resources resources = context.getResources();
                // Screen width minus the left size, the right margin and the picture margin
                // counted on both sides.
                int itemMinusSize = resources.getDimensionPixelSize( ToolResources.Dimen.time_home_adapter_item_left_size ) +
                                resources.getDimensionPixelSize( ToolResources.Dimen.time_home_adapter_item_content_right_margin ) +
                                resources.getDimensionPixelSize( ToolResources.Dimen.time_home_adapter_item_content_picture_margin ) * 2;
                itemSize = UiUtils.getScreenWidth( context ) - itemMinusSize;
            }
            spacing = UiUtils.dp2px( 4.0F );
            // Every child starts full width with wrapped height; setImages overwrites these params
            // on each call.
            for( int i = 0; i< imageViews.length; i++ ){
                ImageView img = new ImageView( context );
                img.setScaleType( ImageView.ScaleType.CENTER_CROP );
                imageViews[i] = img;
                addView( img, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
            }

            moreCountView = new TextView( context );
            moreCountView.setTextColor( Color.WHITE );
            moreCountView.setGravity( Gravity.CENTER );
            moreCountView.setBackgroundColor( getResources().getColor(  ToolResources.Color2.color_80000000 ));
            // One cell of the three-column grid: with itemSize 1000 and spacing 12, (1000 - 24) /
            // 3 = 325.33, truncated to 325.
            int countSize = (int) ((itemSize - spacing * 2) / 3f);
            LayoutParams lp = new LayoutParams( countSize, countSize );
            // Anchored to the bottom-right corner; because it is added after all the images,
            // FrameLayout draws it above them.
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            addView( moreCountView, lp );
        }
    }

    /**
     * Only defers to FrameLayout, which sizes the frame from the children's explicit sizes and
     * margins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ widthMeasureSpec, heightMeasureSpec }, this, redirectPatch, false, 3309 )){
            PatchProxy.accessDispatchVoid( new Object[]{ widthMeasureSpec, heightMeasureSpec }, this, redirectPatch, false, 3309 );
        }else{
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        }
    }

    /**
     * images must not be null, since its size is read at once; totalCount only feeds the overlay
     * text and may exceed images.size(); preview affects only urls taken by the network path in
     * loadImage.
     */
    public void setImages( final List<String> images, int totalCount, final boolean preview ){
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ images, totalCount, preview }, this, redirectPatch, false, 3310 )){
            PatchProxy.accessDispatchVoid( new Object[]{ images, totalCount, preview }, this, redirectPatch, false, 3310 );
        }else{

            // In ui type 0, 14 urls give imageTotal 9; in ui type 1 it is the full list size, and
            // the later loops stop at the 20-view pool.
            int imageTotal;
            if(uiType == 1){
                imageTotal = images.size();
            }else{
                imageTotal = images.size() > 9? 9: images.size();
            }

            for( int i = 0; i< imageViews.length; i++ ){
                ImageView img = imageViews[i];
                // The pool is reused across calls, so size and margins are reset here first; cells
                // a pattern never moves, such as the first image's margins, rely on this, or an
                // offset from an earlier layout would remain.
                img.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                img.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                ((LayoutParams) img.getLayoutParams()).leftMargin = 0;
                ((LayoutParams) img.getLayoutParams()).topMargin = 0;

                if( i < imageTotal ){
                    img.setVisibility( View.VISIBLE );
                    // Copied into a final local so each listener reports its own index.
                    final int position = i;
                    img.setOnClickListener( new OnClickListener() {
                        public static ChangeQuickRedirect redirectPatch;
                        @Override
                        public void onClick(View v) {
                            if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ v }, this, redirectPatch, false, 3306 )){
                                PatchProxy.accessDispatchVoid( new Object[]{ v }, this, redirectPatch, false, 3306 );
                            }else {
                                if( clickListener != null ){
                                    clickListener.onItemClick( v, position );
                                }
                            }
                        }
                    } );
                }else{
                    // Unused cells are hidden and drop any listener set by an earlier call.
                    img.setVisibility( View.GONE );
                    img.setOnClickListener( null );
                }
            }
            // Hidden on every call; only the grid branch can show it again.
            moreCountView.setVisibility( View.GONE );
            // Lay out the visible images in a pattern chosen by their count
            switch ( imageTotal){
                // Worked numbers below use itemSize 1000 and spacing 12; one picture fills a 1000
                // by 1000 square.
                case 1:
                    imageViews[0].getLayoutParams().width = itemSize;
                    imageViews[0].getLayoutParams().height = itemSize;
                    break;
                // Two stacked full-width pictures, each 1000 * 538 / 718 = 749 tall; the second
                // starts at 749 + 12 = 761.
                case 2:
                    imageViews[0].getLayoutParams().width = itemSize;
                    int bigSize = (int) (itemSize * 538f / 718f);
                    imageViews[0].getLayoutParams().height = bigSize;

                    imageViews[1].getLayoutParams().width = itemSize;
                    imageViews[1].getLayoutParams().height = bigSize;
                    ((LayoutParams) imageViews[1].getLayoutParams()).topMargin = bigSize + spacing;
                    break;
                // A 749-tall full-width picture over two squares of (1000 - 12) / 2 = 494, both at
                // top 761, the right one at left 494 + 12 = 506.
                case 3:
                    imageViews[0].getLayoutParams().width = itemSize;
                    bigSize = (int) (itemSize * 538f / 718f);
                    imageViews[0].getLayoutParams().height = bigSize;

                    imageViews[1].getLayoutParams().width = (itemSize - spacing) / 2;
                    imageViews[1].getLayoutParams().height = (itemSize - spacing) / 2;
                    ((LayoutParams) imageViews[1].getLayoutParams()).topMargin = spacing + bigSize;

                    imageViews[2].getLayoutParams().width = (itemSize - spacing) / 2;
                    imageViews[2].getLayoutParams().height = (itemSize - spacing) / 2;
                    ((LayoutParams) imageViews[2].getLayoutParams()).topMargin = bigSize + spacing;
                    ((LayoutParams) imageViews[2].getLayoutParams()).leftMargin = (itemSize - spacing) / 2 + spacing;
                    break;
                // The same top picture over three squares of (1000 - 24) / 3 = 325, at lefts 0,
                // 337 and 674.
                case 4:
                    imageViews[0].getLayoutParams().width = itemSize;
                    bigSize = (int) (itemSize * 538f / 718f);
                    imageViews[0].getLayoutParams().height = bigSize;

                    imageViews[1].getLayoutParams().width = (itemSize - spacing * 2) / 3;
                    imageViews[1].getLayoutParams().height = (itemSize - spacing * 2) / 3;
                    ((LayoutParams) imageViews[1].getLayoutParams()).topMargin = spacing + bigSize;

                    imageViews[2].getLayoutParams().width = (itemSize - spacing * 2) / 3;
                    imageViews[2].getLayoutParams().height = (itemSize - spacing * 2) / 3;
                    ((LayoutParams) imageViews[2].getLayoutParams()).topMargin = spacing + bigSize;
                    ((LayoutParams) imageViews[2].getLayoutParams()).leftMargin = (itemSize - spacing * 2) / 3 + spacing;

                    imageViews[3].getLayoutParams().width = (itemSize - spacing * 2) / 3;
                    imageViews[3].getLayoutParams().height = (itemSize - spacing * 2) / 3;
                    ((LayoutParams) imageViews[3].getLayoutParams()).topMargin = bigSize + spacing;
                    ((LayoutParams) imageViews[3].getLayoutParams()).leftMargin = (itemSize - spacing * 2) / 3 * 2 + spacing * 2;
                    break;
                // A 1000 - 12 - 325 = 663 square beside two stacked 325 squares at left 675 (tops
                // 0 and 337), then two 494 squares along the bottom at top 675, lefts 0 and 506.
                case 5:
                    int imageBigSize = (int) ((itemSize - spacing * 2) / 3f);
                    int imageSmallSize = itemSize - spacing - imageBigSize;

                    imageViews[0].getLayoutParams().width = imageSmallSize;
                    imageViews[0].getLayoutParams().height = imageSmallSize;

                    imageViews[1].getLayoutParams().width = imageBigSize;
                    imageViews[1].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[1].getLayoutParams()).leftMargin = imageSmallSize + spacing;

                    imageViews[2].getLayoutParams().width = imageBigSize;
                    imageViews[2].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[2].getLayoutParams()).topMargin = imageBigSize + spacing;
                    ((LayoutParams) imageViews[2].getLayoutParams()).leftMargin = imageSmallSize + spacing;

                    // imageBigSize is reused for the bottom half-width squares; the right column
                    // above already has its size.
                    imageBigSize = (itemSize - spacing) / 2;

                    imageViews[3].getLayoutParams().width = imageBigSize;
                    imageViews[3].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[3].getLayoutParams()).topMargin = imageSmallSize + spacing;

                    imageViews[4].getLayoutParams().width = imageBigSize;
                    imageViews[4].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[4].getLayoutParams()).topMargin = imageSmallSize + spacing;
                    ((LayoutParams) imageViews[4].getLayoutParams()).leftMargin = imageBigSize + spacing;
                    break;
                // A 325 * 2 + 12 = 662 square spanning two cell rows beside two 325 squares at
                // left 674, then three 325 squares at top 674, lefts 0, 337 and 674.
                case 6:
                    imageBigSize = (int) ((itemSize - spacing * 2) / 3f);
                    imageSmallSize = imageBigSize * 2 + spacing;

                    imageViews[0].getLayoutParams().width = imageSmallSize;
                    imageViews[0].getLayoutParams().height = imageSmallSize;

                    imageViews[1].getLayoutParams().width = imageBigSize;
                    imageViews[1].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[1].getLayoutParams()).leftMargin = imageSmallSize + spacing;

                    imageViews[2].getLayoutParams().width = imageBigSize;
                    imageViews[2].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[2].getLayoutParams()).topMargin = imageBigSize + spacing;
                    ((LayoutParams) imageViews[2].getLayoutParams()).leftMargin = imageSmallSize + spacing;

                    imageViews[3].getLayoutParams().width = imageBigSize;
                    imageViews[3].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[3].getLayoutParams()).topMargin = imageSmallSize + spacing;

                    imageViews[4].getLayoutParams().width = imageBigSize;
                    imageViews[4].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[4].getLayoutParams()).topMargin = imageSmallSize + spacing;
                    ((LayoutParams) imageViews[4].getLayoutParams()).leftMargin = imageBigSize + spacing;

                    imageViews[5].getLayoutParams().width = imageBigSize;
                    imageViews[5].getLayoutParams().height = imageBigSize;
                    ((LayoutParams) imageViews[5].getLayoutParams()).topMargin = imageSmallSize + spacing;
                    ((LayoutParams) imageViews[5].getLayoutParams()).leftMargin = imageBigSize * 2 + spacing * 2;
                    break;
                // A 749-tall full-width picture, then six 325 squares in rows of three; for i = 4,
                // (i - 1) / 3 = 1 and (i - 1) % 3 = 0 give top 12 + 749 + 337 = 1098 and left 0.
                case 7:
                    bigSize = (int) (itemSize * 538f / 718f);

                    imageViews[0].getLayoutParams().width = itemSize;
                    imageViews[0].getLayoutParams().height = bigSize;

                    imageBigSize = (int) ((itemSize - spacing * 2f) / 3);
                    for(int i = 1; i< 7; i++){
                        ImageView img = imageViews[i];
                        img.getLayoutParams().width = imageBigSize;
                        img.getLayoutParams().height = imageBigSize;
                        ((LayoutParams) img.getLayoutParams()).topMargin = spacing + bigSize + (imageBigSize + spacing) * ((i - 1) / 3);
                        ((LayoutParams) img.getLayoutParams()).leftMargin = (imageBigSize + spacing) * ((i - 1) % 3);
                    }
                    break;
                // Two 494 squares side by side at lefts 0 and 506, then six 325 squares in rows of
                // three from top 12 + 494 = 506, indexed from i - 2.
                case 8:
                    bigSize = (itemSize - spacing) / 2;

                    for( int i = 0; i< 2; i++ ){
                        ImageView img = imageViews[i];
                        img.getLayoutParams().width = bigSize;
                        img.getLayoutParams().height = bigSize;
                        ((LayoutParams) img.getLayoutParams()).topMargin = 0;
                        ((LayoutParams) img.getLayoutParams()).leftMargin = (bigSize + spacing) * i;
                    }

                    imageBigSize = (int) ((itemSize - spacing * 2f) / 3);
                    for(int i = 2; i< 8; i++){
                        ImageView img = imageViews[i];
                        img.getLayoutParams().width = imageBigSize;
                        img.getLayoutParams().height = imageBigSize;
                        ((LayoutParams) img.getLayoutParams()).topMargin = spacing + bigSize + (imageBigSize + spacing) * ((i - 2) / 3);
                        ((LayoutParams) img.getLayoutParams()).leftMargin = (imageBigSize + spacing) * ((i - 2) % 3);
                    }
                    break;
                // Reached for nine pictures, for zero (the loop then does nothing) and, in ui type
                // 1, for any count above eight; each cell is 976 / 3 = 325.33 truncated to 325,
                // and for i = 4 row i / 3 and column i % 3 both give (int) 337.33 = 337.
                default:
                    float gridSize = (itemSize - spacing * 2f) / 3f;
                    // The length check keeps ui type 1 lists longer than 20 within the pool.
                    for( int i = 0; i< imageTotal && i < imageViews.length; i++ ){
                        ImageView img = imageViews[i];
                        img.getLayoutParams().width = (int) gridSize;
                        img.getLayoutParams().height = (int) gridSize;
                        ((LayoutParams) img.getLayoutParams()).topMargin = (int) ((gridSize + spacing) * ( i / 3 ));
                        ((LayoutParams) img.getLayoutParams()).leftMargin = (int) ((gridSize + spacing) * (i % 3));
                    }
                    // The overlay shows the full count only in ui type 0 with more than nine
                    // pictures in total.
                    if( totalCount > 9 && uiType != 1 ){
                        moreCountView.setVisibility( View.VISIBLE );
                        moreCountView.setText( getContext().getString( ToolResources.Strings.total_image_count, totalCount ));
                    }
                    break;
            }

            // Loads are posted rather than started here, so they run after this call returns; each
            // runnable reads images and the cell's width from the params when it runs.
            for (int i = 0; i < imageTotal; i++) {
                if( i < imageViews.length){
                    final int position = i;
                    post( new Runnable() {
                        public static ChangeQuickRedirect redirectPatch;
                        @Override
                        public void run() {
                            if( redirectPatch != null && PatchProxy.isSupport( new Object[]{}, this, redirectPatch, false, 3307 )){
                                PatchProxy.accessDispatchVoid( new Object[]{}, this, redirectPatch, false, 3307 );
                            }else {
                                loadImage( getContext(), imageViews[ position ], images.get( position ), preview );
                            }
                        }
                    } );
                }
            }
        }
    }

    private void loadImage(Context context, ImageView img, String url, boolean preview) {
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ context, img, url, preview }, this, redirectPatch, false, 3311 )){
            PatchProxy.accessDispatchVoid( new Object[]{ context, img, url, preview }, this, redirectPatch, false, 3311 );
        }else{
            if( TextUtils.isEmpty(url) || url.startsWith( "http" ) ) {
                // Preview always asks for the large size, whatever the cell width.
                if( preview ){
                    if( !isFragmentGone( fragment ) ){
                        ImageLoader.with( fragment ).load( url ).largeSize().applyCommonOptions().applyDefaults().into( img );
                    }else if( !isContextGone( context ) ){
                        ImageLoader.with( context ).load( url ).largeSize().applyCommonOptions().applyDefaults().into( img );
                    }
                }else{
                    // Cells wider than half the mosaic load large: with itemSize 1000 the
                    // threshold is 500, so 1000 and 663 cells load large while 494 and 325 cells
                    // load small.
                    if ( img.getLayoutParams().width > itemSize / 2 ) {
                        if( !isFragmentGone( fragment ) ){
                            ImageLoader.with( fragment ).load( url ).largeSize().applyCommonOptions().applyDefaults().largeQuality().into( img );
                        }else if( !isContextGone( context ) ){
                            ImageLoader.with( context ).load( url ).largeSize().applyCommonOptions().applyDefaults().largeQuality().into( img );
                        }
                    } else {
                        if( !isFragmentGone( fragment ) ){
                            ImageLoader.with( fragment ).load( url ).smallSize().applyCommonOptions().applyDefaults().smallQuality().into( img );
                        }else if( !isContextGone( context ) ){
                            ImageLoader.with( context ).load( url ).smallSize().applyCommonOptions().applyDefaults().smallQuality().into( img );
                        }
                    }
                }
            }else{
                // Local files use the same width threshold, but have no preview branch and no
                // quality setting.
                if ( img.getLayoutParams().width > itemSize / 2 ) {
                    if( !isFragmentGone( fragment ) ){
                        ImageLoader.with( fragment ).load( "file://" + url ).largeSize().localFile().applyDefaults().applyCommonOptions().into( img );
                    }else if( !isContextGone( context ) ){
                        ImageLoader.with( context ).load( "file://" + url ).largeSize().localFile().applyDefaults().applyCommonOptions().into( img );
                    }
                } else {
                    if( !isFragmentGone( fragment ) ){
                        ImageLoader.with( fragment ).load( "file://" + url ).smallSize().localFile().applyDefaults().applyCommonOptions().into( img );
                    }else if( !isContextGone( context ) ){
                        ImageLoader.with( context ).load( "file://" + url ).smallSize().localFile().applyDefaults().applyCommonOptions().into( img );
                    }
                }
            }
        }
    }

    /**
     * A null fragment counts as gone, as does one whose activity is missing or finishing.
     */
    private boolean isFragmentGone( Fragment fragment ){
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ fragment }, this, redirectPatch, false, 3312 )){
            return ( Boolean ) PatchProxy.accessDispatch(new Object[]{ fragment }, this, redirectPatch, false, 3312 );
        }else{
            boolean isGone = true;
            if( fragment != null ){
                isGone = fragment.getActivity() == null || fragment.getActivity().isFinishing();
            }
            return isGone;
        }
    }

    /**
     * Only an Activity can be gone, when it is finishing; any other non-null context is always
     * usable, and null counts as gone.
     */
    private boolean isContextGone( Context context ){
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ context }, this, redirectPatch, false, 3313 )){
            return ( Boolean ) PatchProxy.accessDispatch(new Object[]{ context }, this, redirectPatch, false, 3313 );
        }else{
            boolean isGone = true;
            if( context != null ){
                if( context instanceof Activity ){
                    isGone = ((Activity) context).isFinishing();
                }else{
                    isGone = false;
                }
            }
            return isGone;
        }
    }

    /**
     * Posted loads read this field when they run, so a change also reaches loads already queued.
     */
    public void setFragment( Fragment fragment ){
        this.fragment = fragment;
    }

    /**
     * position is the index into the list passed to setImages.
     */
    public static interface OnMomentItemClickListener{
        void onItemClick( View itemView, int position );
    }

    public void setOnTimeMomentItemClickListener( OnMomentItemClickListener clickListener ){
        this.clickListener = clickListener;
    }

}
