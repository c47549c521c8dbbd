/*
 * Shows a guide screen that cross-fades two stacked image views through three guide pictures in an
 * endless loop, and offers two buttons that each lead to another fragment. onCreateView reads the
 * baby id and inflates the layout. It then calls initViews, which sizes the image frame, wires
 * both buttons and starts the animation chain. Four alpha animators form a loop through their
 * listeners, and each fade-in loads the next picture using the shared imageIndex counter.
 * onDestroyView detaches the listeners and cancels the animators so the loop stops with the view.
 */
package com.obterel.yuerbao.tool.time.edit.fragment;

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
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@PageName("宝宝第一次")
public class FirstEventGuideFragment extends BaseFragment implements View.OnClickListener {
    /**
     * While this is null every method runs its own body. When it is set and PatchProxy.isSupport
     * accepts a method's id, PatchProxy runs in place of that body. Each anonymous listener below
     * holds its own field of the same kind.
     */
    public static ChangeQuickRedirect patchRedirect;
    private FrameLayout animContainer;
    private ImageView guideImageOne;
    private ImageView guideImageTwo;
    private TextView goRecordView;
    private TextView notRecordView;

    /**
     * Each image view has its own fade-in and fade-out animator; all four are built in
     * startAnimations, which initViews calls from onCreateView.
     */
    private ObjectAnimator imageOneFadeIn;
    private ObjectAnimator imageOneFadeOut;
    private ObjectAnimator imageTwoFadeIn;
    private ObjectAnimator imageTwoFadeOut;

    private String babyId;

    /**
     * Pictures shown in turn, in this order, spread across both image views.
     */
    private String[] imageUrls = new String[]{
            "http://h0.hucdn.com/open/201707/fa1bc1b0cee668b5_929x884.png!640.webp",
            "http://h0.hucdn.com/open/201707/73eb0d8f2530b3ca_927x884.png!640.webp",
            "http://h0.hucdn.com/open/201707/02f5a69c49aee11f_927x884.png!640.webp"};

    /**
     * Count of pictures loaded so far, shared by both fade-in listeners; it only grows, and the
     * picture used is imageIndex modulo imageCount.
     */
    private int imageIndex = 0;
    /**
     * Computed once from imageUrls when the fragment is constructed; it is the modulus that wraps
     * imageIndex.
     */
    private int imageCount = imageUrls.length;

