/*
 * Shows the progress of a multi-moment upload as a bar with a hint line, a progress bar and a
 * percentage, and opens PostMultiMomentActivity when tapped. Its child views are inflated lazily
 * by ensureViews on the first showUploading, showFailed or showPaused call, so until then only the
 * background shows. Each of those methods stores a state code in uploadState, and openDetail
 * passes that code to the listener and as the status extra. resetState changes only that code and
 * leaves the views as they are.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.post.activity.PostMultiMomentActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class TimeUploadStateView extends FrameLayout {

    public static ChangeQuickRedirect redirectPatch;

    /**
     * Starts at 1; showUploading sets 2, showFailed 4, showPaused 8, and resetState returns it to
     * 1.
     */
    private int uploadState = 1;

    /**
     * Makes ensureViews inflate the layout into this frame only once.
     */
    private boolean initialized = false;

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView hintView;


    /**
     * Optional; it gets the state code before the activity starts.
     */
    private UploadStateListener tagHelper;

    public TimeUploadStateView( Context context ) {
        super(context);
        init();
    }

    public TimeUploadStateView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    /**
     * Empties the percentage text but does not hide it, and leaves the progress bar at its last
     * value.
     */
    public void showFailed( int failedCount ) {
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ failedCount }, this, redirectPatch, false, 3315 )){
            PatchProxy.accessDispatchVoid( new Object[]{ failedCount }, this, redirectPatch, false, 3315 );
        }else{
            uploadState = 4;
            ensureViews();
            hintView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.social_ic_funfalt_fail, 0, 0, 0);
            hintView.setTextColor(getResources().getColor(ToolResources.Color2.color_ff4965));
            hintView.setText(getContext().getString( ToolResources.Strings.time_fail_moment_count, failedCount));
            progressText.setText("");
        }
    }

    public void resetState(){
        uploadState = 1;
    }

    /**
     * progress is a fraction, and the percent is truncated and capped at 99, so 1.0 shows 99;
     * progress 0.5 with index 2 of 5 shows 50 with a title built from 3 and 5, since index is
     * shown one-based.
     */
    public void showUploading( float progress, int index, int total ){
        if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ progress, index, total }, this, redirectPatch, false, 3316 )){
            PatchProxy.accessDispatchVoid( new Object[]{ progress, index, total }, this, redirectPatch, false, 3316 );
        }else{
            uploadState = 2;
            ensureViews();
            hintView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.social_ic_funfalt_upload, 0, 0, 0);

            int percent = (int) (progress * 100);
            if( percent >= 100 ){
                percent = 99;
            }

            StringBuilder titleSb = new StringBuilder();
            // A percent of 0, as from any progress below 0.01, uses the plain uploading text
            // instead of the counted title.
            if( percent > 0 ){
                titleSb.append( getResources().getString( ToolResources.Strings.time_uploading, index + 1, total ));
            }else{
                titleSb.append("正在上传中");
            }
            hintView.setTextColor(Color.parseColor("#666666"));
            hintView.setText(titleSb.toString());
            progressBar.setProgress(percent);
            progressText.setVisibility(VISIBLE);
            progressText.setText(getContext().getString( ToolResources.Strings.time_percentage, percent ));
        }
    }

    /**
     * Makes the percentage visible again without changing its text or the progress bar, so the
     * last values stay on screen.
     */
    public void showPaused() {

        if( redirectPatch != null && PatchProxy.isSupport( new Object[0], this, redirectPatch, false, 3317 )){
            PatchProxy.accessDispatchVoid( new Object[0], this, redirectPatch, false, 3317 );
        }else{
            uploadState = 8;
            ensureViews();
            hintView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.shequ_ic_schedule_pause, 0, 0, 0);
            hintView.setTextColor(Color.parseColor("#333333"));
            hintView.setText("记录暂停上传");
            progressText.setVisibility( VISIBLE );
        }
    }

    /**
     * Called by both constructors; it inflates nothing, and only sets the background and the tap
     * handler.
     */
    private void init() {
        if( redirectPatch != null && PatchProxy.isSupport( new Object[0], this, redirectPatch, false, 3318 )){
            PatchProxy.accessDispatchVoid( new Object[0], this, redirectPatch, false, 3318 );
        }else{
            setBackgroundColor(getResources().getColor(ToolResources.Color2.color_f5f7f9));
            setOnClickListener(new OnClickListener() {
                public static ChangeQuickRedirect redirectPatch;
                @Override
                public void onClick( View v ) {
                    if( redirectPatch != null && PatchProxy.isSupport( new Object[]{ v }, this, redirectPatch, false, 3314 )){
                        PatchProxy.accessDispatchVoid( new Object[]{ v }, this, redirectPatch, false, 3314 );
                    }else{
                        openDetail();
                    }
                }
            });
        }
    }

    /**
     * Public, so it can run without a tap; the listener is called before startActivity and
     * receives the same code sent as the status extra.
     */
    public void openDetail(){
        if( redirectPatch != null && PatchProxy.isSupport( new Object[0], this, redirectPatch, false, 3319 )){
            PatchProxy.accessDispatchVoid( new Object[0], this, redirectPatch, false, 3319 );
        }else{
            Intent intent = new Intent(getContext(), PostMultiMomentActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("status", uploadState);

            if( tagHelper != null ){
                tagHelper.onStateClick( uploadState );
            }

            getContext().startActivity( intent );
        }
    }

    /**
     * Every show method calls this before touching hintView, progressBar or progressText, which
     * stay null until it has run.
     */
    private void ensureViews() {
        if( redirectPatch != null && PatchProxy.isSupport( new Object[0], this, redirectPatch, false, 3320 )){
            PatchProxy.accessDispatchVoid( new Object[0], this, redirectPatch, false, 3320 );
        }else{
            if (initialized) {
                return;
            }
            // inflate attaches the layout to this frame, so the three lookups must come after it.
            inflate(getContext(), ToolResources.Layout.time_merge_upload_hint, this);
            hintView = (TextView) this.findViewById(ToolResources.Id.tv_time_upload_hint);
            progressBar = (ProgressBar) this.findViewById(ToolResources.Id.pb_time_upload_progress);
            progressText = (TextView) this.findViewById(ToolResources.Id.tv_time_upload_progress);
            initialized = true;
        }
    }

    public void setUploadStatePageTagHelper(UploadStateListener tagHelper) {
        this.tagHelper = tagHelper;
    }

    public interface UploadStateListener {
        void onStateClick( int uploadState );
    }
}
