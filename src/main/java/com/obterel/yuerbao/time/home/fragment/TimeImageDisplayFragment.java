/*
 * Shows one image, given by Uri, in a zoomable SubsamplingScaleImageView, with a progress view
 * while loading and an error view on failure. newInstance puts the Uri in the arguments and
 * onCreate reads it back. onCreateView then starts the load through ImageLoader and forwards taps
 * on the image to an optional listener. The Uri is also written to the saved state, and
 * onCreateView reads it from there when the arguments held none.
 */
package com.obterel.yuerbao.time.home.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

public class TimeImageDisplayFragment extends BaseFragment {

    private Uri imageUri;
    /**
     * Read at click time, so it can be set before or after the view exists; while it is null, taps
     * do nothing.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static TimeImageDisplayFragment newInstance(Uri uri) {
        TimeImageDisplayFragment fragment = new TimeImageDisplayFragment();
        Bundle b = new Bundle();
        // The same key is used for both the arguments and the saved state.
        b.putParcelable("image_display_uri", uri);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, as newInstance sets them; the Uri inside them may be null.
        imageUri = getArguments().getParcelable("image_display_uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_fragment_display_image, container, false);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.display_imageView);
        final View errorView = view.findViewById(R.id.display_error);
        final View progressBar = view.findViewById(R.id.progressbar);
        // The error view starts hidden on every inflate; only onLoadFailed shows it.
        errorView.setVisibility(View.GONE);
        // The saved Uri is a fallback, used only when the arguments gave none.
        if (savedInstanceState != null) {
            if (imageUri == null) {
                imageUri = savedInstanceState.getParcelable("image_display_uri");
            }
        }
        if (imageUri != null) {
            // The loader is asked for a 1000x1000 image with a 0.1 size multiplier. With a null
            // Uri nothing loads, and the progress and error views keep their state from the
            // layout.
            ImageLoader.with(getActivity()).load(imageUri).sizeMultiplier(0.1f).resize(1000, 1000).listener(new ImageLoadListener() {
                @Override
                public void onLoadStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed() {
                    errorView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadSuccessed(Bitmap bitmap, Object o) {
                    // The decoded bitmap becomes the zoomable image source; the progress view
                    // hides on success and on failure alike.
                    imageView.setImage(ImageSource.bitmap(bitmap));
                    progressBar.setVisibility(View.GONE);
                }
            }).start();
        }
        // The tap forwarder is attached even when there is no Uri.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null Uri is not written, so a restore finds none.
        if (imageUri != null) {
            outState.putParcelable("image_display_uri", imageUri);
        }
    }
}
