/*
 * Collects a model, a result type, Glide RequestOptions, a size, a cross-fade flag and one
 * ImageLoadListener, and builds the Glide request only in buildRequest when a terminal call runs,
 * so setters may come in any order. into loads into an ImageView; start and its aliases load a
 * Bitmap with no view and report only through the listener; preload warms the cache; get and its
 * aliases block for the result. buildRequest bridges Glide's RequestListener to every callback
 * form of ImageLoadListener. Terminal calls that set the type keep it for later calls on the same
 * object.
 */
package com.valsaro.minebex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * One image request over Glide. Options may be set before or after load(model); a terminal call (into, start,
 * get ...) runs it. The style presets of the older loader API (avatar, cover, icon, thumbnail, banner ...) only
 * name the kind of image: Glide sizes the image to its target, so they change nothing; placeholder and error
 * images are set by resource id.
 */
public class ImageRequest extends ImageRequestManager {
    /**
     * Picks which Glide decode buildRequest asks for; drawable is the default.
     */
    private static final int TYPE_DRAWABLE = 0;
    private static final int TYPE_BITMAP = 1;
    private static final int TYPE_GIF = 2;

    private final Context context;
    private final RequestManager requestManager;
    /**
     * Shared by all option setters and applied to the builder at each build.
     */
    private final RequestOptions options = new RequestOptions();
    private Object model;
    private int type = TYPE_DRAWABLE;
    private boolean crossFade;
    /**
     * SIZE_ORIGINAL until resize sets a positive size; start, preload and get use these, having no
     * view to measure.
     */
    private int width = Target.SIZE_ORIGINAL;
    private int height = Target.SIZE_ORIGINAL;
    /**
     * Only one listener is kept, so a second listener call replaces the first.
     */
    private ImageLoadListener listener;

