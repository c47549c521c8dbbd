/*
 * Displays one square folder thumbnail, with a duration overlay when the item is a video. The
 * child layout is inflated lazily on the first non-null bind, and a null item only hides the cell.
 */
package com.obterel.yuerbao.time.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.time.home.model.MomentFolderImg;
import com.valsaro.minebex.forum.post.widget.SquareFrameLayout;
import com.valsaro.minebex.imageloader.ImageLoader;

public class MomentFolderItemView extends SquareFrameLayout {

    /**
     * Guards ensureInflated so the merge layout is added only once, however often bind is called.
     */
    private boolean inflated;
    private ImageView imageView;
    private FrameLayout videoLayout;
    private TextView durationView;

    public MomentFolderItemView(Context context) {
        this(context, null);
    }

    public MomentFolderItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentFolderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void ensureInflated() {
        if (!inflated) {
            inflate(getContext(), LayoutRes.time_merge_moment_folder, this);
            imageView = (ImageView) findViewById(IdRes.iv_img);
            videoLayout = (FrameLayout) findViewById(IdRes.fl_video);
            durationView = (TextView) findViewById(IdRes.tv_video_duration);
            inflated = true;
        }
    }

    public void bind(MomentFolderImg image) {
        if (image == null) {
            // INVISIBLE keeps the square's space in the layout, and an empty cell never inflates
            // its children.
            setVisibility(View.INVISIBLE);
        } else {
            ensureInflated();
            setVisibility(View.VISIBLE);
            ImageLoader.with(getContext()).load(image.imgUrl).mediumImage().into(imageView);

            // The overlay is reset on every bind, so a view bound again to a photo does not keep a
            // previous video's badge.
            videoLayout.setVisibility(image.isVideo ? View.VISIBLE : View.GONE);
            if (image.isVideo) {
                durationView.setText(formatDuration(image.duration));
            }
        }
    }

    /**
     * Treats duration as whole seconds and drops the sign. Hours appear only when nonzero: 3725
     * gives 01:02:05, while 125 gives 02:05.
     */
    private String formatDuration(long duration) {
        if (duration < 0) {
            duration = Math.abs(duration);
        }
        long hour = 0;
        long minute = 0;
        long second = 0;
        hour = duration / 3600;
        minute = (duration - 3600 * hour) / 60;
        second = duration - 3600 * hour - 60 * minute;

        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(String.format("%02d", hour));
            builder.append(":");
        }
        builder.append(String.format("%02d", minute));
        builder.append(":");
        builder.append(String.format("%02d", second));
        return builder.toString();
    }

}