    /**
     * Builds the fragment with the baby id stored under baby_id, which onCreateView reads back and
     * onClick hands on to FirstEventSentFragment.
     */
    public static FirstEventGuideFragment newInstance(String bid) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{bid}, null, patchRedirect, true, 2807)) {
            return (FirstEventGuideFragment) PatchProxy.accessDispatch(new Object[]{bid}, null, patchRedirect, true, 2807);
        }
        FirstEventGuideFragment fragment = new FirstEventGuideFragment();
        Bundle args = new Bundle();
        args.putString("baby_id", bid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2808)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2808);
        }
        // Relies on the arguments set by newInstance; Android keeps fragment arguments when it
        // recreates the fragment.
        babyId = getArguments().getString("baby_id");
        View v = inflater.inflate(ToolResources.Layout.first_event_guide_dialog, container, false);

        initViews(v);
        return v;
    }

    private void initViews(View v) {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2809)) {
            animContainer = (FrameLayout) v.findViewById(ToolResources.Id.fl_anim_image_container);
            guideImageOne = (ImageView) v.findViewById(ToolResources.Id.iv_guide_image1);
            guideImageTwo = (ImageView) v.findViewById(ToolResources.Id.iv_guide_image2);

            goRecordView = (TextView) v.findViewById(ToolResources.Id.tv_go_record);
            notRecordView = (TextView) v.findViewById(ToolResources.Id.tv_not_record);

            goRecordView.setOnClickListener(this);
            notRecordView.setOnClickListener(this);

            // Frame width is the screen width less 33dp on each side, and height keeps a 619:589
            // ratio using integer division; a 1080px screen at density 3 gives 1080 - 99*2 = 882
            // wide and 882*589/619 = 839 high.
            animContainer.getLayoutParams().width = DensityUtils.getScreenWidth() - DensityUtils.dp2px(33) * 2;
            animContainer.getLayoutParams().height = animContainer.getLayoutParams().width * 589 / 619;
            // requestLayout is needed because only fields of the existing LayoutParams object were
            // changed, which the view does not pick up by itself.
            animContainer.requestLayout();

            // Animation starts only after both image views are bound, since every animator targets
            // one of them.
            startAnimations();
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2809);
    }

    private void startAnimations() {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2810)) {
            // All four animators last 700ms; the two fade-outs also wait 1300ms after start is
            // called, which keeps each picture fully shown before it fades.
            imageOneFadeIn = ObjectAnimator.ofFloat(guideImageOne, "alpha",
                    0f, 1f).setDuration(700);
            imageOneFadeOut = ObjectAnimator.ofFloat(guideImageOne, "alpha",
                    1f, 0f).setDuration(700);
            imageOneFadeOut.setStartDelay(1300);

            imageTwoFadeIn = ObjectAnimator.ofFloat(guideImageTwo, "alpha",
                    0f, 1f).setDuration(700);
            imageTwoFadeOut = ObjectAnimator.ofFloat(guideImageTwo, "alpha",
                    1f, 0f).setDuration(700);
            imageTwoFadeOut.setStartDelay(1300);

            // The two images cross-fade in an endless loop; each fade-in loads the next guide image.
            imageOneFadeIn.addListener(new AnimatorListenerAdapter() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onAnimationStart(Animator animation) {
                    // Loads the next picture into image one as it begins to fade in, then advances
                    // the counter; with three pictures the index goes 0 into image one, 1 into
                    // image two, 2 into image one, then 3 % 3 = 0 into image two, so each picture
                    // appears in both slots over time.
                    if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 2801)) {
                        ImageLoader.with(FirstEventGuideFragment.this).load(imageUrls[imageIndex % imageCount]).applyGuideStyle().into(guideImageOne);
                        imageIndex++;
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 2801);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 2802)) {
                        // Ending the fade-in starts the fade-out, which then waits its 1300ms
                        // delay before changing alpha.
                        imageOneFadeOut.start();
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 2802);
                }
            });

            imageOneFadeOut.addListener(new AnimatorListenerAdapter() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onAnimationStart(Animator animation) {
                    if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 2803)) {
                        // Image two's fade-in is chained to the start of image one's fade-out, not
                        // to its end.
                        imageTwoFadeIn.start();
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 2803);
                }
            });

            imageTwoFadeIn.addListener(new AnimatorListenerAdapter() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onAnimationStart(Animator animation) {
                    if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 2804)) {
                        // Same step as image one's fade-in; it uses whatever index image one left
                        // behind, so the two views take consecutive positions in the picture list.
                        ImageLoader.with(FirstEventGuideFragment.this).load(imageUrls[imageIndex % imageCount]).applyGuideStyle().into(guideImageTwo);
                        imageIndex++;
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 2804);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 2805)) {
                        imageTwoFadeOut.start();
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 2805);
                }
            });

            imageTwoFadeOut.addListener(new AnimatorListenerAdapter() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onAnimationStart(Animator animation) {
                    if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{animation}, this, patchRedirect, false, 2806)) {
                        // Closes the loop: when image two's fade-out starts, image one's fade-in
                        // restarts, so the chain runs until onDestroyView breaks it.
                        imageOneFadeIn.start();
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{animation}, this, patchRedirect, false, 2806);
                }
            });

            // Only image one's fade-in is started directly; every later animator is started by a
            // listener.
            imageOneFadeIn.start();
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2810);
    }

    @Override
    public void onClick(View v) {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2811)) {
            // The transaction is created before the id check, so an id other than the two buttons
            // still reaches ft.b() with nothing passed to it.
            int id = v.getId();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().a();
            if (id == ToolResources.Id.tv_go_record) {
                trackEvent("第一次_点击记录吧");
                Bundle recordFirstEventData = new Bundle();
                // On this path from_where is set to 4 and the baby id is not passed on.
                recordFirstEventData.putInt("from_where", 4);
                ft.b(ToolResources.Id.rl_fragment_container, FirstEventAddFragment.newInstance(recordFirstEventData), "FirstEventAddFragment");

            } else if (id == ToolResources.Id.tv_not_record) {
                trackEvent("第一次_暂不记录");
                // On this path the baby id read in onCreateView is passed on.
                ft.b(ToolResources.Id.rl_fragment_container, FirstEventSentFragment.newInstance(babyId), "FirstEventSentByMomentFragment");
            }
            ft.b();
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2811);
    }

    @Override
    public void onDestroyView() {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2812)) {
            super.onDestroyView();
            // Listeners are removed before cancel because cancel reports onAnimationEnd to
            // listeners of a running animator, and the fade-in end listeners would then start the
            // fade-outs and keep the loop going on a destroyed view.
            imageOneFadeIn.removeAllListeners();
            imageOneFadeOut.removeAllListeners();
            imageTwoFadeIn.removeAllListeners();
            imageTwoFadeOut.removeAllListeners();
            imageOneFadeIn.cancel();
            imageOneFadeOut.cancel();
            imageTwoFadeIn.cancel();
            imageTwoFadeOut.cancel();
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2812);
    }
}