    ImageRequest(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    // ---- model

    @Override
    public ImageRequest load(Object model) {
        // Only stored; nothing loads until a terminal call.
        this.model = model;
        return this;
    }

    public ImageRequest loadUrl(String url) {
        return load(url);
    }

    public ImageRequest loadResource(int resId) {
        return load(resId);
    }

    public ImageRequest loadImage(Object model) {
        return load(model);
    }

    // ---- result type

    public ImageRequest asBitmap() {
        // start and loadBitmap also set this themselves.
        type = TYPE_BITMAP;
        return this;
    }

    public ImageRequest asDrawable() {
        type = TYPE_DRAWABLE;
        return this;
    }

    public ImageRequest asGif() {
        type = TYPE_GIF;
        return this;
    }

    // ---- placeholders

    public ImageRequest placeholder(int resId) {
        options.placeholder(resId);
        return this;
    }

    public ImageRequest error(int resId) {
        options.error(resId);
        return this;
    }

    public ImageRequest noPlaceholder() {
        // With a null placeholder, Glide shows nothing in the view while loading.
        options.placeholder((Drawable) null);
        return this;
    }

    // ---- size

    public ImageRequest resize(int width, int height) {
        // Zero or negative sides fall back to SIZE_ORIGINAL; e.g. resize(0, 300) keeps the source
        // width and asks for height 300.
        this.width = width > 0 ? width : Target.SIZE_ORIGINAL;
        this.height = height > 0 ? height : Target.SIZE_ORIGINAL;
        // The override also applies to into, where Glide would otherwise size the image to the
        // view.
        options.override(this.width, this.height);
        return this;
    }

    public ImageRequest size(int width, int height) {
        return resize(width, height);
    }

    public ImageRequest override(int width, int height) {
        return resize(width, height);
    }

    public ImageRequest original() {
        return resize(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public ImageRequest originalSize() {
        return original();
    }

    public ImageRequest fullSize() {
        return original();
    }

    public ImageRequest sizeMultiplier(float multiplier) {
        // Scales the size Glide loads at; e.g. 0.5 loads at half size.
        options.sizeMultiplier(multiplier);
        return this;
    }

    public ImageRequest downsample() {
        options.downsample(DownsampleStrategy.AT_MOST);
        return this;
    }

    // ---- transformations

    public ImageRequest centerCrop() {
        options.centerCrop();
        return this;
    }

    public ImageRequest cropCenter() {
        return centerCrop();
    }

    public ImageRequest withCrop() {
        return centerCrop();
    }

    public ImageRequest fitCenter() {
        options.fitCenter();
        return this;
    }

    public ImageRequest circleCrop() {
        options.circleCrop();
        return this;
    }

    public ImageRequest circle() {
        return circleCrop();
    }

    public ImageRequest asCircle() {
        return circleCrop();
    }

    public ImageRequest roundCorner() {
        // The radius is 4dp in pixels and never below 1; e.g. density 2.75 gives 11px.
        int radius = (int) (4 * context.getResources().getDisplayMetrics().density);
        options.transform(new RoundedCorners(Math.max(radius, 1)));
        return this;
    }

    public ImageRequest asRoundCorner() {
        return roundCorner();
    }

    // ---- animation

    public ImageRequest crossFade() {
        // Read only by into, and only for drawable results.
        crossFade = true;
        return this;
    }

    public ImageRequest withFade() {
        return crossFade();
    }

    public ImageRequest dontAnimate() {
        // Also clears the cross-fade flag, so into adds no transition even if crossFade was called
        // before.
        crossFade = false;
        options.dontAnimate();
        return this;
    }

    public ImageRequest noAnimation() {
        return dontAnimate();
    }

    public ImageRequest noFade() {
        return dontAnimate();
    }

    // ---- caches

    public ImageRequest skipMemoryCache() {
        options.skipMemoryCache(true);
        return this;
    }

    public ImageRequest skipDiskCache() {
        // NONE neither reads nor writes the disk cache.
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        return this;
    }

    public ImageRequest skipCache() {
        skipMemoryCache();
        return skipDiskCache();
    }

    public ImageRequest noCache() {
        return skipCache();
    }

    public ImageRequest fromCache() {
        // An image missing from the cache fails instead of being fetched, and the listener then
        // gets its failure callbacks.
        options.onlyRetrieveFromCache(true);
        return this;
    }

    // ---- presets of the older API (see the class comment)

    public ImageRequest placeholder() {
        // Sets nothing, unlike placeholder(int); like every preset below, it only keeps older call
        // chains working.
        return this;
    }

    public ImageRequest error() {
        return this;
    }

    public ImageRequest backgroundColor(int colorRes) {
        return this;
    }

    public ImageRequest borderColor(int colorRes) {
        return this;
    }

    public ImageRequest apply() {
        return this;
    }

    public ImageRequest applyAlbumStyle() {
        return this;
    }

    public ImageRequest applyAvatarStyle() {
        return this;
    }

    public ImageRequest applyCoverStyle() {
        return this;
    }

    public ImageRequest applyDefaultOptions() {
        return this;
    }

    public ImageRequest applyDefaultStyle() {
        return this;
    }

    public ImageRequest applyDefaults() {
        return this;
    }

    public ImageRequest applyOptions() {
        return this;
    }

    public ImageRequest applyRemoteStyle() {
        return this;
    }

    public ImageRequest applySelectAvatarStyle() {
        return this;
    }

    public ImageRequest asAvatar() {
        return this;
    }

    public ImageRequest asIcon() {
        return this;
    }

    public ImageRequest asLocalImage() {
        return this;
    }

    public ImageRequest asNetworkImage() {
        return this;
    }

    public ImageRequest asPhoto() {
        return this;
    }

    public ImageRequest asThumbnail() {
        return this;
    }

    public ImageRequest asVideoThumbnail() {
        return this;
    }

    public ImageRequest avatarPlaceholder() {
        return this;
    }

    public ImageRequest avatarSize() {
        return this;
    }

    public ImageRequest avatarStyle() {
        return this;
    }

    public ImageRequest bannerFit() {
        return this;
    }

    public ImageRequest bannerStyle() {
        return this;
    }

    public ImageRequest bigPlaceholder() {
        return this;
    }

    public ImageRequest bigThumbnail() {
        return this;
    }

    public ImageRequest build() {
        // Does not start the load; a terminal call is still needed.
        return this;
    }

    public ImageRequest contentImage() {
        return this;
    }

    public ImageRequest coverOptions() {
        return this;
    }

    public ImageRequest coverStyle() {
        return this;
    }

    public ImageRequest defaultAvatar() {
        return this;
    }

    public ImageRequest defaultOptions() {
        return this;
    }

    public ImageRequest defaultPlaceholder() {
        return this;
    }

    public ImageRequest fitSize() {
        return this;
    }

    public ImageRequest fitWidth() {
        return this;
    }

    public ImageRequest forCategoryIcon() {
        return this;
    }

    public ImageRequest forEmoji() {
        return this;
    }

    public ImageRequest forPhoto() {
        return this;
    }

    public ImageRequest fromNetwork() {
        return this;
    }

    public ImageRequest fromShortUrl() {
        return this;
    }

    public ImageRequest fullWidth() {
        return this;
    }

    public ImageRequest gridOptions() {
        return this;
    }

    public ImageRequest iconOptions() {
        return this;
    }

    public ImageRequest iconSize() {
        return this;
    }

    public ImageRequest iconStyle() {
        return this;
    }

    public ImageRequest imagePlaceholder() {
        return this;
    }

    public ImageRequest keepRatio() {
        return this;
    }

    public ImageRequest large() {
        return this;
    }

    public ImageRequest mediumImage() {
        return this;
    }

    public ImageRequest middle() {
        return this;
    }

    public ImageRequest picturePlaceholder() {
        return this;
    }

    public ImageRequest prepare() {
        return this;
    }

    public ImageRequest remoteCover() {
        return this;
    }

    public ImageRequest small() {
        return this;
    }

    public ImageRequest smallImage() {
        return this;
    }

    public ImageRequest smallPlaceholder() {
        return this;
    }

    public ImageRequest smallThumbnail() {
        return this;
    }

    public ImageRequest stickerOptions() {
        return this;
    }

    public ImageRequest tabIconStyle() {
        return this;
    }

    public ImageRequest thumbnail() {
        return this;
    }

    public ImageRequest thumbnailSize() {
        return this;
    }

    public ImageRequest thumbnailStyle() {
        return this;
    }

    public ImageRequest topicImageOptions() {
        return this;
    }

    public ImageRequest withDefaultOptions() {
        return this;
    }

    public ImageRequest withDefaults() {
        return this;
    }

    public ImageRequest withDisplayOption() {
        return this;
    }

    public ImageRequest withPlaceholder() {
        return this;
    }

    public ImageRequest withScaleOption() {
        return this;
    }

    public ImageRequest withThumbnailStyle() {
        return this;
    }

    // ---- listener

    public ImageRequest listener(ImageLoadListener listener) {
        // Read when the request is built, so it must be set before the terminal call.
        this.listener = listener;
        return this;
    }

    public ImageRequest setListener(ImageLoadListener listener) {
        return listener(listener);
    }

    public ImageRequest listen(ImageLoadListener listener) {
        return listener(listener);
    }

    // ---- terminal calls

    /** Loads into the view (main thread). */
    public void into(ImageView view) {
        // The start callbacks fire before the request is built, with the target view.
        notifyStarted(view);
        RequestBuilder<?> builder = buildRequest(view);
        // Cross-fade is added only for drawable results, the type Glide's drawable transition
        // applies to.
        if (crossFade && type == TYPE_DRAWABLE) {
            //noinspection unchecked
            ((RequestBuilder<Drawable>) builder).transition(DrawableTransitionOptions.withCrossFade());
        }
        // Glide cancels an earlier load into the same view.
        builder.into(view);
    }

    /** Loads without a view and hands the bitmap to the listener (main thread). */
    public void start() {
        notifyStarted(null);
        // Forced to bitmap so the listener gets a Bitmap; the setting stays for later calls on
        // this object.
        type = TYPE_BITMAP;
        //noinspection unchecked
        RequestBuilder<Bitmap> builder = (RequestBuilder<Bitmap>) buildRequest(null);
        // The target drops the result, so the bitmap reaches callers only through the listener's
        // success callbacks; without a listener the load has no visible effect.
        builder.into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            }
        });
    }

