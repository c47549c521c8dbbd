/*
 * Plays a burst of ten floating like-images. playLikeAnim creates ten ImageViews on its first call
 * and places them in a four-column grid sized from the given width. It then builds one AnimatorSet
 * per view through createAnimator, with staggered delays, and starts them all. The bundled
 * drawables are shown unless setLikeAllAnimBitmap has supplied at least ten bitmaps, which are
 * then applied once. animatorSets is shared by playLikeAnim, createAnimator and hide, so running
 * animations are cancelled before a replay. A delayed task sets the view GONE after the burst, but
 * only when the context is an Activity that is not finishing.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.UiUtils;

import java.util.ArrayList;
import java.util.Random;

public class AddLikeAnimVeiw extends FrameLayout {

    /**
     * Created on the first playLikeAnim call and filled by createAnimator, so it must be non-null
     * before createAnimator runs.
     */
    private ArrayList<AnimatorSet> animatorSets;
    private ArrayList<ImageView> likeImageViews;
    private Random random = new Random();
    private ArrayList<Bitmap> likeBitmaps;
    /**
     * Becomes true once the supplied bitmaps replace the images, and is reset to false only when
     * the views are first created.
     */
    private boolean bitmapsApplied;
    /**
     * These are the step sizes of the zigzag path; riseOffset is negative so each step moves the
     * view upward.
     */
    float sideOffset = DensityUtils.dp2px(12);
    float riseOffset = -DensityUtils.dp2px(58);

    /**
     * These are five waypoints per path; createAnimator reads indexes 0 to rand, and rand is at
     * most 4, so five entries are enough.
     */
    float[] horizontalOffsets = {0, sideOffset, 0, sideOffset, 0};
    float[] verticalOffsets = {0, riseOffset, riseOffset * 2, riseOffset * 3, riseOffset * 4};
    /**
     * This permutation of 0 to 9 sets the start order; the i-th entry gets a delay of 200 * i ms,
     * so view 1 starts at 0 ms, view 3 at 200 ms and view 9 last at 1800 ms.
     */
    private int[] animationOrder = {1, 3, 0, 2, 5, 7, 6, 4, 8, 9};

    public AddLikeAnimVeiw(Context context) {
        super(context);
    }

    public AddLikeAnimVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddLikeAnimVeiw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or empty input is ignored, and only the first non-empty list is kept while likeBitmaps
     * is non-empty.
     */
    public void setLikeAllAnimBitmap(ArrayList<Bitmap> bitmaps) {
        if (CollectionUtils.isEmpty(bitmaps)) {
            return;
        }
        if (CollectionUtils.isEmpty(likeBitmaps)) {
            likeBitmaps = bitmaps;
        }
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    /**
     * Cancels every started set and empties the list; only when gone is true does a visible view
     * become GONE, and playLikeAnim passes false so visibility is left alone.
     */
    public void hide(boolean gone) {
        if (!CollectionUtils.isEmpty(animatorSets)) {
            for (AnimatorSet animatorSet : animatorSets) {
                if (animatorSet.isStarted()) {
                    animatorSet.cancel();
                }
            }
            animatorSets.clear();
        }

        if (getVisibility() == VISIBLE && gone) {
            setVisibility(GONE);
        }
    }

    public void playLikeAnim(int width) {
        // On a replay, leftover animations are cancelled so they stop driving the reused views.
        if (animatorSets != null) {
            hide(false);
        } else {
            animatorSets = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(likeImageViews)) {
            // Reused views start fully transparent and stay hidden until their delayed fade-in.
            for (View view : likeImageViews) {
                view.setAlpha(0);
            }
        } else {
            Context context = getContext();
            likeImageViews = new ArrayList<>();

            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));
            likeImageViews.add(new ImageView(context));

            // All views share bottom-left params and are then placed purely through translation.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;

            for (int i = 0; i < likeImageViews.size(); i++) {
                addView(likeImageViews.get(i), params);
                likeImageViews.get(i).setAlpha(0);
            }

            bitmapsApplied = false;

            // Falls back to the ten bundled drawables when there are fewer than ten bitmaps;
            // imageResources has exactly one entry per view.
            if (likeBitmaps == null || likeBitmaps.size() < likeImageViews.size()) {
                int imageResources[] = new int[]{
                        ToolResources.Drawable2.like_anim_1, ToolResources.Drawable2.like_anim_2, ToolResources.Drawable2.like_anim_3,
                        ToolResources.Drawable2.like_anim_4, ToolResources.Drawable2.like_anim_5, ToolResources.Drawable2.like_anim_6,
                        ToolResources.Drawable2.like_anim_7, ToolResources.Drawable2.like_anim_8, ToolResources.Drawable2.like_anim_9,
                        ToolResources.Drawable2.like_anim_10};
                for (int i = 0; i < likeImageViews.size(); i++) {
                    likeImageViews.get(i).setImageResource(imageResources[i]);
                    likeImageViews.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
        setVisibility(VISIBLE);

        // Bitmaps may arrive after the views were built, so this check runs on every play but
        // applies them only once.
        if (!bitmapsApplied && likeBitmaps != null && likeBitmaps.size() >= likeImageViews.size()) {
            for (int i = 0; i < likeImageViews.size(); i++) {
                likeImageViews.get(i).setImageBitmap(likeBitmaps.get(i));
                likeImageViews.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            bitmapsApplied = true;
        }

        int count = likeImageViews.size();
        // Example: with width 1080 and 40dp equal to 120px, columnWidth is 270 and padding is 75,
        // so view 5 (column 1) sits at x = 270 + 75 = 345.
        int columnWidth = width / 4;
        int imageViewWidth = UiUtils.dip2px(40f);
        int padding = (columnWidth - imageViewWidth) / 2;
        // Two rows of four, then two extra views in the second and fourth column
        for (int i = 0; i < count; i++) {
            if (i < 8) {
                likeImageViews.get(i).setTranslationX(columnWidth * (i % 4) + padding);
            } else if (i == 8) {
                likeImageViews.get(i).setTranslationX(columnWidth + padding);
            } else if (i == 9) {
                likeImageViews.get(i).setTranslationX(columnWidth * 3 + padding);
            }
            // Every view restarts at the bottom, so each path begins from its grid slot.
            likeImageViews.get(i).setTranslationY(0);
        }

        long delayTime = 0;
        // With ten views the loop leaves delayTime at 2000; the latest view finishes by at most
        // 1800 + 200 + 550 * 4 = 4200 ms, before the hide at 4800 ms.
        for (int i = 0; i < count; i++) {
            createAnimator(likeImageViews.get(animationOrder[i]), delayTime);
            delayTime += 200;
        }

        for (AnimatorSet animatorSet : animatorSets) {
            animatorSet.start();
        }

        final long delayTimeFinal = delayTime;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Context owner = getContext();
                if (owner == null || !(owner instanceof Activity) || ((Activity) owner).isFinishing()) {
                    return;
                }
                setVisibility(GONE);
            }
        }, 2800 + delayTimeFinal);
    }

    /**
     * Fades and scales the view in over 400 ms. In parallel, after 200 ms, it moves the view up a
     * zigzag path and fades it out at the last waypoint; the set is added to animatorSets for the
     * caller to start.
     */
    private void createAnimator(ImageView imageView, long delay) {
        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet alphaScaleSet = new AnimatorSet();
        alphaScaleSet.playTogether(
                ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f));
        alphaScaleSet.setDuration(400);
        alphaScaleSet.setInterpolator(new AccelerateInterpolator());

        AnimatorSet translateAlphaSet = new AnimatorSet();
        // rand is the number of path segments, from 2 to 4. Example: rand = 3 gives four waypoints
        // rising 3 * 58dp, alphas 1, 1, 1, 0 and a duration of 1650 ms.
        int rand = random.nextInt(3) + 2;
        float xPos[] = new float[rand + 1];
        float yPos[] = new float[rand + 1];
        float alpha[] = new float[rand + 1];
        for (int index = 0; index <= rand; index++) {
            // The offsets are added to the translation set in playLikeAnim, so the path starts at
            // the view's grid position.
            xPos[index] = horizontalOffsets[index] + imageView.getTranslationX();
            yPos[index] = verticalOffsets[index] + imageView.getTranslationY();
            if (index < rand) {
                alpha[index] = 1;
            } else {
                alpha[index] = 0;
            }
        }
        translateAlphaSet.playTogether(
                ObjectAnimator.ofFloat(imageView, "alpha", alpha),
                ObjectAnimator.ofFloat(imageView, "translationX", xPos),
                ObjectAnimator.ofFloat(imageView, "translationY", yPos));
        // Each segment lasts 550 ms, so longer paths take proportionally longer.
        translateAlphaSet.setDuration(550 * rand);
        translateAlphaSet.setStartDelay(200);

        animatorSet.playTogether(alphaScaleSet, translateAlphaSet);

        animatorSet.setStartDelay(delay);

        animatorSets.add(animatorSet);
    }
}
