/*
 * Feeds a looping image pager in which each page is a zoomable SubsamplingScaleImageView with a
 * progress bar. getView reuses the page view, cancels any download still bound to it and resets
 * the image and zoom. It then has Glide download the picture to a file and hands that file to the
 * view. Tapping a page calls onImageClick when the hosting activity is a
 * ForumPromotionGalleryActivity.
 */
package com.valsaro.minebex.forum.promotion.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valsaro.android.base.adapter.LoopPagerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.promotion.activity.ForumPromotionGalleryActivity;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.io.File;
import java.util.List;

public class PromotionGalleryAdapter extends LoopPagerAdapter<String> {

    public PromotionGalleryAdapter(Activity cxt, List<String> items) {
        super(cxt, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // A recycled page view is reused; only a null one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.forum_layout_promotion_gallery_item,
                    container, false);
        }
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) convertView
                .findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof ForumPromotionGalleryActivity) {
                    ((ForumPromotionGalleryActivity) activity).onImageClick();
                }
            }
        });
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
        // URLs starting with https also match the http prefix and get the suffix appended.
        String imgUrl = items.get(position);
        // Remote images are loaded by URL, anything else is treated as a local file path
        Uri uri = imgUrl.startsWith("http") ? Uri.parse(imgUrl + ImageUrlConstants.IMAGE_URL_SUFFIX) : Uri
                .fromFile(new File(imgUrl));
        progressBar.setVisibility(View.VISIBLE);
        // The pending Glide target is kept in the view's tag under R.id.imageView; clearing it
        // stops an earlier page's download from landing in this reused view.
        Object previousTarget = imageView.getTag(R.id.imageView);
        if (previousTarget instanceof SimpleTarget) {
            Glide.with(activity).clear((SimpleTarget<?>) previousTarget);
        }
        // Drops the previous image and zoom, so the old picture is not shown while the new file
        // loads.
        imageView.recycle();
        imageView.resetScaleAndCenter();
        // Glide delivers a File rather than a bitmap, and the scale view decodes it from its file
        // URI.
        SimpleTarget<File> target = new SimpleTarget<File>() {

            @Override
            public void onResourceReady(File file, Transition<? super File> transition) {
                showImage(file, transition);
            }

            public void showImage(File file, Transition<? super File> transition) {
                imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                progressBar.setVisibility(View.GONE);
            }
        };
        imageView.setTag(R.id.imageView, target);
        Glide.with(activity).download(uri).into(target);

        return convertView;
    }

    @Override
    public int getRealCount() {
        return items.size();
    }
}