    public void start(ImageLoadListener listener) {
        // Same as listener(listener) followed by start().
        listener(listener).start();
    }

    public void fetch() {
        start();
    }

    public void submit() {
        start();
    }

    public void execute() {
        start();
    }

    public void request() {
        start();
    }

    public void preload() {
        // No start callbacks are sent here, but an attached listener still gets its result
        // callbacks.
        buildRequest(null).preload(width, height);
    }

    /**
     * Loads synchronously (never on the main thread): a Drawable, or a Bitmap after asBitmap(); null when the
     * load fails.
     */
    public Object get() {
        try {
            // Blocks until Glide finishes, at width and height, since there is no view.
            return buildRequest(null).submit(width, height).get();
        } catch (Exception e) {
            // Any failure, including interruption, is logged with the model and gives null.
            Log.w("ImageLoader", "load failed: " + model, e);
            return null;
        }
    }

    public Object getSync() {
        return get();
    }

    public Object fetchSync() {
        return get();
    }

    public Object loadSync() {
        return get();
    }

    public Object getDrawableSync() {
        return get();
    }

    public Bitmap loadBitmap() {
        // The bitmap type is set first so that get returns a Bitmap and the cast holds.
        type = TYPE_BITMAP;
        return (Bitmap) get();
    }

    // ---- building

