/*
 * Supplies the pages of a looping image pager, one zoomable image per path string held in the
 * inherited items list. getView inflates a page layout only when no recycled view is passed in,
 * then picks a loading route from the string itself. Strings starting with http go through
 * ImageLoader, which hands a bitmap to the view in its success callback. Anything else is treated
 * as a local file path and decoded by the view through LocalImageDecoder. getRealCount returns the
 * plain number of paths.
 */
package com.valsaro.android.image.pick;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valsaro.android.base.adapter.LoopPagerAdapter;
import com.valsaro.android.image.R;
import com.valsaro.android.image.display.decode.LocalImageDecoder;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.List;

class ImagePreviewAdapter extends LoopPagerAdapter<String> {

    public ImagePreviewAdapter(Activity activity, List<String> items) {
        super(activity, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.image_layout_photo_pick_item, parent,false);
        }
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) convertView.findViewById(R.id.display_imageView);
        // This is only a prefix test, so https URLs and any other string beginning with those four
        // letters take the network route.
        if (item.startsWith("http")) {
            // Loads with a 0.1 size multiplier, skips the disk cache and resizes to 1000 by 1000;
            // only the success callback acts, so a failed load leaves the page without an image.
            ImageLoader.with(activity).load(item).sizeMultiplier(0.1f).skipDiskCache()
                    .resize(1000, 1000).listener(new ImageLoadListener() {

                        @Override
                        public void onLoadStarted() {
                        }

                        @Override
                        public void onLoadFailed() {
                        }

                        @Override
                        public void onLoadSuccessed(Bitmap bitmap, Object model) {
                            imageView.setImage(ImageSource.bitmap(bitmap));
                        }
                    }).fetch();
        } else {
            // Every callback here is empty, so load, preview and tile errors for local files
            // produce no visible reaction.
            imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {
                }

                @Override
                public void onImageLoaded() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {

                }

                @Override
                public void onTileLoadError(Exception e) {

                }

                @Override
                public void onPreviewReleased() {

                }
            });
            // The decoder is set before setImage so the local decode goes through
            // LocalImageDecoder.
            imageView.setBitmapDecoderClass(LocalImageDecoder.class);
            // The plain path is wrapped as a file Uri; a path that no longer exists only surfaces
            // through the empty onImageLoadError above.
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(item))));
        }
        return convertView;
    }

    @Override
    public int getRealCount() {
        return items.size();
    }
}
