/*
 * Image loader adapter that Weex calls to fill ImageView elements. setImage posts its work to the
 * UI thread. It skips views without layout params or with a size of zero or less, clears the image
 * for an empty URL, and otherwise starts an ImageLoader request. When the strategy names a
 * placeholder, Glide loads it separately. Load results go to the strategy's image listener, and a
 * bitmap from a successful load is set on the view.
 */
package com.obterel.yuerbao.weex.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageRequest;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class ImageAdapter implements IWXImgLoaderAdapter {
    private static final String TAG = "WXImageAdapter";
    private static final String MICRO_SIZE = "micro";
    private static final String SMALL_SIZE = "small";
    private static final String MIDDLE_SIZE = "middle";
    private static final String LARGE_SIZE = "large";

    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, final WXImageStrategy strategy) {

        // Posted with zero delay because the work reads layout params and sets drawables, which
        // must happen on the UI thread.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }
                // The empty-URL check runs before the size check, so even a zero-sized view has
                // its old image cleared.
                if (TextUtils.isEmpty(url)) {
                    view.setImageDrawable(null);
                    return;
                }
                String temp = url;

                // A URL that starts with // gets an http scheme. The listener is still given the
                // original url, not temp.
                if (url.startsWith("//")) {
                    temp = "http:" + url;
                }
                // A zero or negative width or height stops the load without touching the current
                // image. This includes match_parent and wrap_content, which are negative
                // constants.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }

                ImageRequest dated;
                // Falls back to the application context when the view has no context.
                if (view.getContext() != null) {
                    dated = ImageLoader.with(view.getContext()).load(temp);
                } else {
                    dated = ImageLoader.with(WXEnvironment.getApplication()).load(temp);
                }

                if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    RequestOptions fOptions = new RequestOptions()
                            .priority(Priority.IMMEDIATE).dontAnimate();
                    SimpleTarget glideImageTarget = new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The placeholder only fills a view that has no drawable. It is not
                            // shown over an image the view already holds, and it does not replace
                            // a real image that arrived first.
                            if (view.getDrawable() == null) {
                                view.setImageDrawable(resource);
                            }
                        }
                    };
                    Glide.with(WXEnvironment.getApplication()).load(strategy.placeHolder).apply(fOptions).into(glideImageTarget);
                }
                dated.listener(new ImageLoadListener() {
                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFailed() {
                        // Failure is reported with the original url and false. Success reports
                        // true before the bitmap is applied.
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, false, null);
                        }
                    }

                    @Override
                    public void onLoadSuccessed(Bitmap bitmap, Object tag) {
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, true, null);
                        }
                        // A null bitmap leaves the view as it is, even though success has already
                        // been reported.
                        if (bitmap != null && bitmap instanceof Bitmap) {
                            BitmapDrawable bd = new BitmapDrawable(null, bitmap);
                            view.setImageDrawable(bd);
                        }

                    }
                }).start();
            }
        }, 0);
    }

}