    private RequestBuilder<?> buildRequest(final ImageView view) {
        RequestBuilder<Object> builder;
        // Each branch is cast to RequestBuilder<Object>, so one listener type and one code path
        // serve all three result types.
        switch (type) {
            case TYPE_BITMAP:
                //noinspection unchecked
                builder = (RequestBuilder<Object>) (RequestBuilder<?>) requestManager.asBitmap();
                break;
            case TYPE_GIF:
                //noinspection unchecked
                builder = (RequestBuilder<Object>) (RequestBuilder<?>) requestManager.asGif();
                break;
            default:
                //noinspection unchecked
                builder = (RequestBuilder<Object>) (RequestBuilder<?>) requestManager.asDrawable();
                break;
        }
        // options is applied here, after load, so every setter called before the terminal call
        // counts, in whatever order it came.
        builder = builder.load(model).apply(options);
        if (listener != null) {
            final ImageLoadListener callback = listener;
            // The url passed to the view callbacks is model.toString(); a resource id arrives as
            // its number in text.
            final String url = model == null ? null : model.toString();
            builder = builder.listener(new RequestListener<Object>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Object> target,
                                            boolean isFirstResource) {
                    // A missing exception gives an empty message.
                    String message = e == null ? "" : String.valueOf(e.getMessage());
                    callback.onLoadFailed();
                    callback.onLoadFailed(view, url, message);
                    callback.onFailed(view, url, message);
                    // Returning false lets Glide still show the error drawable in the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // The listener gets a Bitmap or null whatever the result type; see toBitmap.
                    Bitmap bitmap = toBitmap(resource);
                    callback.onLoadSuccessed(bitmap, model);
                    callback.onLoadSuccessful(view, url, bitmap);
                    callback.onLoadCompleted(view, url, bitmap);
                    callback.onSuccess(view, url, bitmap);
                    // Returning false lets Glide still put the resource into the target.
                    return false;
                }
            });
        }
        return builder;
    }

    private void notifyStarted(ImageView view) {
        // The three start forms are called in this order, each once.
        if (listener != null) {
            listener.onLoadStarted();
            listener.onLoadStarted(view);
            listener.onStart(view);
        }
    }

    private static Bitmap toBitmap(Object resource) {
        if (resource instanceof Bitmap) {
            return (Bitmap) resource;
        }
        if (resource instanceof BitmapDrawable) {
            return ((BitmapDrawable) resource).getBitmap();
        }
        if (resource instanceof GifDrawable) {
            // A GIF yields only its first frame.
            return ((GifDrawable) resource).getFirstFrame();
        }
        // Other drawables, such as a vector or colour resource, give null.
        return null;
    }
}
