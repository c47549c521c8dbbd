/*
 * A floating audio indicator that inflates audio_layout_float_view into itself: a round progress
 * bar plus an icon that spins while the view is shown. It starts GONE. Setting it VISIBLE loads
 * the music icon and starts a linear rotation, and any other visibility stops the rotation. setMax
 * and setProgress pass non-negative values on to the progress bar and drop negative ones.
 * setVisibility, setMax and setProgress first offer the call to PatchProxy when
 * changeQuickRedirect is set, and skip their own body if PatchProxy takes it.
 */
package com.valsaro.android.audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valsaro.android.audio.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class MicorAudioWidget extends FrameLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    private AudioRoundProgressBar progressBar;
    private ImageView rotateImageView;
    private Animation rotateAnimation;

    public MicorAudioWidget(Context context) {
        this(context, null);
    }

    public MicorAudioWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicorAudioWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.audio_layout_float_view, this);
        progressBar = (AudioRoundProgressBar) findViewById(R.id.progressbar);
        rotateImageView = (ImageView) findViewById(R.id.rotate_iv);
        // This runs only after both views are looked up, because the overridden setVisibility uses
        // rotateImageView.
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 2570)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 2570);
            return;
        }
        // The super call comes first, so the view's state changes even when only the animation
        // handling differs between branches.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            rotateImageView.setImageResource(R.drawable.social_ic_funline_music);
            // The animation is loaded once and reused on every later show; the linear interpolator
            // keeps the spin speed constant instead of easing in and out.
            if (rotateAnimation == null) {
                rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.audio_rotate_anim);
                rotateAnimation.setInterpolator(new LinearInterpolator());
            }
            rotateImageView.startAnimation(rotateAnimation);
        } else {
            // INVISIBLE and GONE both land here and stop the spin, so the icon never rotates while
            // hidden.
            rotateImageView.clearAnimation();
        }
    }

    public void setMax(int max) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(max)}, this, changeQuickRedirect, false, 2571)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(max)}, this, changeQuickRedirect, false, 2571);
            return;
        }
        // A negative max is ignored, so the bar keeps its previous max.
        if (max >= 0) {
            progressBar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(progress)}, this, changeQuickRedirect, false, 2572)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(progress)}, this, changeQuickRedirect, false, 2572);
            return;
        }
        // A negative progress is dropped silently; nothing here clamps the value to max.
        if (progress >= 0) {
            progressBar.setProgress(progress);
        }
    }
}
