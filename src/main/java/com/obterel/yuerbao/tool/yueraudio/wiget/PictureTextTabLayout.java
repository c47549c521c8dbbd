/*
 * Tab strip that lets a pager adapter give any tab a picture above its title. notifyDataSetChanged
 * rebuilds every tab from the adapter. When the adapter implements PictureProvider and returns an
 * item with a url, addPictureTab stacks the loaded image over the title in a FrameLayout;
 * otherwise a plain text tab is added. After styling, a one-shot layout listener scrolls the strip
 * to the pager's current page.
 */
package com.obterel.yuerbao.tool.yueraudio.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class PictureTextTabLayout extends PagerSlidingTabStrip {

    /**
     * Top and bottom margins of the image in pixels: 5dp above, none below.
     */
    private int[] imageMargins = new int[]{AndroidUtils.dp2px(5), 0};
    /**
     * Top and bottom margins of the title; the top value is added to the image height when the
     * title is placed.
     */
    private int[] textMargins = new int[]{AndroidUtils.dp2px(2), AndroidUtils.dp2px(5)};

    public PictureTextTabLayout(Context context) {
        super(context);
    }

    public PictureTextTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureTextTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyDataSetChanged() {
        // Without a pager or an adapter there is nothing to build, so the existing tabs are left
        // untouched.
        if (pager == null || pager.getAdapter() == null)
            return;

        // Old tabs are cleared first so that repeated calls don't append duplicates.
        tabsContainer.removeAllViews();

        tabCount = pager.getAdapter().getCount();
        selectedPosition = pager.getCurrentItem();

        for (int i = 0; i < tabCount; i++) {
            if (pager.getAdapter() instanceof PictureProvider) {
                PictureItem item = ((PictureProvider) pager.getAdapter()).getPictureItem(i);
                if (item != null && item.url != null) {
                    addPictureTab(i, item, pager.getAdapter().getPageTitle(i).toString());
                } else {
                    addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
                }
            } else {
                addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
            }
        }

        updateTabStyles();

        // Scrolling has to wait until layout has sized the tabs; the listener removes itself on
        // its first call, so it runs once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Below Jelly Bean only the older removal method exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        currentPosition = pager.getCurrentItem();
                        scrollToChild(currentPosition, 0);
                    }
                });
    }

    /**
     * add tab that includes image and text.
     *
     * @param position tab position
     * @param item     picture object that includes url,width,height.
     * @param text     tab text
     */
    public void addPictureTab(int position, PictureItem item, String text) {

        FrameLayout layout = new FrameLayout(getContext());

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, imageMargins[0], 0, imageMargins[1]);
        layout.addView(imageView, 0, params);

        ImageLoader.with(getContext()).load(item.url).dontAnimate().into(imageView);

        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setSingleLine();
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // A FrameLayout stacks children from the top, so the title is pushed down by the image
        // height plus textMargins[0].
        params.setMargins(0, textMargins[0] + item.height, 0, textMargins[1]);
        layout.addView(textView, 1, params);

        addTab(position, layout);
    }

    /**
     * Optional interface for the pager adapter; returning null, or an item with no url, for a
     * position makes that tab text only.
     */
    public interface PictureProvider {
        PictureItem getPictureItem(int pos);
    }
}
