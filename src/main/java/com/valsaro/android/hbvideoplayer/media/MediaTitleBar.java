/*
 * Top title bar that keeps a portrait and a landscape layout, shows the one matching the
 * orientation, and rebinds its title, type label and back button to it. Title and type text are
 * stored in fields, so each rebind, triggered by inflation or a configuration change, re-applies
 * them to the newly found views. show and hide slide the bar in and out from the top using
 * animations loaded once in the constructor.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.hbvideoplayer.R;


public class MediaTitleBar extends FrameLayout {
    private boolean showing;
    private String title;
    private String typeText;
    private TextView titleView;
    private TextView typeView;
    /**
     * Defaults to 0, which is Configuration.ORIENTATION_UNDEFINED, so the first updateLayout()
     * reads the current configuration.
     */
    private int orientation;
    private ImageView backButton;

    // 竖屏下的控制栏
    private RelativeLayout portraitBar;
    // 横屏下的控制栏
    private RelativeLayout landscapeBar;

    private final Animation showAnimation;
    private final Animation hideAnimation;

    public MediaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the animations are left null instead of being loaded.
        if (isInEditMode()) {
            showAnimation = hideAnimation = null;
        } else {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_flip_in_from_top);
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_flip_out_to_top);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        portraitBar = (RelativeLayout) findViewById(R.id.media_title_bar_portrait);
        landscapeBar = (RelativeLayout) findViewById(R.id.media_title_bar_landscape);
        updateLayout();
    }

    /**
     * A null layout is ignored; otherwise the stored title and type text are pushed into that
     * layout's views and the back button is wired.
     */
    private void bindViews(View controllerBar) {
        if (controllerBar != null) {
            titleView = (TextView) controllerBar.findViewById(R.id.media_controller_title);
            typeView = (TextView) controllerBar.findViewById(R.id.media_controller_type);
            setTitle(title);
            setTypeText(typeText);
            backButton = (ImageView) controllerBar.findViewById(R.id.media_controller_bar_back);
            if (backButton != null) {
                backButton.setOnClickListener(backClickListener);
            }
        }

    }

    /**
     * The title is kept even before any view is bound, so bindViews can apply it later.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTypeText(String type) {
        typeText = type;
        if (typeView != null) {
            // Null or empty text hides the type label; any other text shows the label and sets it.
            if (TextUtils.isEmpty(type)) {
                typeView.setVisibility(GONE);
            } else {
                typeView.setVisibility(VISIBLE);
                typeView.setText(type);
            }
        }
    }

    /**
     * Show the controller on screen.
     */
    public void show() {
        // The animation plays only on a hidden-to-shown change, while showing is set on every
        // call.
        if (!showing) {
            startAnimation(showAnimation);
            setVisibility(VISIBLE);
        }
        showing = true;
    }

    /**
     * hide the controller on screen.
     */
    public void hide() {
        if (showing) {
            startAnimation(hideAnimation);
            setVisibility(GONE);
        }
        showing = false;
    }

    // Back control 按钮
    private OnClickListener backClickListener = new OnClickListener() {
        // Triggers the host activity's back handling; the cast requires the context to be a
        // FragmentActivity.
        @Override
        public void onClick(View v) {
            ((FragmentActivity) getContext()).onBackPressed();
        }
    };

    /**
     * Resolves orientation as the control bar does, but null-checks each layout, so either may be
     * absent from the XML.
     */
    private void updateLayout() {
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = getResources().getConfiguration().orientation;
        }
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            int screenOrientation = ((WindowManager)getContext().
                    getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay().getRotation();
            switch (screenOrientation)
            {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                default:
                    orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (portraitBar != null) {
            portraitBar.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        if (landscapeBar != null) {
            landscapeBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        }

        View controllerBar = isLandscape ? landscapeBar : portraitBar;
        bindViews(controllerBar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Overwrites the cached orientation with the new one and rebinds to the matching layout.
        orientation = newConfig.orientation;
        updateLayout();
    }
}
