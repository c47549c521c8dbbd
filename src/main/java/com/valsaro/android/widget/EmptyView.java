/*
 * A placeholder that shows one of three states, loading, error or empty, as an image, a title, a
 * subtitle and an optional action button inflated from a layout. Every public show method ends in
 * showContent, which makes the view visible and hides any text view or button whose text is empty.
 * A FetchingListener gets onFetchStart from showLoading and onFetchEnd whenever the view is set
 * GONE. Setting GONE also stops a running loading animation.
 */
package com.valsaro.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends LinearLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private Button actionButton;

    /**
     * Drawable resource ids for the error, empty and loading states, fixed once in initViews.
     */
    private int errorImageRes;
    private int emptyImageRes;
    private int loadingAnimationRes;

    private FetchingListener fetchingListener;

    /**
     * 监听EmptyView的状态，例如：请求发起、请求结束
     */
    public static interface FetchingListener {
        public void onFetchStart();

        public void onFetchEnd();
    }

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(com.valsaro.android.base.R.color.color_f2f2f2));

        LayoutInflater.from(getContext()).inflate(com.valsaro.android.base.R.layout.layout_empty_view, this);
        imageView = (ImageView) findViewById(com.valsaro.android.base.R.id.iv_empty);
        titleView = (TextView) findViewById(com.valsaro.android.base.R.id.tv_empty);
        subtitleView = (TextView) findViewById(com.valsaro.android.base.R.id.tv_empty_sub);
        actionButton = (Button) findViewById(com.valsaro.android.base.R.id.btn_empty);

        errorImageRes = com.valsaro.android.base.R.drawable.img_404;
        emptyImageRes = com.valsaro.android.base.R.drawable.img_common;
        loadingAnimationRes = com.valsaro.android.base.R.drawable.empty_loading_animation;
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // onFetchEnd fires on every change to GONE, whether or not a fetch was started.
        if (visibility == GONE && fetchingListener != null) {
            fetchingListener.onFetchEnd();
        }
        // 停止动画
        if (visibility == GONE && imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    public void setFetchingListener(FetchingListener listener) {
        this.fetchingListener = listener;
    }

    public void showLoading() {
        // Passing resource id 0 means no subtitle and no button, so only the loading image and
        // loading text appear.
        showContentFromResources(loadingAnimationRes, com.valsaro.android.base.R.string.load_fetching, 0, 0, null);
        // The animation is started after showContent has set the drawable, because an
        // AnimationDrawable does not run by itself.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        if (fetchingListener != null) {
            fetchingListener.onFetchStart();
        }
    }


    public void showError(OnClickListener clickListener) {
        // No action text is passed, so no button appears and showContent leaves the view's own
        // listener alone. Setting it on the whole view lets a tap anywhere run clickListener.
        showContentFromResources(errorImageRes, com.valsaro.android.base.R.string.load_failed, com.valsaro.android.base.R.string.load_failed_stub, 0, clickListener);
        setOnClickListener(clickListener);
    }

    /**
     * @param resTitle 如果不想显示title，可将其设置为0
     * @param resSubTitle 同上
     */
    public void showEmptyText(int resTitle, int resSubTitle) {
        // Uses the default empty image and shows no button. A 0 id hides that line.
        showContentFromResources(emptyImageRes, resTitle, resSubTitle, 0, null);
    }

    public void showEmptyWithButton(int titleRes, int subTitleRes, int actionTextRes, OnClickListener clickListener) {
        // Any resource id above 0 is loaded as a string, and any other id becomes an empty string
        // that hides its view.
        showContent(emptyImageRes, titleRes > 0 ? getContext().getString(titleRes) : "", subTitleRes > 0 ? getContext().getString(subTitleRes) : "", actionTextRes > 0 ? getContext().getString(actionTextRes) : "", clickListener);
    }

    public void showEmptyWithResources(int imgRes, int titleRes, int subTitleRes, int actionTextRes, OnClickListener clickListener) {
        showContent(imgRes, titleRes > 0 ? getContext().getString(titleRes) : "", subTitleRes > 0 ? getContext().getString(subTitleRes) : "", actionTextRes > 0 ? getContext().getString(actionTextRes) : "", clickListener);
    }

    /**
     * Takes the strings directly. A null or empty string hides the matching view.
     */
    public void showEmptyWithStrings(int imgRes, String title, String subTitle, String action, OnClickListener clickListener) {
        showContent(imgRes, title, subTitle, action, clickListener);
    }

    private void showContentFromResources(int imgRes, int titleRes, int subTitleRes, int actionTextRes, OnClickListener clickListener) {
        showContent(imgRes, titleRes > 0 ? getContext().getString(titleRes) : "", subTitleRes > 0 ? getContext().getString(subTitleRes) : "", actionTextRes > 0 ? getContext().getString(actionTextRes) : "", clickListener);
    }

    private void showContent(int imgRes, String title, String subTitle, String actionText, final OnClickListener clickListener) {
        setVisibility(VISIBLE);
        // An id of 0 or below falls back to the default empty image, so the image view is always
        // visible.
        if (imgRes > 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(imgRes);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(emptyImageRes);
        }


        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(subTitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subTitle);
        }

        // Without action text, the view's own click listener stays as it was before. For example,
        // one set by showError is still active after showEmptyText.
        if (TextUtils.isEmpty(actionText)) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(actionText);
            actionButton.setOnClickListener(clickListener);
            // When a button is shown, the view-wide listener is removed so that taps go through
            // the button.
            setOnClickListener(null);
        }
    }
}
