/*
 * Plays a like burst: ten images pop in one after another along the bottom edge, drift upward in a
 * zigzag and fade, then the view hides itself. startAnimations creates or reuses the ten
 * ImageViews, sets their images and lays them out in four columns from the given width. It then
 * calls buildAnimation for each view in imageOrder with a growing delay. buildAnimation stores
 * each AnimatorSet in animators, which startAnimations starts and cancelAnimations cancels and
 * clears.
 */
package com.obterel.yuerbao.time.home.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.R;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 添加点赞效果控件
 */
public class AddLikeAnimVeiw extends FrameLayout {
    // 随机数，在添加动画参数时增加一个随机性。随机次数，点赞图片逐一散开的距离。
    private Random random = new Random();

    /**
     * Waypoints for the drift: x alternates between 0 and 12dp while y climbs 58dp per step, so
     * index 4 sits 232dp above the start. buildAnimation reads only indices 0 to 4, matching the
     * five entries.
     */
    float horizontalOffset = ScreenUtils.dpToPx(12);
    float verticalStep = -ScreenUtils.dpToPx(58);

    float[] xOffsets = {0, horizontalOffset, 0, horizontalOffset, 0};
    float[] yOffsets = {0, verticalStep, 2 * verticalStep, 3 * verticalStep, 4 * verticalStep};
    private ArrayList<ImageView> imageViews;
    private ArrayList<AnimatorSet> animators;
    /**
     * Permutation of 0 to 9 giving the pop-in order, so images appear scattered across the columns
     * rather than left to right.
     */
    private int[] imageOrder = new int[]{1, 3, 0, 2, 5, 7, 6, 4, 8, 9};
    private ArrayList<Bitmap> likeAnimBitmaps;
    /**
     * True once likeAnimBitmaps has been put on the views, so later runs do not set the same
     * bitmaps again.
     */
    private boolean bitmapsApplied;

    public AddLikeAnimVeiw(Context context) {
        super(context);
    }

