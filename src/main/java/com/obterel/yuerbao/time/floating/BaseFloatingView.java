/*
 * Shows an 80 dp image floating over the top activity; tapping it sends a lottery request and
 * shows the result as a dialog or a toast. setVisible stores a flag that show checks first, so
 * show does nothing while the view is hidden. show builds the container on first use, reads the
 * image URL from ConfigManager, sets the click handler and loads the image. Only after a
 * successful load does the subclass's attachToWindow put the container into a window. Subclasses
 * supply the window type, the attaching and the hiding.
 */
package com.obterel.yuerbao.time.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.floating.request.LotteryRequest;
import com.obterel.yuerbao.time.floating.request.LotteryResult;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageTracker;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoadListener;

abstract class BaseFloatingView implements FloatingController {

    /**
     * Built by createContainer and reused by later show calls. Its child 0 is the ImageView the
     * image loads into, and a non-null parent means it is attached to a window.
     */
    protected ViewGroup container;

    /**
     * Changed only through setVisible; show returns at once while it is false.
     */
    private boolean visible;

    /**
     * The last request sent, kept so that taps while it is still running start no second request.
     */
    private LotteryRequest lotteryRequest;
    private int lotteryId;

    public boolean isVisible() {
        return visible;
    }

    /**
     * The flag is stored before show is called, because show returns at once while the flag is
     * false. Both branches act on ActivityHelper.getTopActivity().
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;

        if (visible) {
            show(ActivityHelper.getTopActivity());
        } else {
            hide(ActivityHelper.getTopActivity());
        }
    }

    /**
     * Read only when requestLottery builds a new request, so a request already running keeps its
     * old id.
     */
    @Override
    public void setLotteryId(int lotteryId) {
        this.lotteryId = lotteryId;
    }

    abstract int getWindowType();

    abstract void attachToWindow(Activity activity);

    @Override
    public void show(final Activity activity) {
        if (!isVisible()) {
            return;
        }
        // The container keeps the context of the activity it was first built with, even when it is
        // later shown for another activity.
        if (container == null) {
            createContainer(activity);
        }
        // With the default empty URL, no click handler is set and no image loads, so the container
        // is never attached.
        String imgUrl = ConfigManager.getString2("promotion_floating_img", "");
        if (!TextUtils.isEmpty(imgUrl)) {
            // Each call replaces the previous listener, so repeated show calls do not stack
            // handlers.
            container.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageInfo currentPage = PageTracker.getInstance().getCurrentPage();
                    if (currentPage != null) {
                        AnalyseManager.getInstance().onEventWithPage(
                                currentPage, "福袋点击", null);
                    }
                    requestLottery();
                }
            });
            // The image view is attached only after the load, so the load takes the window's size
            // instead of waiting for a layout that never comes.
            ImageLoader.with(activity.getApplication()).load(imgUrl).asBitmap()
                    .size(ScreenUtils.dpToPx(80), ScreenUtils.dpToPx(80)).listener(new ImageLoadListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onLoadSuccessed(Bitmap bitmap, Object object) {
                    // Attaches only while the container has no parent, so a container already in a
                    // window is not added again.
                    if (container.getParent() == null) {
                        attachToWindow(activity);
                    }
                }
            }).into((ImageView) container.getChildAt(0));
        }
    }

    /**
     * show relies on this layout: it casts child 0 to ImageView, so the image view must stay the
     * first child.
     */
    protected void createContainer(Activity activity) {
        container = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        android.widget.FrameLayout.LayoutParams lp =
                new android.widget.FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        lp.gravity = Gravity.CENTER;
        container.addView(imageView, lp);
    }

    /**
     * Gives an 80 dp square window at the bottom right. With bottom gravity, y is measured up from
     * the bottom edge, so 173 dp lifts the window above it. Not focusable keeps key input with the
     * activity below, and not touch modal lets touches outside the window reach the windows behind
     * it.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ScreenUtils.dpToPx(80);
        params.height = ScreenUtils.dpToPx(80);
        params.type = getWindowType();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.x = 0;
        params.y = ScreenUtils.dpToPx(173);
        return params;
    }

    protected void requestLottery() {
        // A new request starts only when none exists or the previous one has finished; taps during
        // a running request are ignored.
        if (lotteryRequest == null || lotteryRequest.isFinished()) {
            lotteryRequest = new LotteryRequest(lotteryId);
            lotteryRequest.setCallback(new ResultCallback<LotteryResult>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(LotteryResult result) {
                    // Any successful response hides the floating view first, whether the result
                    // itself succeeds or fails.
                    setVisible(false);
                    if (result.isSuccess()) {
                        Activity activity = ActivityHelper.getTopActivity();
                        // The dialog needs a live activity whose window has a token; otherwise the
                        // result is dropped without any message.
                        if (AndroidUtils.isActivityDestroyed(activity)
                                || activity.getWindow().getDecorView().getWindowToken() == null) {
                            return;
                        }
                        showLotteryDialog(activity, result);
                    } else {
                        // A failed result shows only its message, as a short toast.
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                // Errors are ignored, and the view stays visible.
                @Override
                public void onError(Exception e) {
                }
            }).enqueue();
        }
    }

    /**
     * Only a FragmentActivity gets the dialog; for any other activity nothing is shown. The
     * positive button opens targetUrl through UrlRouter when it is non-empty, and tapping outside
     * does not close the dialog.
     */
    private void showLotteryDialog(final Activity activity, final LotteryResult result) {
        if (activity instanceof FragmentActivity) {
            new YBDialog.Builder(activity)
                    .setTitle(result.imgUrl)
                    .setMessage(result.mMessage)
                    .setPositiveText(result.positiveButtonText)
                    .setPositiveListener(new YBDialog.ActionListener() {
                        @Override
                        public void onAction(YBDialog dialog, YBDialogAction action) {
                            if (!TextUtils.isEmpty(result.targetUrl)) {
                                UrlRouter.openUrl(result.targetUrl, activity);
                            }
                        }
                    })
                    .setNegativeText(result.negativeButtonText)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

}
