/* Stand-in for the TuSDK image SDK (not served). Replaces TuMutibleEditAdjustFragmentBase, the base of the
 * "adjust" screen (brightness, contrast, ... of a picture): a tool button per adjustment, the picture, a slider
 * panel. The adjustments are filters of TuSDK's native engine, which isn't here: the picture is shown as it is and
 * done tells the user the engine is missing. */
package org.lasque.tusdk.modules.components.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.seles.tusdk.FilterImageViewInterface;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;

public abstract class TuMutibleEditAdjustFragmentBase extends TuFilterResultFragment
        implements ParameterConfigViewInterface.ParameterConfigViewDelegate {

    private static final String[] ADJUSTMENTS = {"brightness", "contrast", "saturation", "exposure", "temperature"};

    private ImageView imageView;

    protected View.OnClickListener mButtonClickListener = new TuSdkViewHelper.OnSafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            dispatcherViewClick(view);
        }
    };

    public abstract RelativeLayout getImageWrapView();

    public abstract TuSdkImageButton getCancelButton();

    public abstract TuSdkImageButton getCompleteButton();

    public abstract <T extends View & ParameterConfigViewInterface> T getConfigView();

    public abstract View buildActionButton(String tag, int mode);

    public abstract void setConfigViewShowState(boolean show);

    /** The picture, in the image area. */
    public ImageView getImageView() {
        if (imageView == null) {
            imageView = new PlainImageView(getActivity());
            getImageWrapView().addView(imageView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return imageView;
    }

    @Override
    public void asyncLoadImageCompleted(Bitmap bitmap) {
        getImageView().setImageBitmap(bitmap);
    }

    public void buildActionButtons() {
        for (int i = 0; i < ADJUSTMENTS.length; i++) {
            buildActionButton(ADJUSTMENTS[i], i);
        }
    }

    /** The adjustment mode picked: its slider panel shows. */
    public void handleAction(Integer mode) {
        setConfigViewShowState(true);
    }

    public void dispatcherViewClick(View view) {
        if (equalViewIds(view, getCancelButton())) {
            handleBackButton();
        } else if (equalViewIds(view, getCompleteButton())) {
            TuSdkViewHelper.toast(getActivity(), "图片编辑引擎不可用");
        }
    }

    /** The picture without a live filter. */
    private static class PlainImageView extends AppCompatImageView implements FilterImageViewInterface {
        PlainImageView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
        }

        @Override
        public void setImageBackgroundColor(int color) {
            setBackgroundColor(color);
        }
    }
}
