/*
 * Extends the SDK's multi-image edit fragment so the image being edited can be deleted. Three
 * structures are kept in step: the draft image list, the view pager adapter and the thumbnail
 * strip in the images wrap. Each thumbnail is a FrameLayout with the image button at child 0 and a
 * selection border at child 1, and each button's tag is its list index, so adding or deleting
 * images re-tags them. Most handlers report an analytics event through trackAction and then call
 * the superclass. Leaving through the cancel button, or back in multi-edit mode, goes through a
 * confirmation dialog that posts ImageEditCancelEvent before navigating away.
 */
package com.valsaro.android.filter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.common.analyse.AnalyseManager;
import com.valsaro.android.utils.ToastUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.lasque.tusdk.modules.components.edit.TuEditMultiplePlaygroundFragmentBase;

/**
 * 支持删除图片的照片编辑类
 */
public class TuImageEditFragment extends TuEditMultipleFragment {
    /**
     * When this is non-null and PatchProxy.isSupport accepts a call, each method passes its
     * arguments to PatchProxy and returns the dispatched result instead of running its own body;
     * while it stays null every method takes its normal path.
     */
    public static ChangeQuickRedirect redirectPatch;
    /**
     * Found by the id "lsq_delete" in loadView; it is clickable only in multi-edit mode and hidden
     * otherwise.
     */
    private View deleteView;

