/*
 * Popup that slides in from the top, built lazily from a ViewStub on the first show call. show
 * fills the picture, title and share row from a RedPackData. bindButtons then rebuilds a row of
 * reward buttons with dividers and a rounded, patterned background. requestReward later fetches
 * fresh data, rebinds the share row and, when an action badge was present, rebinds the buttons.
 * Most methods check isShowing first, so they act only after show has inflated the view and made
 * it visible; deferred work posted to the view checks that its activity is still alive.
 */
package com.obterel.yuerbao.time.home.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.home.request.MomentExtraAreaRequest;
import com.obterel.yuerbao.time.post.model.AddMomentRewardResult;
import com.obterel.yuerbao.time.post.model.RedPackData;
import com.obterel.yuerbao.time.post.model.RewardButton;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentRewardPopup {

    /**
     * The stub is replaced in the layout on its first inflate and its parent becomes null, which
     * show uses to inflate only once.
     */
    private ViewStub stub;
    private View popupView;
    private View contentView;
    private ImageView picView;
    private View closeButton;
    private TextView publishText;
    private View shareLayout;
    private ImageView shareIcon;
    private TextView shareText;
    private LinearLayout rewardLayout;
    /**
     * Last data shown or fetched; requestReward replaces it on success, and getRedPack exposes it.
     */
    private RedPackData redPack;
    private final long animDuration = 350;
    /**
     * True when the last bindButtons produced at least one button with an action badge;
     * requestReward rebuilds the buttons only in that case.
     */
    private boolean hasTargetButton;
    /**
     * This default is overwritten by the constructor. Mode 1 adds status-bar padding in show on
     * Lollipop and later.
     */
    private int layoutMode = 1;

    public MomentRewardPopup(ViewStub stub, int mode) {
        this.stub = stub;
        stub.setLayoutResource(ToolResources.layout.time_publish_moment_reward);
        this.layoutMode = mode;
    }

    public void show(RedPackData redPack, List<RewardButton> buttons) {
        // Needs both red-pack data and its moment; otherwise nothing is inflated or shown.
        if (redPack == null || redPack.moment == null) return;
        this.redPack = redPack;
        if (stub.getParent() != null) {
            popupView = stub.inflate();
            bindViews(popupView);
        }
        // Slide-in runs only on the change from hidden to shown, so calling show again while
        // visible just rebinds the content. Right after the first inflate the view has no height
        // yet, so slideIn defers itself.
        if (!isShowing()) {
            slideIn();
        }
        popupView.setVisibility(View.VISIBLE);
        ImageLoader.with(popupView.getContext()).middle().load(redPack.imgUrl).into(picView);
        publishText.setText(redPack.title);
        ImageLoader.with(popupView.getContext()).small().load(redPack.buttonImgUrl).into(shareIcon);
        shareText.setText(redPack.buttonContent);
        // Must run after visibility is set, because bindButtons returns early unless the popup is
        // showing.
        bindButtons(buttons);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && layoutMode == 1) {
            // Shifts the content and the close button below the status bar.
            contentView.setPadding(0, AndroidUtils.dp2px(13) + ScreenUtils.getStatusBarHeight(), 0, AndroidUtils.dp2px(16));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            params.topMargin = AndroidUtils.dp2px(16) + ScreenUtils.getStatusBarHeight();
        }
    }

    public void hide() {
        if (isShowing()) {
            // Visibility changes before the slide-out, so isShowing turns false at once.
            popupView.setVisibility(View.GONE);
            slideOut();
        }
    }

    public boolean isShowing() {
        return popupView != null && popupView.getVisibility() == View.VISIBLE;
    }

    private void bindButtons(List<RewardButton> buttons) {
        if (!isShowing()) return;
        // This local flag collects the result of this pass; the field is updated only at the end.
        boolean hasTargetButton = false;
        rewardLayout.removeAllViews();
        if (!CollectionUtils.isEmpty(buttons)) {
            final int count = buttons.size();
            for (int i = 0; i < count; i++) {
                final RewardButton button = buttons.get(i);
                View itemView = createButtonView(count, i);
                // bindButton is the left operand so that every button gets bound. With the
                // operands swapped, short-circuiting would skip binding as soon as one badge was
                // found.
                hasTargetButton = bindButton(itemView, button) || hasTargetButton;
                rewardLayout.addView(itemView);
                // Dividers go only between rows, so n buttons get n - 1 dividers.
                if (i < count - 1) {
                    addDivider();
                }
            }

            // Wider side padding is used only for a lone button without a badge. One plain button
            // gets 24 dp; two buttons, or any badge, give 12 dp.
            final int padding = ScreenUtils.dpToPx(count <= 1 && !hasTargetButton ? 24 : 12);
            rewardLayout.setPadding(padding, 0, padding, 0);
            rewardLayout.setVisibility(View.VISIBLE);
            // Posted because createRoundDrawable takes its bounds from the layout's width and
            // height, which are zero before layout.
            rewardLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (isContextInvalid()) return;
                    // Layer 0 fills the rounded shape with a repeating tiled bitmap, and layer 1
                    // draws a 1 px gray outline on top of it.
                    ShapeDrawable drawableFill = createRoundDrawable();
                    drawableFill.getPaint().setStyle(Paint.Style.FILL);
                    Bitmap bmp = BitmapFactory.decodeResource(rewardLayout.getResources(), ToolResources.drawable.bg_xiewen);
                    BitmapShader bitmapShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    drawableFill.getPaint().setShader(bitmapShader);
                    ShapeDrawable drawableStroke = createRoundDrawable();
                    drawableStroke.getPaint().setColor(Color.parseColor("#e4e4e4"));
                    drawableStroke.getPaint().setStyle(Paint.Style.STROKE);
                    drawableStroke.getPaint().setStrokeWidth(1);
                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = drawableFill;
                    drawables[1] = drawableStroke;
                    LayerDrawable drawable = new LayerDrawable(drawables);
                    rewardLayout.setBackgroundDrawable(drawable);
                }
            });
        } else {
            rewardLayout.setVisibility(View.GONE);
        }
        this.hasTargetButton = hasTargetButton;
    }

    private ShapeDrawable createRoundDrawable() {
        // Every corner gets a 50 dp radius in both x and y, so the ends are rounded as far as the
        // layout height allows.
        int round = ScreenUtils.dpToPx(50);
        float[] radii = new float[]{round, round, round, round, round, round, round, round};
        RectF rect = new RectF(0f, 0f, 0f, 0f);
        RoundRectShape roundRectShape = new RoundRectShape(radii, rect, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        // Bounds come from the current layout size, so the result is only meaningful after layout.
        drawable.setBounds(0, 0, rewardLayout.getWidth(), rewardLayout.getHeight());
        return drawable;
    }

    public void requestReward() {
        // Skipped entirely while hidden; results that arrive after the activity is destroyed are
        // dropped.
        if (!isShowing()) return;

        MomentExtraAreaRequest request = new MomentExtraAreaRequest();
        request.setCallback(new ResultCallback<AddMomentRewardResult>() {

            @Override
            public void onSuccess(AddMomentRewardResult result) {
                if (isContextInvalid()) return;

                // A failed result, like an error, leaves the current content unchanged.
                if (result.isSuccess()) {
                    redPack = result.mRedPackData;
                    bindRedPack(result.mRedPackData);
                    // Buttons are rebuilt only if rows exist and one of them had an action badge;
                    // otherwise only the share row is updated.
                    if (rewardLayout.getChildCount() > 0
                            && hasTargetButton) {
                        bindButtons(result.mRewardButtons);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {

            }
        });
        request.enqueue();
    }

    private void bindRedPack(RedPackData data) {
        // Null data or a hidden popup leaves the share row as it is.
        if (data != null && isShowing()) {
            ImageLoader.with(popupView.getContext()).small().load(data.buttonImgUrl).into(shareIcon);
            shareText.setText(data.buttonContent);
        }
    }

    private void bindViews(View view) {
        // A clickable root consumes touches, so they don't reach the views under the popup.
        view.setClickable(true);
        picView = (ImageView) view.findViewById(ToolResources.id.iv_moment_pic);
        publishText = (TextView) view.findViewById(ToolResources.id.tv_moment_publish_text);
        view.findViewById(ToolResources.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        shareLayout = view.findViewById(ToolResources.id.ll_moment_reward_share);
        shareIcon = (ImageView) view.findViewById(ToolResources.id.iv_moment_reward_share);
        shareText = (TextView) view.findViewById(ToolResources.id.tv_moment_reward_share);
        rewardLayout = (LinearLayout) view.findViewById(ToolResources.id.ll_get_moment_reward);
        contentView = view.findViewById(ToolResources.id.ll_moment_reward_popup_content);
        closeButton = view.findViewById(ToolResources.id.iv_close);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        // Has no effect before the first show, because shareLayout is set only when the stub is
        // inflated.
        if (shareLayout != null) {
            shareLayout.setOnClickListener(listener);
        }
    }

    public RedPackData getRedPack() {
        return redPack;
    }

    private View createButtonView(int size, int index) {
        // Inflated with rewardLayout as parent for its layout params but not attached; bindButtons
        // adds it afterwards.
        View view = LayoutInflater.from(popupView.getContext()).inflate(ToolResources.layout.time_publish_reward_button, rewardLayout, false);
        final boolean first = index == 0;
        final boolean last = index == size - 1;
        int leftDp = 12;
        int rightDp = 14;
        // Outer edges get no padding: the first row drops the 12 dp left, the last drops the 14 dp
        // right, and a single row has neither.
        if (first) {
            leftDp = 0;
        }

        if (last) {
            rightDp = 0;
        }

        view.setPadding(ScreenUtils.dpToPx(leftDp), 0, ScreenUtils.dpToPx(rightDp), 0);
        return view;
    }

    private boolean bindButton(View itemView, final RewardButton button) {
        ImageView imageView = (ImageView) itemView.findViewById(ToolResources.id.iv_icon);
        ImageLoader.with(itemView.getContext()).small().load(button.icon).into(imageView);

        TextView textView = (TextView) itemView.findViewById(ToolResources.id.tv_text);
        // Button text may carry HTML markup, which is rendered through Html.fromHtml.
        textView.setText(Html.fromHtml(button.text));

        TextView badgeView = (TextView) itemView.findViewById(ToolResources.id.tv_target);
        // A non-empty buttonText shows a badge that opens targetUrl and counts as an action
        // button. Otherwise the text itself opens targetUrl, if one is set.
        final boolean canPress = !TextUtils.isEmpty(button.buttonText);
        if (canPress) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(button.buttonText);
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(button.eName);
                    UrlRouter.openUrl(button.targetUrl, itemView.getContext());
                }
            });
        } else {
            badgeView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(button.targetUrl)) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent(button.eName);
                        UrlRouter.openUrl(button.targetUrl, itemView.getContext());
                    }
                });
            }
        }

        ImageView moreView = (ImageView) itemView.findViewById(ToolResources.id.iv_more_icon);
        if (!TextUtils.isEmpty(button.moreIcon)) {
            moreView.setVisibility(View.VISIBLE);
            ImageLoader.with(itemView.getContext()).load(button.moreIcon).small().noFade().into(moreView);
        } else {
            moreView.setVisibility(View.GONE);
        }
        // The caller ORs this into hasTargetButton.
        return canPress;
    }

    private void addDivider() {
        View divider = new View(popupView.getContext());
        // A separator 1 px wide and 15 dp tall, in the same gray as the outline.
        divider.setLayoutParams(new LinearLayout.LayoutParams(1, ScreenUtils.dpToPx(15)));
        divider.setBackgroundColor(Color.parseColor("#e4e4e4"));
        rewardLayout.addView(divider);
    }

    private void slideIn() {
        int height = popupView.getHeight();
        // Height is 0 before the first layout, so the work waits one post and reads the height
        // again.
        if (height == 0) {
            popupView.post(new Runnable() {
                @Override
                public void run() {
                    if (isContextInvalid()) return;
                    int height = popupView.getHeight();
                    // Starts a full height above its resting place and slides down to 0.
                    animateTranslation(-height, 0);
                }
            });
        } else {
            animateTranslation(-height, 0);
        }
    }

    private void slideOut() {
        int height = popupView.getHeight();
        if (height == 0) {
            popupView.post(new Runnable() {
                @Override
                public void run() {
                    if (isContextInvalid()) return;
                    int height = popupView.getHeight();
                    // The reverse: slides from rest to a full height above.
                    animateTranslation(0, -height);
                }
            });
        } else {
            animateTranslation(0, -height);
        }
    }

    private void animateTranslation(int start, int end) {
        // Clears any running slide, so the in and out animations don't overlap.
        popupView.clearAnimation();
        // A view animation moves only the drawing, not the layout position, and lasts
        // animDuration, 350 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(animDuration);
        popupView.startAnimation(animation);
    }

    private boolean isContextInvalid() {
        // Guards posted callbacks and network results against a destroyed activity.
        return AndroidUtils.isActivityDestroyed(popupView != null ? popupView.getContext() : null);
    }

    private void trackEvent(String eventName) {
        Map<String, Object> map = new HashMap<>();
        // Every event is tagged with the same router value and no page.
        map.put("router", "yb/tool/index");
        AnalyseManager.getInstance().onEventWithPage(null, eventName, map);
    }
}
