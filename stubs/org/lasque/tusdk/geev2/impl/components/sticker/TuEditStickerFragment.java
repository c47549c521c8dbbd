/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditStickerFragment, TuSDK's sticker editor: it loads
 * the picture of its temp file, shows it under the sticker layer, takes stickers (appendStickerItem) and, on done,
 * draws them onto the picture, saves it as the option says and hands the result to its delegate. TuSDK's own
 * sticker packages and store (setChooseStickerData, the list and online buttons) come from TuSDK's service and
 * engine, which aren't here. */
package org.lasque.tusdk.geev2.impl.components.sticker;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.view.widget.TuMaskRegionView;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.geev2.impl.components.widget.sticker.StickerBarView;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.impl.components.widget.sticker.StickerView;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;
import org.lasque.tusdk.modules.view.widget.sticker.StickerCategory;
import org.lasque.tusdk.modules.view.widget.sticker.StickerData;

import java.io.IOException;
import java.util.List;

public class TuEditStickerFragment extends TuImageResultFragment
        implements TuStickerOnlineFragment.TuStickerOnlineFragmentDelegate, StickerBarView.StickerBarViewDelegate {

    public interface TuEditStickerFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result);

        boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result);
    }

    private TuEditStickerFragmentDelegate delegate;
    private int gridWidth;
    private int gridHeight;
    private int gridPadding;
    private int gridLayoutId;
    private List<StickerCategory> categories;
    private StickerView.StickerViewDelegate stickerViewDelegate;
    private StickerData chooseStickerData;
    private Bitmap image;

    public static int getLayoutId() {
        return TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_edit_sticker_fragment");
    }

    public TuEditStickerFragmentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TuEditStickerFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuEditStickerFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuEditStickerFragmentEditedAsync(this, result);
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }

    public int getGridPadding() {
        return gridPadding;
    }

    public void setGridPadding(int gridPadding) {
        this.gridPadding = gridPadding;
    }

    public int getGridLayoutId() {
        return gridLayoutId;
    }

    public void setGridLayoutId(int gridLayoutId) {
        this.gridLayoutId = gridLayoutId;
    }

    public List<StickerCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<StickerCategory> categories) {
        this.categories = categories;
    }

    public StickerView.StickerViewDelegate getStickerViewDelegate() {
        return stickerViewDelegate;
    }

    public void setStickerViewDelegate(StickerView.StickerViewDelegate stickerViewDelegate) {
        this.stickerViewDelegate = stickerViewDelegate;
    }

    /** A sticker of TuSDK's own packages to put on the picture (their pictures come from TuSDK's service). */
    public void setChooseStickerData(StickerData stickerData) {
        chooseStickerData = stickerData;
    }

    public ImageView getImageView() {
        return getViewById("lsq_imageView");
    }

    public StickerView getStickerView() {
        return getViewById("lsq_stickerView");
    }

    public TuMaskRegionView getCutRegionView() {
        return getViewById("lsq_cutRegionView");
    }

    public TuSdkImageButton getCancelButton() {
        return getViewById("lsq_cancelButton");
    }

    public TuSdkImageButton getCompleteButton() {
        return getViewById("lsq_completeButton");
    }

    public TextView getGroupNameTextView() {
        return getViewById("lsq_sticker_bar_group_name");
    }

    public void dispatcherViewClick(View view) {
        if (equalViewIds(view, getCancelButton())) {
            handleBackButton();
        } else if (equalViewIds(view, getCompleteButton())) {
            handleCompleteButton();
        }
    }

    @Override
    public void asyncLoadImageCompleted(Bitmap bitmap) {
        image = bitmap;
    }

    /** Shows the picture, and masks what lies outside it. */
    public void setImageRegionMask(Bitmap bitmap) {
        if (bitmap != null && getImageView() != null) {
            getImageView().setImageBitmap(bitmap);
        }
        if (bitmap != null && getCutRegionView() != null) {
            getCutRegionView().setRegionRatio(TuSdkSize.create(bitmap).getRatioFloat());
        }
    }

    public void appendStickerItem(Bitmap sticker) {
        if (getStickerView() != null) {
            getStickerView().appendSticker(sticker);
        }
    }

    /** TuSDK's list of its own sticker packages. */
    public void handleListButton() {
        presentModalNavigationActivity(new TuStickerChooseFragment(), true);
    }

    /** TuSDK's store of sticker packages. */
    public void handleOnlineButton() {
        TuStickerOnlineFragment fragment = new TuStickerOnlineFragment();
        fragment.setDelegate(this);
        presentModalNavigationActivity(fragment, true);
    }

    @Override
    public void onStickerBarViewChooseStickerItemSelected(StickerBarView sender) {
        handleListButton();
    }

    /** Draws the stickers onto the picture, saves it and hands it on. */
    @Override
    public void handleCompleteButton() {
        if (image == null) {
            return;
        }
        final Bitmap composed = getStickerView() == null ? image : getStickerView().composeOnto(image);
        processAndNotify(new ResultWork() {
            @Override
            public void run(TuSdkResult result) throws IOException {
                saveToResult(composed, result);
            }
        });
    }
}
