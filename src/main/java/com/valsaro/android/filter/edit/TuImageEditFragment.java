/*
 * Extends the SDK's multi-image edit screen with a thumbnail strip, per-image deletion, analytics
 * events and a sticker flow that runs through two app activities. Each draft image is shown as a
 * FrameLayout in the images wrap, with the thumbnail button at child 0 and a border overlay at
 * child 1; removeCurrentDraft, changeDraftImageByIndex and the build methods all index into that
 * layout. The draft list, the pager adapter and the strip are kept in step, so their children stay
 * aligned by index. Crop, filter and beauty actions go to a lazily created component that has this
 * fragment placed in it. Stickers are picked, then placed on the latest step file, and the result
 * is appended to the history.
 */
package com.valsaro.android.filter.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.activity.StickerEditActivity;
import com.valsaro.android.filter.sticker.activity.StickerHomeActivity;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleFragment;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.lasque.tusdk.modules.components.edit.TuEditMultiplePlaygroundFragmentBase;

/**
 * Acts as the sticker fragment delegate only through the two no-op callbacks at the end; the
 * sticker work itself goes through startActivityForResult.
 */
public class TuImageEditFragment extends TuEditMultipleFragment implements TuEditStickerFragment.TuEditStickerFragmentDelegate {
    public static final String TAG = "TuImageEditFragment";
    /**
     * Each method first asks PatchProxy.isSupport whether this redirect takes the call; if it
     * does, accessDispatch runs it and the body below is skipped, so the body only runs when no
     * redirect is installed.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created on first use by getEditMultipleComponent and reused afterwards; nothing else assigns
     * it.
     */
    private TuCustomEditMultipleComponent mEditMultipleComponent;
    /**
     * Bound in loadView to the view with id lsq_delete, which opens the delete confirmation.
     */
    private View mBtnDelete;
    /**
     * 是否使用了贴纸
     */
    public boolean mUseSticker = false;

