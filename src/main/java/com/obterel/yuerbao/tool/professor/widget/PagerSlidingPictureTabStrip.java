/*
 * Tab strip that can show a remote picture in place of a tab's title. notifyDataSetChanged
 * rebuilds the tabs from the pager adapter and asks it for a TabImage when it implements
 * TabImageProvider. addImageTab stacks a title and a hidden image in a frame and swaps to the
 * image once it loads. addTabView gives any tab view its click handling and layout. The pager and
 * its adapter must be set before notifyDataSetChanged runs.
 */
package com.obterel.yuerbao.tool.professor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obterel.yuerbao.tool.yueraudio.TabImage;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

public class PagerSlidingPictureTabStrip extends PagerSlidingTabStrip {

    public PagerSlidingPictureTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingPictureTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingPictureTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyDataSetChanged() {
        // Children are cleared first so the indexed addTabView calls below insert at 0, 1, 2 in
        // order; addView with an index beyond the child count would throw.
        this.tabsContainer.removeAllViews();
        this.tabCount = this.pager.getAdapter().getCount();
        this.selectedPosition = this.pager.getCurrentItem();

        for(int i = 0; i < this.tabCount; ++i) {
            // A position gets a picture tab only if the adapter is a TabImageProvider and returns
            // a TabImage with a non-null URL; otherwise it gets its text title. Every position
            // needs a non-null page title, since toString is called on it.
            if (this.pager.getAdapter() instanceof TabImageProvider) {
                TabImage provider = ((TabImageProvider)this.pager.getAdapter()).getTabImage(i);
                if (provider != null && provider.mImgUrl != null) {
                    this.addImageTab(i,provider, this.pager.getAdapter().getPageTitle(i).toString());
                } else {
                    this.addTextTab(i, this.pager.getAdapter().getPageTitle(i).toString());
                }
            } else {
                this.addTextTab(i, this.pager.getAdapter().getPageTitle(i).toString());
            }
        }

        this.updateTabStyles();
        // Scrolling waits for the next layout pass because tab widths are unknown until measured;
        // the listener removes itself so it runs once, using the older method name below Jelly
        // Bean.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    PagerSlidingPictureTabStrip.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    PagerSlidingPictureTabStrip.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                PagerSlidingPictureTabStrip.this.currentPosition = PagerSlidingPictureTabStrip.this.pager.getCurrentItem();
                PagerSlidingPictureTabStrip.this.scrollToChild(PagerSlidingPictureTabStrip.this.currentPosition, 0);
            }
        });
    }

    public void addImageTab(final int position, TabImage tabImage, String title) {
        // Width is the screen width scaled by mWidth/750, and height keeps the image's aspect
        // ratio: for a 1080 screen, mWidth 150 and mHeight 50, width is 1080*150/750 = 216 and
        // height is 50*216/150 = 72.
        final int width = AndroidUtils.getScreenWidth(getContext()) * tabImage.mWidth / 750;
        // a missing image width falls back to the default size below
        final int height = tabImage.mWidth == 0 ? 0 : tabImage.mHeight * width / tabImage.mWidth;

        FrameLayout frameLayout = new FrameLayout(this.getContext());
        final TextView tab = new TextView(this.getContext());
        final ImageView imageView = new ImageView(this.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        tab.setText(title);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        tab.setLayoutParams(textParams);

        frameLayout.addView(tab);
        frameLayout.addView(imageView);
        this.addTabView(position, frameLayout);

        // The title stays visible and the image gone until the bitmap arrives, so a pending or
        // failed load still leaves a readable text tab.
        tab.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        ImageLoader.with(getContext()).load(tabImage.mImgUrl).listener(new ImageLoadListener() {
            public void onLoadStarted() {
            }

            public void onLoadFailed() {
            }

            public void onLoadSuccessed(Bitmap bitmap, Object extra) {
                imageView.setImageBitmap(bitmap);

                FrameLayout.LayoutParams imgParams;
                // A zero mHeight, or an mWidth small enough to truncate width to 0, also lands in
                // the default branch.
                if (height != 0 && width != 0) {
                    imgParams = new FrameLayout.LayoutParams(width,height);
                } else {
                    imgParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(70f),AndroidUtils.dp2px(getContext(), 25.0f));
                }
                imgParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(imgParams);

                tab.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // The tab's size changed after the container was laid out, so layout and redraw
                // are requested again.
                tabsContainer.requestLayout();
                tabsContainer.invalidate();
            }
        }).fetch();
    }

    public void addTabView(final int position, View tabView) {
        tabView.setFocusable(true);
        // Marks the strip as clicked through setIsClicked before smoothly moving the pager to this
        // tab's position.
        tabView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setIsClicked(true);
                pager.setCurrentItem(position, true);
            }
        });
        // Wrap-content, vertically centred params let each tab take its content's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        tabView.setPadding(getTabPaddingLeftRight(), 0, getTabPaddingLeftRight(), AndroidUtils.dp2px(2.0f));//图片tab padding
        this.tabsContainer.addView(tabView, position, params);
    }

    /**
     * Public entry to the base class's clicked flag for code outside the strip.
     */
    public void setClick(boolean isOnclick){
        setIsClicked(isOnclick);
    }

    /**
     * Implemented by a pager adapter to supply a TabImage per position; returning null, or one
     * without mImgUrl, gives that position a text tab.
     */
    public interface TabImageProvider {
        TabImage getTabImage(int position);
    }
}
