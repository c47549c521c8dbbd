/*
 * Owns the views of one bottom tab and switches it between two looks. A tab with a static icon
 * shows that image with no title. Otherwise it shows a Lottie animation and its title. For
 * lottieFiles, index 0 is the selected animation and index 1 the unselected one. BottomBarView
 * calls inflate once, then bindItem on refresh and setSelectedState on selection changes.
 */
package com.obterel.yuerbao.main.widget.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.obterel.yuerbao.main.R;

class BottomTabHolder {
    RelativeLayout rootView;
    //静态图标
    private ImageView bigIcon;
    //lottie图标
    private LottieAnimationView lottieIcon;
    private TextView titleView;
    TextView badgeView;
    //动画是否已播放过，首次播放需延时
    boolean animationPlayed;

    private TabItem item;
    View dotView;

    /**
     * When an animation ends it is held on its last frame, so the selected or unselected pose
     * stays on screen.
     */
    private final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            lottieIcon.setProgress(1f);
        }
    };

    void inflate(Context context, TabItem item, ViewGroup parent) {
        // Inflated with no parent, then added with width 0 and weight 1, so every tab gets an
        // equal share of the row.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_bottombar_item, null);
        lottieIcon = (LottieAnimationView) rootView.findViewById(R.id.bottom_bar_icon);
        bigIcon = (ImageView) rootView.findViewById(R.id.bottom_bar_icon_big);
        titleView = (TextView) rootView.findViewById(R.id.bottom_bar_title);
        badgeView = (TextView) rootView.findViewById(R.id.bottom_bar_badge);
        dotView = rootView.findViewById(R.id.bottom_bar_dot);

        bindItem(item);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        parent.addView(rootView, lp);
    }

    void bindItem(TabItem item) {
        this.item = item;

        // A static icon takes priority over Lottie files whenever both are set.
        if (item.icon != null) {
            bigIcon.setImageDrawable(item.icon);
            bigIcon.setVisibility(View.VISIBLE);
            lottieIcon.setVisibility(View.INVISIBLE);
            lottieIcon.setImageDrawable(null);
            titleView.setVisibility(View.INVISIBLE);
        } else {
            bigIcon.setImageDrawable(null);
            bigIcon.setVisibility(View.GONE);
            lottieIcon.setVisibility(View.VISIBLE);
            // The file is chosen 100 ms later, using the selection state at that moment, not at
            // bind time.
            lottieIcon.postDelayed(() -> lottieIcon.setAnimation(rootView.isSelected() ? item.lottieFiles[0]
                    : item.lottieFiles[1], LottieAnimationView.CacheStrategy.Strong), 100);
            lottieIcon.setProgress(1.0f);
            titleView.setVisibility(View.VISIBLE);
        }

        titleView.setText(item.title);
    }

    void setSelectedState(boolean selected) {
        rootView.setSelected(selected);
        if (item.icon == null) {
            // The chosen file follows the new selection: index 0 when selected, index 1 when not.
            lottieIcon.setAnimation(rootView.isSelected() ? item.lottieFiles[0]
                    : item.lottieFiles[1], LottieAnimationView.CacheStrategy.Strong);
            //重置到0，播放结束后再重置到1
            lottieIcon.setProgress(0);
            // Removing the listener before adding it keeps exactly one copy registered across
            // repeated selections.
            lottieIcon.removeAnimatorListener(endListener);
            lottieIcon.addAnimatorListener(endListener);
            // Only the first play waits 100 ms. The flag is set inside the delayed task, so two
            // quick calls can both take the delayed path.
            if (!animationPlayed) {
                //首次播放延时执行
                lottieIcon.postDelayed(() -> {
                    lottieIcon.playAnimation();
                    animationPlayed = true;
                }, 100);
            } else {
                lottieIcon.playAnimation();
            }
        }
    }
}