    public AddLikeAnimVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddLikeAnimVeiw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLikeAllAnimBitmap(ArrayList<Bitmap> bitmaps) {
        // Only the first non-empty list is kept; later calls are ignored while likeAnimBitmaps is
        // non-empty.
        if (!CollectionUtils.isEmpty(bitmaps) && CollectionUtils.isEmpty(likeAnimBitmaps)) {
            likeAnimBitmaps = bitmaps;
        }
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    public void cancelAnimations(boolean hide) {
        if (!CollectionUtils.isEmpty(animators)) {
            for (AnimatorSet t : animators) {
                if (t.isStarted()) t.cancel();
            }
            animators.clear();
        }
        // Passing false keeps the view visible, which startAnimations does when it restarts.
        if (getVisibility() == VISIBLE && hide) setVisibility(GONE);
    }

    public void startAnimations(int width) {
        // A rerun stops any running sets first, so old and new animations never drive the same
        // views at once.
        if (animators != null) {
            cancelAnimations(false);
        } else {
            animators = new ArrayList();
        }
        int i;
        if (!CollectionUtils.isEmpty(imageViews)) {
            for (ImageView v : imageViews) {
                v.setAlpha(0f);
            }
        } else {
            Context context = getContext();
            imageViews = new ArrayList();

            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));
            imageViews.add(new ImageView(context));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;

            for (i = 0; i < imageViews.size(); i++) {
                addView(imageViews.get(i), params);
                imageViews.get(i).setAlpha(0);
            }
            bitmapsApplied = false;
            // 如果点赞动画的bitmap为空， 设置默认的点赞动画图片
            if (likeAnimBitmaps == null || likeAnimBitmaps.size() < imageViews.size()) {
                // Defaults are chosen only when the views are first built; bitmaps that arrive
                // later still replace them through the check below.
                int[] drawableResIds = new int[]{R.drawable.like_anim_1, R.drawable.like_anim_2,
                        R.drawable.like_anim_3, R.drawable.like_anim_4, R.drawable.like_anim_5,
                        R.drawable.like_anim_6, R.drawable.like_anim_7, R.drawable.like_anim_8,
                        R.drawable.like_anim_9, R.drawable.like_anim_10
                };
                for (i = 0; i < imageViews.size(); i++) {
                    imageViews.get(i).setImageResource(drawableResIds[i]);
                    imageViews.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
        setVisibility(VISIBLE);
        // 设置点赞动画的图片
        if (!bitmapsApplied && likeAnimBitmaps != null && likeAnimBitmaps.size() >= imageViews.size()) {
            for (i = 0; i < imageViews.size(); i++) {
                imageViews.get(i).setImageBitmap(likeAnimBitmaps.get(i));
                imageViews.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            bitmapsApplied = true;
        }

        final int imageViewsCnt = imageViews.size();
        // Example: a width of 1080 gives colWidth 270; if 40dp is 120px, offsetX is 75, so image 5
        // (5 % 4 = 1) sits at 345. Images 0 to 7 fill the four columns twice, 8 shares column 1
        // and 9 shares column 3, all on the bottom edge.
        int colWidth = width / 4;
        int offsetX = (colWidth - AndroidUtils.dp2px(40.0f)) / 2;
        for (i = 0; i < imageViewsCnt; i++) {
            if (i < 8) {
                imageViews.get(i).setTranslationX((i % 4) * colWidth + offsetX);
            } else if (i == 8) {
                imageViews.get(i).setTranslationX(colWidth + offsetX);
            } else if (i == 9) {
                imageViews.get(i).setTranslationX(colWidth * 3 + offsetX);
            }
            imageViews.get(i).setTranslationY(0);
        }

        int startDelay = 0;
        // Delays run 0, 200, ... up to 1800 ms, leaving startDelay at 2000. buildAnimation reads
        // the translations set above as the base of each drift path, so this loop must come after
        // them.
        for (i = 0; i < imageViewsCnt; i++) {
            buildAnimation(imageViews.get(imageOrder[i]), startDelay);
            startDelay += 200;
        }
        for (AnimatorSet t : animators) {
            t.start();
        }
        // The hide fires at 2000 + 2800 = 4800 ms. The last set starts at 1800 and ends by 1800 +
        // 200 + 2200 = 4200 ms, so every image finishes before the view goes GONE. If the activity
        // is destroyed, the view is not hidden.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AndroidUtils.isActivityDestroyed(getContext())) {
                    setVisibility(GONE);
                }
            }
        }, startDelay + 2800);
    }

    /**
     * 构建单张图片的出现和飘散动画
     */
    private void buildAnimation(ImageView view, long startDelay) {
        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}),
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0f, 1.0f}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0f, 1.0f})
        );
        bouncer.setDuration(400);
        bouncer.setInterpolator(new AccelerateInterpolator());

        AnimatorSet madness = new AnimatorSet();

        // offsetCnt is 2, 3 or 4, so each path uses 3 to 5 waypoints and the drift lasts 1100 to
        // 2200 ms.
        int offsetCnt = random.nextInt(3) + 2;
        float[] xOffsetsRand = new float[offsetCnt + 1];
        float[] yOffsetsRand = new float[offsetCnt + 1];
        float[] alphas = new float[offsetCnt + 1];
        for (int i = 0; i <= offsetCnt; i++) {
            xOffsetsRand[i] = xOffsets[i] + view.getTranslationX();
            yOffsetsRand[i] = yOffsets[i] + view.getTranslationY();
            // Alpha stays at 1 until the last waypoint, so the image fades only over the final
            // segment.
            if (i < offsetCnt) {
                alphas[i] = 1.0f;
            } else {
                alphas[i] = 0.0f;
            }

        }
        madness.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", alphas),
                ObjectAnimator.ofFloat(view, "translationX", xOffsetsRand),
                ObjectAnimator.ofFloat(view, "translationY", yOffsetsRand)
        );
        madness.setDuration(550 * (offsetCnt));
        // The drift starts 200 ms into the 400 ms pop-in, so the two overlap.
        madness.setStartDelay(200);


        animatorSet.playTogether(bouncer, madness);
        animatorSet.setStartDelay(startDelay);
        animators.add(animatorSet);
    }
}
