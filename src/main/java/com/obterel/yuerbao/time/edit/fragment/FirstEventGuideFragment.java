/*
 * Plays a looping cross-fade of guide images and offers two buttons that replace this fragment in
 * the shared container. One opens the event picker in post mode, the other opens the list of
 * recorded events for the baby. The baby id comes in through the arguments. The four animators
 * drive each other through listeners, so onDestroyView has to detach the listeners before
 * cancelling.
 */
package com.obterel.yuerbao.time.edit.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class FirstEventGuideFragment extends BaseFragment implements View.OnClickListener {
    private TextView goRecordView, notRecordView;
    private FrameLayout animContainer;

    private ImageView guideImage1, guideImage2;
    private String[] guideImageUrls = {"http://images.example/open/201707/fa1bc1b0cee668b5_929x884.png!640.webp",
            "http://images.example/open/201707/73eb0d8f2530b3ca_927x884.png!640.webp",
            "http://images.example/open/201707/02f5a69c49aee11f_927x884.png!640.webp"};
    /**
     * Counts images loaded so far. It is taken modulo imageCount, which is 3, so the image list
     * cycles forever.
     */
    private int imageIndex = 0;
    private int imageCount = guideImageUrls.length;

    private ObjectAnimator firstFadeIn, firstFadeOut, secondFadeIn, secondFadeOut;

    private String babyId;

    public static FirstEventGuideFragment newInstance(String bid){
        FirstEventGuideFragment guideFragment = new FirstEventGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("baby_id",bid);
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        babyId = getArguments().getString("baby_id");
        View root = inflater.inflate(ToolResources.LayoutRes.first_event_guide_dialog, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root){
        animContainer = (FrameLayout) root.findViewById(ToolResources.IdRes.fl_anim_image_container);
        guideImage1 = (ImageView) root.findViewById(ToolResources.IdRes.iv_guide_image1);
        guideImage2 = (ImageView) root.findViewById(ToolResources.IdRes.iv_guide_image2);
        goRecordView = (TextView) root.findViewById(ToolResources.IdRes.tv_go_record);
        notRecordView = (TextView) root.findViewById(ToolResources.IdRes.tv_not_record);

        goRecordView.setOnClickListener(this);
        notRecordView.setOnClickListener(this);

        // The container takes the screen width minus 33 dp on each side, and its height follows by
        // integer math. For example, a width of 990 px gives 990 * 589 / 619 = 940 px.
        animContainer.getLayoutParams().width = ScreenUtils.getScreenWidth() - 2 * ScreenUtils.dpToPx(33);
        animContainer.getLayoutParams().height = animContainer.getLayoutParams().width * 589 / 619;
        animContainer.requestLayout();

        startGuideAnimation();
    }

    // 两张图片交替淡入淡出, 每次淡入前换下一张图
    private void startGuideAnimation() {
        // Each fade lasts 700 ms, and each fade-out waits 1300 ms after being started, so a fully
        // shown image holds before fading.
        firstFadeIn = ObjectAnimator.ofFloat(guideImage1, "alpha", 0.f, 1.f).setDuration(700);
        firstFadeOut = ObjectAnimator.ofFloat(guideImage1, "alpha", 1.f, 0.f).setDuration(700);
        firstFadeOut.setStartDelay(1300);
        secondFadeIn = ObjectAnimator.ofFloat(guideImage2, "alpha", 0.f, 1.f).setDuration(700);
        secondFadeOut = ObjectAnimator.ofFloat(guideImage2, "alpha", 1.f, 0.f).setDuration(700);
        secondFadeOut.setStartDelay(1300);

        firstFadeIn.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The next image is loaded just as its view starts to fade in. Example: image1
                // gets index 0, image2 gets 1, image1 gets 2, then image2 gets 3 % 3 = 0.
                ImageLoader.with(FirstEventGuideFragment.this).load(guideImageUrls[imageIndex % imageCount]).centerCrop().into(guideImage1);
                imageIndex++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of a fade-in starts the same image's delayed fade-out.
                firstFadeOut.start();
            }
        });

        firstFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starting one image's fade-out starts the other image's fade-in, so the two
                // images alternate.
                secondFadeIn.start();
            }
        });

        secondFadeIn.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                ImageLoader.with(FirstEventGuideFragment.this).load(guideImageUrls[imageIndex % imageCount]).centerCrop().into(guideImage2);
                imageIndex++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                secondFadeOut.start();
            }
        });

        secondFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This closes the loop back to image1, so the animation never stops by itself.
                firstFadeIn.start();
            }
        });

        firstFadeIn.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A transaction is begun for every click. An unknown id commits it empty.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (id == ToolResources.IdRes.tv_go_record) {
            AnalyseManager.getInstance().onEventWithPage(getActivity(), "第一次_点击记录吧", null);
            Bundle bundle = new Bundle();
            // from_where 4 makes the picker open the post chooser rather than finish the activity.
            bundle.putInt("from_where", 4);
            FirstEventAddFragment addFragment = FirstEventAddFragment.newInstance(bundle);
            fragmentTransaction.replace(ToolResources.IdRes.rl_fragment_container, addFragment, "FirstEventAddFragment");

        } else if (id == ToolResources.IdRes.tv_not_record) {
            AnalyseManager.getInstance().onEventWithPage(getActivity(), "第一次_暂不记录", null);
            FirstEventSentFragment sentByMomentFragment = FirstEventSentFragment.newInstance(babyId);
            fragmentTransaction.replace(ToolResources.IdRes.rl_fragment_container, sentByMomentFragment, "FirstEventSentByMomentFragment");
        }

        // A commit after the host's state is saved throws IllegalStateException. It is caught
        // here, so the click simply has no effect.
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before cancel because cancel fires the end callbacks. Otherwise a
        // fade-in ending would start its fade-out again and keep the loop running.
        firstFadeIn.removeAllListeners();
        firstFadeOut.removeAllListeners();
        secondFadeIn.removeAllListeners();
        secondFadeOut.removeAllListeners();

        firstFadeIn.cancel();
        firstFadeOut.cancel();
        secondFadeIn.cancel();
        secondFadeOut.cancel();
    }
}