    /**
     * Adds nothing to the superclass view creation beyond the redirect check.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return PatchProxy.isSupport(new Object[]{layoutInflater, viewGroup, bundle}, this, changeQuickRedirect, false, 87, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class) ? (View) PatchProxy.accessDispatch(new Object[]{layoutInflater, viewGroup, bundle}, this, changeQuickRedirect, false, 87, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class) : super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * Lazily builds the component behind the crop, filter and beauty buttons, so the first
     * handleAction call pays for its creation.
     */
    private TuEditMultipleComponent getEditMultipleComponent() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 88, new Class[0], TuEditMultipleComponent.class)) {
            return (TuEditMultipleComponent) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 88, new Class[0], TuEditMultipleComponent.class);
        }
        if (this.mEditMultipleComponent == null) {
            this.mEditMultipleComponent = new TuCustomEditMultipleComponent(getActivity());
            // Inject this fragment into the component's private superclass field
            try {
                // getSuperclass means the field is looked up one level above
                // TuCustomEditMultipleComponent, so the component class must extend the class that
                // declares this field directly.
                Field declaredField = this.mEditMultipleComponent.getClass().getSuperclass().getDeclaredField("mEditMultipleFragment");
                declaredField.setAccessible(true);
                declaredField.set(this.mEditMultipleComponent, this);
            } catch (Exception e) {
                // A failed lookup is only printed; the component is still cached and returned, and
                // later calls will not retry the assignment because the field is no longer null.
                e.printStackTrace();
            }
        }
        return this.mEditMultipleComponent;
    }

    /**
     * Returns false without changing anything when the processing index is negative, the list is
     * null, or the index is past the end; otherwise it returns true, including when the last image
     * is removed.
     */
    public boolean removeCurrentDraft() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 89, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 89, new Class[0], Boolean.TYPE)).booleanValue();
        }
        int processingDraftIndex = getProcessingDraftIndex();
        if (processingDraftIndex < 0 || getDraftImageList() == null || processingDraftIndex >= getDraftImageList().size()) {
            return false;
        }
        // The list entry is removed before the adapter is notified, so the pager sees the shorter
        // count; the strip view at the same index is removed right after, keeping list and strip
        // aligned.
        getDraftImageList().remove(processingDraftIndex);
        PagerAdapter adapter = getViewPager().getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getImagesWrap().removeViewAt(processingDraftIndex);
        // Removing the only image leaves nothing to edit, so the hosting activity is finished if
        // it is still alive and the cancel action runs.
        if (getDraftImageList().size() == 0) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
            navigatorBarCancelAction(null);
            return true;
        }
        // Picks the neighbour to select: with three images, removing index 2 leaves a size of 2,
        // so the index drops to 1; removing index 0 keeps index 0, which is now the former second
        // image.
        if (processingDraftIndex >= getDraftImageList().size()) {
            processingDraftIndex--;
        }
        if (processingDraftIndex < getDraftImageList().size()) {
            setProcessingDraftImageIndex(processingDraftIndex);
            setProcessingDraftImageWrap(getDraftImageList().get(processingDraftIndex));
            // The remaining thumbnails are retagged with their new indexes, and only the border of
            // the new selection is shown here.
            for (int i = 0; i < getImagesWrap().getChildCount(); i++) {
                ((FrameLayout) getImagesWrap().getChildAt(i)).getChildAt(0).setTag(Integer.valueOf(i));
            }
            FrameLayout frameLayout = (FrameLayout) getImagesWrap().getChildAt(processingDraftIndex);
            frameLayout.getChildAt(1).setVisibility(View.VISIBLE);
            // The pager is moved with smooth scrolling to the new selection, and refreshStepStates
            // then updates the undo and redo state for that draft.
            getViewPager().setCurrentItem(processingDraftIndex, true);
            refreshStepStates();
        }
        return true;
    }

    @Override
    public void changeDraftImageByIndex(int i, boolean z) {
        if (PatchProxy.isSupport(new Object[]{new Integer(i), new Byte(z ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 90, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(i), new Byte(z ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 90, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE);
        } else if (i != getProcessingDraftIndex() && getDraftImageList() != null && getDraftImageList().size() != 0) {
            // Assumes the strip has at least as many children as the list, each shaped as
            // buildDraftContainer makes it, with the button at 0 and the border at 1.
            for (int index = 0; index < getDraftImageList().size(); index++) {
                FrameLayout frameLayout = (FrameLayout) getImagesWrap().getChildAt(index);
                TuSdkImageButton tuSdkImageButton = (TuSdkImageButton) frameLayout.getChildAt(0);
                View childAt = frameLayout.getChildAt(1);
                // Every border is hidden first, so that after the loop only the chosen container
                // shows one.
                childAt.setVisibility(View.INVISIBLE);
                // The chosen thumbnail loses its click listener, so tapping the current image
                // again does nothing; every other thumbnail gets the shared draft listener back.
                tuSdkImageButton.setOnClickListener(index == i ? null : this.mDraftImageClickListener);
                if (index == i) {
                    childAt.setVisibility(View.VISIBLE);
                    ((HorizontalScrollView) getImagesWrap().getParent()).smoothScrollTo(frameLayout.getLeft(), 0);
                }
            }
            if (i < getDraftImageList().size()) {
                setProcessingDraftImageIndex(i);
                setProcessingDraftImageWrap(getDraftImageList().get(i));
                refreshStepStates();
                // When z is false the pager is left where it is; only the processing index, the
                // processing draft and the step states are updated.
                if (z) {
                    getViewPager().setCurrentItem(i, true);
                }
            }
        }
    }

    @Override
    public TuSdkImageButton buildDraftImageView(TuDraftImageWrap tuDraftImageWrap) {
        if (PatchProxy.isSupport(new Object[]{tuDraftImageWrap}, this, changeQuickRedirect, false, 91, new Class[]{TuDraftImageWrap.class}, TuSdkImageButton.class)) {
            return (TuSdkImageButton) PatchProxy.accessDispatch(new Object[]{tuDraftImageWrap}, this, changeQuickRedirect, false, 91, new Class[]{TuDraftImageWrap.class}, TuSdkImageButton.class);
        }
        TuSdkImageButton tuSdkImageButton = new TuSdkImageButton(getContext());
        tuSdkImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tuSdkImageButton.setOnClickListener(this.mDraftImageClickListener);
        int dip2px = TuSdkContext.dip2px(40.0f);
        tuSdkImageButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tuSdkImageButton.setImageBitmap(tuDraftImageWrap.getThumbImage(dip2px, dip2px));
        return tuSdkImageButton;
    }

    /**
     * Wraps a thumbnail in a 40 dp square frame with a 16 dp left margin and 4.5 dp and 4 dp top
     * and bottom margins; the margins use LinearLayout params, so the images wrap is expected to
     * be a LinearLayout.
     */
    public FrameLayout buildDraftContainer(TuDraftImageWrap tuDraftImageWrap) {
        if (PatchProxy.isSupport(new Object[]{tuDraftImageWrap}, this, changeQuickRedirect, false, 92, new Class[]{TuDraftImageWrap.class}, FrameLayout.class)) {
            return (FrameLayout) PatchProxy.accessDispatch(new Object[]{tuDraftImageWrap}, this, changeQuickRedirect, false, 92, new Class[]{TuDraftImageWrap.class}, FrameLayout.class);
        }
        TuSdkImageButton buildDraftImageView = buildDraftImageView(tuDraftImageWrap);
        int dip2px = TuSdkContext.dip2px(40.0f);
        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px, dip2px);
        layoutParams.leftMargin = TuSdkContext.dip2px(16.0f);
        layoutParams.topMargin = TuSdkContext.dip2px(4.5f);
        layoutParams.bottomMargin = TuSdkContext.dip2px(4.0f);
        frameLayout.setLayoutParams(layoutParams);
        // The order of addView sets the child indexes the other methods rely on: the button is
        // added first as child 0, and the border is added second as child 1, drawn on top.
        frameLayout.addView(buildDraftImageView);
        // A new View is VISIBLE by default, so each new border shows until changeDraftImageByIndex
        // hides it.
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.tu_image_border);
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void appendDraftImages(List<TuDraftImageWrap> list) {
        if (PatchProxy.isSupport(new Object[]{list}, this, changeQuickRedirect, false, 93, new Class[]{List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{list}, this, changeQuickRedirect, false, 93, new Class[]{List.class}, Void.TYPE);
            return;
        }
        // The size is read before addAll, so the offset used for tags and insert positions is the
        // old count.
        int size = getDraftImageList().size();
        for (int i = 0; i < list.size(); i++) {
            FrameLayout buildDraftContainer = buildDraftContainer(list.get(i));
            ((TuSdkImageButton) buildDraftContainer.getChildAt(0)).setTag(Integer.valueOf(size + i));
            getImagesWrap().addView(buildDraftContainer, size + i);
        }
        getDraftImageList().addAll(list);
        // The adapter is notified only after the list has grown, so the pager picks up the new
        // pages.
        getViewPager().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void buildDraftImageButtons() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 94, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 94, new Class[0], Void.TYPE);
        } else if (getDraftImageList() != null) {
            for (int i = 0; i < getDraftImageList().size(); i++) {
                FrameLayout buildDraftContainer = buildDraftContainer(getDraftImageList().get(i));
                ((TuSdkImageButton) buildDraftContainer.getChildAt(0)).setTag(Integer.valueOf(i));
                getImagesWrap().addView(buildDraftContainer);
            }
        }
    }

    @Override
    public TuSdkTextButton getDoneButton() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 95, new Class[0], TuSdkTextButton.class)) {
            return (TuSdkTextButton) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 95, new Class[0], TuSdkTextButton.class);
        }
        TuSdkTextButton doneButton = super.getDoneButton();
        doneButton.setTextColor(getResources().getColor(R.color.color_ff4965));
        return doneButton;
    }

    @Override
    public void loadView(ViewGroup viewGroup) {
        if (PatchProxy.isSupport(new Object[]{viewGroup}, this, changeQuickRedirect, false, 96, new Class[]{ViewGroup.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{viewGroup}, this, changeQuickRedirect, false, 96, new Class[]{ViewGroup.class}, Void.TYPE);
            return;
        }
        super.loadView(viewGroup);
        wantFullScreen(false);
        this.mBtnDelete = getViewById("lsq_delete");
        this.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 84, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 84, new Class[]{View.class}, Void.TYPE);
                } else {
                    // Deletion happens only through the positive button; the negative button has
                    // no callback attached.
                    new MaterialDialog.Builder(TuImageEditFragment.this.getActivity()).content((CharSequence) "确认删除图片？").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            if (PatchProxy.isSupport(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 83, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                                PatchProxy.accessDispatch(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 83, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                                return;
                            }
                            // The event is logged before the removal is tried, so it is recorded
                            // even when removeCurrentDraft returns false and no toast is shown.
                            TuImageEditFragment.this.analyse("照片编辑-删除");
                            if (TuImageEditFragment.this.removeCurrentDraft()) {
                                ToastUtils.show("删除成功");
                            }
                        }
                    }).negativeText("取消").build().show();
                }
            }
        });
    }

    @Override
    public void handleStepPrevButton(ImageView imageView, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener draftImageLoadListener) {
        if (PatchProxy.isSupport(new Object[]{imageView, draftImageLoadListener}, this, changeQuickRedirect, false, 97, new Class[]{ImageView.class, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{imageView, draftImageLoadListener}, this, changeQuickRedirect, false, 97, new Class[]{ImageView.class, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener.class}, Void.TYPE);
            return;
        }
        analyse("照片编辑-撤销");
        super.handleStepPrevButton(imageView, draftImageLoadListener);
    }

    @Override
    public void handleStepNextButton(ImageView imageView, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener draftImageLoadListener) {
        if (PatchProxy.isSupport(new Object[]{imageView, draftImageLoadListener}, this, changeQuickRedirect, false, 98, new Class[]{ImageView.class, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{imageView, draftImageLoadListener}, this, changeQuickRedirect, false, 98, new Class[]{ImageView.class, TuEditMultiplePlaygroundFragmentBase.DraftImageLoadListener.class}, Void.TYPE);
            return;
        }
        analyse("照片编辑-重做");
        super.handleStepNextButton(imageView, draftImageLoadListener);
    }

    @Override
    public void handleAction(TuEditActionType tuEditActionType) {
        if (PatchProxy.isSupport(new Object[]{tuEditActionType}, this, changeQuickRedirect, false, 99, new Class[]{TuEditActionType.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tuEditActionType}, this, changeQuickRedirect, false, 99, new Class[]{TuEditActionType.class}, Void.TYPE);
            return;
        }
        switch (tuEditActionType) {
            case TypeEdit:
                analyse("照片编辑-裁剪");
                getEditMultipleComponent().handleEditButton(this);
                break;
            case TypeFilter:
                analyse("照片编辑-滤镜");
                getEditMultipleComponent().handleFilterButton(this);
                break;
            case TypeSkin:
                analyse("照片编辑-美颜");
                getEditMultipleComponent().handleSkinButton(this);
                break;
            case TypeSticker:
                analyse("照片编辑-贴纸");
                Intent intent = new Intent(getActivity(), StickerHomeActivity.class);
                intent.putExtra("from_source", 0);
                startActivityForResult(intent, 1001);
                break;

        }
        // super.handleAction runs for every action type after the switch, including the four
        // handled above; any other type only reaches this call.
        super.handleAction(tuEditActionType);
    }

    @Override
    public void handleCompleteButton() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 100, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 100, new Class[0], Void.TYPE);
            return;
        }
        analyse("照片编辑-下一步");
        super.handleCompleteButton();
    }

    /**
     * Sends one named event with the superclass analytics map; nothing is sent when AnalyseManager
     * has no instance.
     */
    private void analyse(String str) {
        if (PatchProxy.isSupport(new Object[]{str}, this, changeQuickRedirect, false, 101, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{str}, this, changeQuickRedirect, false, 101, new Class[]{String.class}, Void.TYPE);
        } else if (AnalyseManager.getInstance() != null) {
            AnalyseManager.getInstance().onEvent(str, getAnalyseMap());
        }
    }

    @Override
    public TuSdkImageButton getCancelButton() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 102, new Class[0], TuSdkImageButton.class)) {
            return (TuSdkImageButton) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 102, new Class[0], TuSdkImageButton.class);
        }
        TuSdkImageButton cancelButton = super.getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 85, new Class[]{View.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 85, new Class[]{View.class}, Void.TYPE);
                        return;
                    }
                    TuImageEditFragment.this.analyse("照片编辑-后退");
                    TuImageEditFragment.this.showConfirmCloseDialog();
                }
            });
        }
        return cancelButton;
    }

    @Override
    public boolean onBackPressed() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 103, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 103, new Class[0], Boolean.TYPE)).booleanValue();
        }
        showConfirmCloseDialog();
        return true;
    }

    @Override
    public void onDestroyView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 104, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 104, new Class[0], Void.TYPE);
            return;
        }
        // The hub is dismissed right after the view is torn down, so a loading hub does not
        // outlive the view.
        super.onDestroyView();
        hubDismissRightNow();
    }

    /**
     * On confirm, the SDK cancel action runs first and the activity is then finished if it is not
     * already finishing; cancel only dismisses the dialog through a callback that does nothing.
     */
    private void showConfirmCloseDialog() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 105, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 105, new Class[0], Void.TYPE);
        } else {
            new MaterialDialog.Builder(getActivity()).content((CharSequence) "确定放弃当前编辑的照片").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    if (PatchProxy.isSupport(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 86, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 86, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                        return;
                    }
                    TuImageEditFragment.this.navigatorBarCancelAction(null);
                    if (TuImageEditFragment.this.getActivity() != null && !TuImageEditFragment.this.getActivity().isFinishing()) {
                        TuImageEditFragment.this.getActivity().finish();
                    }
                }
            }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                }
            }).build().show();
        }
    }

    @Override
    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (PatchProxy.isSupport(new Object[]{new Integer(i), new Integer(i2), intent}, this, changeQuickRedirect, false, 106, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(i), new Integer(i2), intent}, this, changeQuickRedirect, false, 106, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        super.onActivityResult(i, i2, intent);
        if (i2 == Activity.RESULT_OK) {
            if (i == 1001 && intent != null) {
                // Step one of the sticker flow: the picked sticker and its group come back from
                // StickerHomeActivity under request code 1001.
                Sticker sticker = (Sticker) intent.getParcelableExtra("sticker");
                ArrayList<Sticker> stickerGroup = intent.getParcelableArrayListExtra("sticker_group");
                File lastSteps = getLastSteps();
                // The sticker is placed on the latest history step file; if no such file exists,
                // the picked sticker is dropped with no message.
                if (lastSteps != null && lastSteps.exists()) {
                    showEditStickerComponent(lastSteps.getAbsolutePath(), sticker, stickerGroup);
                }
            } else if (i == StickerEditActivity.REQUEST_CODE_EDIT_STICKER && intent != null) {
                // Step two: StickerEditActivity returns a list of output paths, and only the first
                // is used; a null or empty list leaves the history and mUseSticker unchanged.
                ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (!CollectionUtils.isEmpty(stringArrayListExtra)) {
                    File file = new File(stringArrayListExtra.get(0));
                    // Appending the file adds it as a new history step, and mUseSticker is set to
                    // true; this class never sets it back to false.
                    appendHistory(file);
                    mUseSticker = true;
                }
            }
        }
    }

    /**
     * Starts StickerEditActivity on the given step file with the chosen sticker and group; its
     * result returns under REQUEST_CODE_EDIT_STICKER and is handled by the second branch of
     * onActivityResult.
     */
    private void showEditStickerComponent(String str, Sticker sticker, ArrayList<Sticker> arrayList) {
        if (PatchProxy.isSupport(new Object[]{str, sticker, arrayList}, this, changeQuickRedirect, false, 107, new Class[]{String.class, Sticker.class, ArrayList.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{str, sticker, arrayList}, this, changeQuickRedirect, false, 107, new Class[]{String.class, Sticker.class, ArrayList.class}, Void.TYPE);
            return;
        }
        Intent intent = new Intent(getActivity(), StickerEditActivity.class);
        intent.putExtra("com.valsaro.android.InputPath", str);
        intent.putExtra("sticker", sticker);
        intent.putExtra("sticker_group", arrayList);
        startActivityForResult(intent, StickerEditActivity.REQUEST_CODE_EDIT_STICKER);
    }

    @Override
    public boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment tuEditStickerFragment, TuSdkResult tuSdkResult) {
        return false;
    }

    @Override
    public void onTuEditStickerFragmentEdited(TuEditStickerFragment tuEditStickerFragment, TuSdkResult tuSdkResult) {
    }
}