    /**
     * Returns false and changes nothing when there is no valid current image; otherwise removes
     * the current draft and its thumbnail and returns true, even when that empties the list and
     * closes the editor.
     */
    public boolean deleteCurrentDraftImage() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2020)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, redirectPatch, false, 2020)).booleanValue();
        }
        int deleteIndex = getProcessingDraftIndex();
        // A negative index, a null list or an index past the end means nothing is selected that
        // can be removed.
        if (deleteIndex < 0 || getDraftImageList() == null || deleteIndex >= getDraftImageList().size()) {
            return false;
        }
        // The list shrinks before the adapter is notified so the pager reads the new count.
        getDraftImageList().remove(deleteIndex);
        PagerAdapter adapter = getViewPager().getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the thumbnail at the same index relies on child i of the strip matching draft
        // i.
        getImagesWrap().removeViewAt(deleteIndex);
        // Deleting the only remaining image leaves the editor the same way a confirmed discard
        // does, without asking.
        if (getDraftImageList().size() == 0) {
            EventBus.getDefault().post(new ImageEditCancelEvent());
            navigatorBarCancelAction(null);
        } else {
            // Clamps to the new last image when the last one was deleted: removing index 2 of 3
            // leaves size 2, so the index becomes 1; removing index 0 of 3 keeps 0, which now
            // holds the former second image.
            if (deleteIndex >= getDraftImageList().size()) {
                deleteIndex--;
            }
            if (deleteIndex < getDraftImageList().size()) {
                setProcessingDraftImageIndex(deleteIndex);
                setProcessingDraftImageWrap((TuDraftImageWrap) getDraftImageList().get(deleteIndex));
                // Every button is re-tagged with its new position, and the border is shown on the
                // new current thumbnail because the removed one carried the visible border.
                for (int i = 0; i < getImagesWrap().getChildCount(); i++) {
                    ((FrameLayout) getImagesWrap().getChildAt(i)).getChildAt(0).setTag(Integer.valueOf(i));
                }
                ((FrameLayout) getImagesWrap().getChildAt(deleteIndex)).getChildAt(1).setVisibility(View.VISIBLE);
                // The pager scrolls smoothly to the new current page before the step states are
                // refreshed for that draft.
                getViewPager().setCurrentItem(deleteIndex, true);
                refreshStepStates();
            }
        }
        return true;
    }

    /**
     * Selects the draft at draftIndex. Nothing happens when it is already current or the list is
     * empty. Every border is hidden and only the chosen one is shown. The chosen button loses its
     * click listener, so tapping it again does nothing, while the rest get
     * mDraftImageClickListener.
     */
    @Override
    public void changeDraftImageByIndex(int draftIndex, boolean isSetCurrentItem) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{new Integer(draftIndex), new Boolean(isSetCurrentItem)}, this, redirectPatch, false, 2021)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(draftIndex), new Boolean(isSetCurrentItem)}, this, redirectPatch, false, 2021);
            return;
        }
        if (draftIndex == getProcessingDraftIndex()) {
            return;
        }
        if (getDraftImageList() == null || getDraftImageList().size() == 0) {
            return;
        }
        // The loop is bounded by the draft list, so the strip must hold at least that many
        // FrameLayout children built by buildDraftImageLayout.
        for (int i = 0; i < getDraftImageList().size(); i++) {
            int rangeView = i;
            FrameLayout frameLayout = (FrameLayout) getImagesWrap().getChildAt(rangeView);
            TuSdkImageButton imageButton = (TuSdkImageButton) frameLayout.getChildAt(0);
            View targetView = frameLayout.getChildAt(1);
            targetView.setVisibility(View.INVISIBLE);
            imageButton.setOnClickListener(i == draftIndex ? null : mDraftImageClickListener);
            if (rangeView == draftIndex) {
                targetView.setVisibility(View.VISIBLE);
                ((HorizontalScrollView) getImagesWrap().getParent()).smoothScrollTo(frameLayout.getLeft(), 0);
            }
        }
        // An index at or past the end updates only the thumbnails, leaving the processing draft
        // unchanged.
        if (draftIndex < getDraftImageList().size()) {
            setProcessingDraftImageIndex(draftIndex);
            setProcessingDraftImageWrap((TuDraftImageWrap) getDraftImageList().get(draftIndex));
            refreshStepStates();
            // The pager is moved, smoothly, only when the caller asks for it.
            if (isSetCurrentItem) {
                getViewPager().setCurrentItem(draftIndex, true);
            }
        }
    }

    /**
     * The button fills its frame (-1 is MATCH_PARENT), and its bitmap is a 40dp square thumbnail
     * center-cropped into it. The button starts with mDraftImageClickListener attached.
     */
    @Override
    protected TuSdkImageButton buildDraftImageView(TuDraftImageWrap draftImage) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{draftImage}, this, redirectPatch, false, 2022)) {
            return (TuSdkImageButton) PatchProxy.accessDispatch(new Object[]{draftImage}, this, redirectPatch, false, 2022);
        }
        TuSdkImageButton imageView = new TuSdkImageButton(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(mDraftImageClickListener);

        // Converted to pixels for the screen density, for example 80 px at a density of 2.
        int tuImageSize = TuSdkContext.dip2px(40.0f);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView.setImageBitmap(draftImage.getThumbImage(tuImageSize, tuImageSize));
        return imageView;
    }

    /**
     * Builds one thumbnail cell. The LinearLayout params give a fixed 40dp square with spacing
     * margins, and the children are added in an order the other methods index by: the button
     * first, then a full-size border view laid over it.
     */
    public FrameLayout buildDraftImageLayout(TuDraftImageWrap draftImage) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{draftImage}, this, redirectPatch, false, 2023)) {
            return (FrameLayout) PatchProxy.accessDispatch(new Object[]{draftImage}, this, redirectPatch, false, 2023);
        }
        TuSdkImageButton imageView = buildDraftImageView(draftImage);
        int tuImageSize = TuSdkContext.dip2px(40.0f);
        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tuImageSize, tuImageSize);
        params.leftMargin = TuSdkContext.dip2px(16.0f);
        params.topMargin = TuSdkContext.dip2px(4.5f);
        params.bottomMargin = TuSdkContext.dip2px(4.0f);
        frameLayout.setLayoutParams(params);
        frameLayout.addView(imageView);
        // The border starts visible; only changeDraftImageByIndex and deleteCurrentDraftImage hide
        // or show it afterwards.
        View selectedLayer = new View(getContext());
        selectedLayer.setBackgroundResource(R.drawable.tu_image_border);
        frameLayout.addView(selectedLayer, new FrameLayout.LayoutParams(-1, -1));
        return frameLayout;
    }

    /**
     * Appends thumbnails after the existing ones with matching tags, then grows the list and
     * notifies the adapter; the current selection is left as it was.
     */
    @Override
    public void appendDraftImages(List<TuDraftImageWrap> draftImages) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{draftImages}, this, redirectPatch, false, 2024)) {
            PatchProxy.accessDispatchVoid(new Object[]{draftImages}, this, redirectPatch, false, 2024);
            return;
        }
        int i;
        // Read before addAll so positions continue from the old size: with 3 drafts, appending 2
        // gives tags and strip positions 3 and 4.
        int sizeBase = getDraftImageList().size();
        for (i = 0; i < draftImages.size(); i++) {
            FrameLayout frameLayout = buildDraftImageLayout(draftImages.get(i));
            ((TuSdkImageButton) frameLayout.getChildAt(0)).setTag(Integer.valueOf(sizeBase + i));
            getImagesWrap().addView(frameLayout, sizeBase + i);
        }
        getDraftImageList().addAll(draftImages);
        getViewPager().getAdapter().notifyDataSetChanged();
    }

    /**
     * Adds one thumbnail per draft, tagged with its position; a null list adds nothing.
     */
    @Override
    protected void buildDraftImageButtons() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2025)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 2025);
            return;
        }
        int i;
        if (getDraftImageList() != null) {
            for (i = 0; i < getDraftImageList().size(); i++) {
                FrameLayout frameLayout = buildDraftImageLayout((TuDraftImageWrap) getDraftImageList().get(i));
                ((TuSdkImageButton) frameLayout.getChildAt(0)).setTag(Integer.valueOf(i));
                getImagesWrap().addView(frameLayout);
            }
        }
    }

    @Override
    public TuSdkTextButton getDoneButton() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2026)) {
            return (TuSdkTextButton) PatchProxy.accessDispatch(new Object[0], this, redirectPatch, false, 2026);
        }
        // The superclass button is recoloured on every call and the same instance is returned.
        TuSdkTextButton doneButton = super.getDoneButton();
        doneButton.setTextColor(getResources().getColor(R.color.color_ff4965));
        return doneButton;
    }

    @Override
    protected void loadView(ViewGroup view) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{view}, this, redirectPatch, false, 2027)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, redirectPatch, false, 2027);
            return;
        }
        // The superclass builds the layout first, so getViewById and getImagesWrap can find their
        // views.
        super.loadView(view);
        wantFullScreen(false);
        this.deleteView = getViewById("lsq_delete");

        if (isMultiEditMode()) {
            this.deleteView.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect redirectPatch;

                @Override
                public void onClick(View v) {
                    if (redirectPatch != null && PatchProxy.isSupport(new Object[]{v}, this, redirectPatch, false, 2017)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirectPatch, false, 2017);
                        return;
                    }
                    // The event is tracked before the delete is attempted; the toast appears only
                    // when something was removed.
                    TuImageEditFragment.this.trackAction("照片编辑-删除");
                    if (TuImageEditFragment.this.deleteCurrentDraftImage()) {
                        ToastUtil.show("删除成功");
                    }
                }
            });
        } else {
            // In single-image mode the delete button and the thumbnail strip are made INVISIBLE,
            // so their space is still reserved.
            this.deleteView.setVisibility(View.INVISIBLE);
        }
        View imagesContainer = super.getImagesWrap();
        if (imagesContainer != null && !isMultiEditMode()) {
            imagesContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void handleStepPrevButton(ImageView btn, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener l) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{btn, l}, this, redirectPatch, false, 2028)) {
            PatchProxy.accessDispatchVoid(new Object[]{btn, l}, this, redirectPatch, false, 2028);
            return;
        }
        // Like handleStepNextButton and handleCompleteButton, this only adds an analytics event
        // before delegating unchanged.
        trackAction("照片编辑-撤销");
        super.handleStepPrevButton(btn, l);
    }

    @Override
    protected void handleStepNextButton(ImageView btn, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener l) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{btn, l}, this, redirectPatch, false, 2029)) {
            PatchProxy.accessDispatchVoid(new Object[]{btn, l}, this, redirectPatch, false, 2029);
            return;
        }
        trackAction("照片编辑-重做");
        super.handleStepNextButton(btn, l);
    }

    @Override
    protected void handleAction(TuEditActionType actionType) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{actionType}, this, redirectPatch, false, 2030)) {
            PatchProxy.accessDispatchVoid(new Object[]{actionType}, this, redirectPatch, false, 2030);
            return;
        }
        // Only these four action types are tracked; any other type falls through without an event,
        // and every type still reaches the superclass.
        switch (actionType) {
            case TypeSticker:
                trackAction("照片编辑-贴纸");
                break;
            case TypeFilter:
                trackAction("照片编辑-滤镜");
                break;
            case TypeSkin:
                trackAction("照片编辑-美颜");
                break;
            case TypeEdit:
                trackAction("照片编辑-裁剪");
                break;
        }
        super.handleAction(actionType);
    }

    @Override
    protected void handleCompleteButton() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2031)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 2031);
            return;
        }
        trackAction("照片编辑-下一步");
        super.handleCompleteButton();
    }

    /**
     * Sends the event with the parameters from getAnalyseMap, and skips it when AnalyseManager has
     * no instance.
     */
    private void trackAction(String event) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{event}, this, redirectPatch, false, 2032)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, redirectPatch, false, 2032);
            return;
        }
        if (AnalyseManager.getInstance() != null) {
            AnalyseManager.getInstance().trackEvent(event, getAnalyseMap());
        }
    }

    @Override
    public TuSdkImageButton getCancelButton() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2033)) {
            return (TuSdkImageButton) PatchProxy.accessDispatch(new Object[0], this, redirectPatch, false, 2033);
        }
        // Each call replaces the superclass's click listener, so a cancel tap always goes through
        // the discard dialog.
        TuSdkImageButton cancelButton = super.getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect redirectPatch;

                @Override
                public void onClick(View v) {
                    if (redirectPatch != null && PatchProxy.isSupport(new Object[]{v}, this, redirectPatch, false, 2018)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, redirectPatch, false, 2018);
                        return;
                    }
                    TuImageEditFragment.this.trackAction("照片编辑-后退");
                    TuImageEditFragment.this.showDiscardDialog();
                }
            });
        }
        return cancelButton;
    }

    @Override
    public boolean onBackPressed() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2034)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, redirectPatch, false, 2034)).booleanValue();
        }
        // In multi-edit mode back opens the dialog and returns false; otherwise it returns true
        // without doing anything else.
        if (isMultiEditMode()) {
            showDiscardDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2035)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 2035);
            return;
        }
        // The superclass tears the view down first, then the hub is dismissed immediately.
        super.onDestroyView();
        hubDismissRightNow();
    }

    /**
     * Asks before leaving. The positive button posts ImageEditCancelEvent and then calls
     * navigatorBarCancelAction(null), the same pair used when the last image is deleted. The
     * negative button does nothing, so the dialog just closes.
     */
    private void showDiscardDialog() {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 2036)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, redirectPatch, false, 2036);
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .content("确定放弃当前编辑的照片")
                .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            public static ChangeQuickRedirect redirectPatch;

            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                if (redirectPatch != null && PatchProxy.isSupport(new Object[]{materialDialog, dialogAction}, this, redirectPatch, false, 2019)) {
                    PatchProxy.accessDispatchVoid(new Object[]{materialDialog, dialogAction}, this, redirectPatch, false, 2019);
                    return;
                }
                EventBus.getDefault().post(new ImageEditCancelEvent());
                TuImageEditFragment.this.navigatorBarCancelAction(null);
            }
        }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            }
        }).build().show();
    }
}
