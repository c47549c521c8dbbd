/*
 * Shows the state of a batch upload as a clickable bar: uploading with progress, failed with a
 * count, or paused. The child layout is inflated only on the first show call, so the text and
 * progress fields stay null until then. The last shown state is kept in uploadState. A click
 * reports that state to an optional helper and then opens PostMultiMomentActivity with the state
 * as an extra. resetState changes only the stored value, not what is displayed.
 */
package com.obterel.yuerbao.time.home.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterel.yuerbao.time.post.activity.PostMultiMomentActivity;
import com.obterel.yuerbao.tool.ToolResources;

/**
 * 新发分享(支持批量上传)-任务浮层提示状态栏
 *
 */
public class TimeUploadStateView extends FrameLayout {
    /**
     * These are distinct powers of two. The current value is sent as the "status" extra and passed
     * to the helper.
     */
    private static final int UPLOAD_STATE_NONE = 1;
    private static final int UPLOAD_STATE_UPLOADING = 2;
    private static final int UPLOAD_STATE_FAIL = 4;
    private static final int UPLOAD_STATE_PAUSED = 8;

    private UploadStatePageTagHelper pageTagHelper;
    private int uploadState = UPLOAD_STATE_NONE;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView progressText;
    private boolean viewInflated = false;

    public TimeUploadStateView(Context context) {
        super(context);
        setupView();
    }

    public TimeUploadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void showFailState(int failCount) {
        uploadState = UPLOAD_STATE_FAIL;
        // Inflation must happen before any child view is touched, because the fields are null
        // until then.
        ensureViewsInflated();
        statusText.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.social_ic_funfalt_fail, 0, 0, 0);
        statusText.setTextColor(getResources().getColor(ToolResources.color.color_ff4965));
        statusText.setText(getContext().getString(ToolResources.StringRes.time_fail_moment_count, failCount));
        // A failure clears the percentage text but leaves the progress bar at its last value.
        progressText.setText("");
    }

    public void resetState() {
        uploadState = UPLOAD_STATE_NONE;
    }

    public void showUploadingState(float percent, int uploadedPhotoCount, int totalPhotoCount) {
        uploadState = UPLOAD_STATE_UPLOADING;
        ensureViewsInflated();
        statusText.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.social_ic_funfalt_upload, 0, 0, 0);

        // percent is a fraction, scaled to a whole number and capped at 99, so 100% never shows
        // while uploading. For example, 0.995 gives 99 and 1.0 gives 100, which becomes 99.
        int progressValue = (int) (percent * 100);
        if (progressValue >= 100) {
            progressValue = 99;
        }
        StringBuilder sb = new StringBuilder();
        // At zero or negative progress a fixed message replaces the counted one.
        if (progressValue > 0) {
            // The counter shows the photo in progress. For example, 2 uploaded of 5 reads as 3 of
            // 5.
            sb.append(getResources().getString(ToolResources.StringRes.time_uploading, uploadedPhotoCount + 1, totalPhotoCount));
        } else {
            sb.append("正在上传中");
        }
        statusText.setTextColor(Color.parseColor("#666666"));
        statusText.setText(sb.toString());
        progressBar.setProgress(progressValue);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(getContext().getString(ToolResources.StringRes.time_percentage, progressValue));
    }

    public void showPausedState() {
        uploadState = UPLOAD_STATE_PAUSED;
        ensureViewsInflated();
        statusText.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.shequ_ic_schedule_pause, 0, 0, 0);
        statusText.setTextColor(Color.parseColor("#333333"));
        // Pausing changes only the status text and icon; the bar and the percentage keep their
        // last values.
        statusText.setText("记录暂停上传");
        progressText.setVisibility(View.VISIBLE);
    }

    private void setupView() {
        setBackgroundColor(getResources().getColor(ToolResources.color.color_f5f7f9));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostPage();
            }
        });
    }

    public void openPostPage() {
        Intent intent = new Intent(getContext(), PostMultiMomentActivity.class);
        // The state is sent with a fixed mode value of 1.
        intent.putExtra("mode", 1);
        intent.putExtra("status", uploadState);
        if (pageTagHelper != null) {
            // The helper is notified before the activity starts.
            pageTagHelper.onUploadStateClick(uploadState);
        }
        getContext().startActivity(intent);
    }

    private void ensureViewsInflated() {
        if (!viewInflated) {
            // The flag ensures the merge layout is inflated only once, so repeated show calls do
            // not add duplicate children.
            inflate(getContext(), ToolResources.LayoutRes.time_merge_upload_hint, this);

            statusText = (TextView) findViewById(ToolResources.IdRes.tv_time_upload_hint);
            progressBar = (ProgressBar) findViewById(ToolResources.IdRes.pb_time_upload_progress);
            progressText = (TextView) findViewById(ToolResources.IdRes.tv_time_upload_progress);
            viewInflated = true;
        }
    }

    public void setUploadStatePageTagHelper(UploadStatePageTagHelper pageTagHelper) {
        this.pageTagHelper = pageTagHelper;
    }

    public interface UploadStatePageTagHelper {
        public void onUploadStateClick(int uploadState);
    }
}
