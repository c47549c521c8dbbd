/*
 * Runs a batch photo editor over a list of draft images held by the base class. It shows each
 * draft as a 30dp thumbnail in a horizontal strip and as a full page in a pager. Tapping a
 * thumbnail or swiping the pager goes through changeDraftImageByIndex, which keeps the strip
 * highlight, the base class's processing index and draft, the step buttons and the pager page in
 * step. Clicks on editing actions, the append button, cancel and done are passed to the base class
 * or to the delegate. The base class asks prepareSave and prepareSaveDraftImage whether to write
 * results. The strip's child order must match the draft list's indices, and the append button must
 * stay last.
 */
package org.lasque.tusdk.geev2.impl.components;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.secret.SdkValid;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.ContextUtils;
import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.core.view.TuSdkImageView;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.geev2.impl.components.widget.view.TuViewPager;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.lasque.tusdk.modules.components.edit.TuEditMultiplePlaygroundFragmentBase;

public class TuEditMultipleFragment extends TuEditMultiplePlaygroundFragmentBase

{
    /**
     * A value of zero or less means "not set"; getPageCellLayoutId then resolves the default pager
     * cell layout on demand.
     */
    private int cellLayoutId;
    /**
     * Read only by buildAppendDraftImageButton during viewDidLoad, so changing it after the view
     * has loaded neither adds nor removes the append button.
     */
    private boolean enableAppendImage = true;
    /**
     * Forces saving even when nothing was edited; both prepareSave and prepareSaveDraftImage
     * return true whenever this is set.
     */
    private boolean enableSaveWhenNoChange = true;

    /** 最大图片数量 */
    private int maxEditImageCount = 9;
    /**
     * 获取视图样式ID
     *
     * @return
     */
    public static int getLayoutId()
    {
        return TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_edit_multiple_fragment");
    }


    /**
     * 是否开启追加图片模式
     *
     * @return
     */
    public Boolean isEnableAppendImage()
    {
        return enableAppendImage;
    }

    /**
     * 是否开启追加图片模式(默认:允许)
     *
     * @param enableAppendImage
     */
    public void setEnableAppendImage(Boolean enableAppendImage)
    {
        this.enableAppendImage = enableAppendImage;
    }

    /**
     * 是否允许无改变也保存
     *
     * @return
     */
    public Boolean isEnableSaveWhenNoChange()
    {
        return enableSaveWhenNoChange;
    }

    /**
     * 是否允许无改变也保存
     *
     * @param enableSaveWhenNoChange
     */
    public void setEnableSaveWhenNoChange(Boolean enableSaveWhenNoChange)
    {
        this.enableSaveWhenNoChange = enableSaveWhenNoChange;
    }

    /**
     * 追加编辑模式允许编辑的图片最大数量
     *
     * @return
     */
    public int getMaxEditImageCount()
    {
        return maxEditImageCount;
    }

    /**
     * 追加编辑模式允许编辑的图片最大数量 (最小:1 , 最大:10 ,默认:9)
     *
     * @param maxEditImageCount
     */
    public void setMaxEditImageCount(int maxEditImageCount)
    {
        // Clamps to the range 1..10, e.g. 0 becomes 1, 15 becomes 10 and 5 stays 5.
        this.maxEditImageCount = Math.max(1, Math.min(10, maxEditImageCount));
    }

    /**
     * 批量编辑视图回调
     */
    private TuEditMultipleFragmentDelegate delegate;

    public TuEditMultipleFragmentDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(TuEditMultipleFragmentDelegate delegate)
    {
        this.delegate = delegate;
        // The delegate interface extends TuSdkComponentErrorListener, so the same object also
        // receives component errors; passing null clears both.
        this.setErrorListener(delegate);
    }

    /**
     * 获取页面布局文件ID
     *
     * @return
     */
    public int getPageCellLayoutId()
    {
        // The default layout is resolved lazily, so a positive id set earlier through
        // setCellLayoutId wins, and setting 0 restores the default.
        if (cellLayoutId <= 0)
        {
            cellLayoutId = TuSdkContext
                    .getLayoutResId("tusdk_geev2_impl_component_album_multiple_preview_item_view");
        }
        return cellLayoutId;
    }

    /**
     * 相应页面布局文件
     *
     * @param cellLayoutId
     */
    public void setCellLayoutId(int cellLayoutId)
    {
        this.cellLayoutId = cellLayoutId;
    }

    /**
     * 是否允许手势滑动切换图片（默认打开）
     */
    private boolean enableSlidePage = true;

    public TuEditMultipleFragment()
    {
        //设置最大历史记录栈数量
        this.setLimitHistoryCount(5);
    }

    /**
     * 是否允许手势滑动切换图片（默认打开）
     *
     * @return
     */
    public boolean isEnableSlidePage()
    {
        return enableSlidePage;
    }

    /**
     * 是否允许手势滑动切换图片
     *
     * @param enableSlidePage 默认为 true
     */
    public void setEnableSlidePage(boolean enableSlidePage)
    {
        this.enableSlidePage = enableSlidePage;
    }


    /**
     * 完成按钮自定义文字
     */
    private String doneButtonText = "完成";

    /**
     * 获取完成按钮自定义文字
     *
     * @return
     */
    public String getDoneButtonText()
    {
        return doneButtonText;
    }

    /**
     * 设置完成按钮自定义文字
     *
     * @param doneButtonText
     */
    public void setDoneButtonText(String doneButtonText)
    {
        this.doneButtonText = doneButtonText;
    }

    /**
     * 获取组件视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Applies the default root layout only when none was chosen, so a layout id set before the
        // view is created is kept.
        if (getRootViewLayoutId() == 0) setRootViewLayoutId(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //region --- Override Methods

    /**
     * 已处理完成
     *
     * @param result 组件处理结果
     */
    @Override
    public void notifyProcessing(TuSdkResult result)
    {
        // With no delegate the finished result is dropped without any further handling.
        if (delegate != null)
            delegate.onTuEditMultipleFragmentEdited(this, result);
    }

    /**
     * @param result 组件处理结果
     * @return 是否异步保存
     */
    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result)
    {
        // With no delegate this returns false, which tells the base class that saving is not
        // asynchronous.
        return delegate != null && delegate.onTuEditMultipleFragmentEditedAsync(this, result);
    }

    /**
     * 获取比例参数
     */
    private int ratioType;

    /**
     * 获取裁切比例类型
     *
     * @return
     */
    public int getRatioType()
    {
        return ratioType;
    }

    /**
     * 设置裁切比例类型
     *
     * @param ratioType
     */
    public final void setRatioType(int ratioType)
    {
        this.ratioType = ratioType;
    }

    /**
     * 获取裁剪比例类型列表
     */
    private int[] ratioTypeList;

    /**
     * 返回自定义裁切比例
     *
     * @return
     */
    public final int[] getRatioTypeList()
    {
        return ratioTypeList;
    }

    /**
     * 设置自定义裁切比例
     *
     * @param ratioTypeList
     */
    public final void setRatioTypeList(int[] ratioTypeList)
    {
        this.ratioTypeList = ratioTypeList;
    }

    /**
     * 返回裁剪比例类型列表
     *
     * @return if == null , use getRatioType();  else use getRatioTypeList();
     */
    @Override
    public final int[] getRatioTypes()
    {
        // A custom list takes priority and is filtered through validRatioTypes. If no list is set,
        // the single ratioType value is expanded into a list. If either path yields nothing, the
        // full RatioType.ratioTypes list is used.
        int[] ratiosArray = getRatioTypeList();
        if (ratiosArray == null || ratiosArray.length <= 0)
        {
            ratiosArray = RatioType.getRatioTypesByValue(this.getRatioType());
        }
        else
        {
            ratiosArray = RatioType.validRatioTypes(ratiosArray);
        }

        if (ratiosArray == null || ratiosArray.length <= 0)
            ratiosArray = RatioType.ratioTypes;
        return ratiosArray;
    }

    /**
     * 获取缩略图预览视图
     *
     * @return
     */
    public TuViewPager getViewPager()
    {
        // Created once. Scroll permission is read only here, so calling setEnableSlidePage after
        // the first call leaves the pager unchanged.
        if (viewPager == null)
        {
            viewPager = (TuViewPager) this.getViewById("lsq_viewPager");
            viewPager.setEnableScroll(this.isEnableSlidePage());
            viewPager.setAdapter(getDraftViewPagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }

                @Override
                public void onPageSelected(int position) {

                    // A swipe has already moved the pager, so animation is false here and no
                    // second setCurrentItem call is made.
                    changeDraftImageByIndex(position, false);
                }
            });
        }

        return viewPager;
    }

    /**
     * 获取缩略图预览适配器
     *
     * @return
     */
    public DraftViewPagerAdapter getDraftViewPagerAdapter()
    {
        // A single adapter instance is kept; appendDraftImages notifies this same instance through
        // the pager.
        if (draftViewPagerAdapter == null)
        {
            draftViewPagerAdapter = new DraftViewPagerAdapter();
        }
        return draftViewPagerAdapter;
    }

    /**
     * 获取上/下一步操作区域
     *
     * @return
     */
    public LinearLayout getStepwrap()
    {
        // The lookup result is cached; getters of this kind return null when the layout lacks the
        // view, and the step wrap is then passed to showView as null.
        if (this.stepWrap == null)
        {
            this.stepWrap = (LinearLayout) this.getViewById("lsq_stepwrap");
        }
        return stepWrap;
    }

    /**
     * 获取上/下一步动作区域
     *
     * @return
     */
    public TuSdkTextButton getStepPrevButton()
    {
        // Each button getter attaches the shared mButtonClickListener only on the first successful
        // lookup, so repeated calls don't stack listeners.
        if (stepPrevButton == null)
        {
            stepPrevButton = (TuSdkTextButton) this.getViewById("lsq_step_prev");
            if (stepPrevButton != null) stepPrevButton.setOnClickListener(mButtonClickListener);
        }
        return stepPrevButton;
    }

    /**
     * 获取取消动作区域
     *
     * @return
     */
    public TuSdkImageButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = (TuSdkImageButton) this.getViewById("lsq_cancelButton");
            if (cancelButton != null) cancelButton.setOnClickListener(mButtonClickListener);
        }
        return cancelButton;
    }

    /**
     * 获取完成动作区域
     *
     * @return
     */
    public TuSdkTextButton getDoneButton()
    {
        if (doneButton == null)
        {
            doneButton = (TuSdkTextButton) this.getViewById("lsq_doneButton");
            if (doneButton != null)
            {
                // Custom text is applied only when the button is first fetched and only if it is
                // non-empty; a later setDoneButtonText call doesn't update an existing button.
                if (!TextUtils.isEmpty(this.getDoneButtonText()))
                    doneButton.setText(this.getDoneButtonText());

                doneButton.setOnClickListener(mButtonClickListener);
            }
        }
        return doneButton;
    }

    /**
     * 获取上/下一步动作区域
     *
     * @return
     */
    public TuSdkTextButton getStepNextButton()
    {
        if (stepNextButton == null)
        {
            stepNextButton = (TuSdkTextButton) this.getViewById("lsq_step_next");
            if (stepNextButton != null) stepNextButton.setOnClickListener(mButtonClickListener);
        }
        return stepNextButton;
    }

    /**
     * 获取自动适应按钮
     *
     * @return
     */
    public TuSdkImageView getAutoAdjustButton()
    {
        if (autoAdjustButton == null)
        {
            autoAdjustButton = (TuSdkImageView) this.getViewById("lsq_auto_adjust");
            if (autoAdjustButton != null) autoAdjustButton.setOnClickListener(mButtonClickListener);
        }
        return autoAdjustButton;
    }

    /**
     * 获取编辑操作区域布局
     *
     * @return
     */
    public LinearLayout getActionsWrap()
    {
        // Cached after the first lookup; refreshActionButtons does nothing when this stays null.
        if (actionsWrap == null)
        {
            actionsWrap = (LinearLayout) this.getViewById("lsq_actions_wrapview");
            if (actionsWrap == null)
            {
                actionsWrap = (LinearLayout) this.getViewById("lsq_actions_wrapview");
            }
        }
        return actionsWrap;
    }

    /**
     * 获取图片预览区域布局
     *
     * @return
     */
    public LinearLayout getImagesWrap()
    {
        if (imagesWrap == null)
        {
            imagesWrap = (LinearLayout) this.getViewById("lsq_images_wrapView");
        }
        return imagesWrap;
    }


    /**
     * 视图点击事件分发
     *
     * @param view 被点击视图
     */
    public void dispatcherViewClick(View view)
    {

        // The order of the checks matters. Any view tagged with a TuEditActionType goes to
        // handleAction before the cancel and done checks. Undo and redo act on the page the pager
        // marked as primary, which can be null before the first page is laid out.
        if (equalViewIds(view, getStepPrevButton()))
        {
            handleStepPrevButton(getCurrentPageImageView(), null);
        }
        else if (equalViewIds(view, getStepNextButton()))
        {
            handleStepNextButton(getCurrentPageImageView(), null);
        }
        else if (equalViewIds(view, getAutoAdjustButton()))
        {
            handleAutoAdjust();
        }
        else if (view.getTag() != null && view.getTag() instanceof TuEditActionType)
        {
            handleAction((TuEditActionType)view.getTag());
        }
        else if (equalViewIds(view, getCancelButton()))
        {
            navigatorBarCancelAction(null);
        }
        else if (equalViewIds(view, getDoneButton()))
        {
            handleCompleteButton();
        }
    }

    /**
     * 是否保存
     *
     * @param processedCount 已处理数量
     * @param changedCount   产生变更数量
     * @return 是否保存
     */
    @Override
    public boolean prepareSave(int processedCount, int changedCount)
    {
        // For example, changedCount 0 with enableSaveWhenNoChange false gives false; any change,
        // or the flag set, gives true.
        if (changedCount > 0 || isEnableSaveWhenNoChange()) return true;

        return false;
    }

    /**
     * 是否保存图片
     *
     * @param draftImage 待保存图片
     * @return 是否保存
     */
    @Override
    public boolean prepareSaveDraftImage(TuDraftImageWrap draftImage)
    {
        if (draftImage == null) return false;

        // A draft is saved when it was edited, when it has no stored image SQL info yet, or when
        // saving without changes is allowed.
        return draftImage.isChanged() || draftImage.getImageSqlInfo() == null || isEnableSaveWhenNoChange();
    }


    /**
     * 异步编辑生成BitmapInfo
     *
     * @param result
     */
    @Override
    public void asyncEditWithResult(TuSdkResult result)
    {
        // Passes straight to the base class's conditional async save.
        asyncProcessingIfNeedSave(result);
    }

    /**
     * 追加历史纪录
     *
     * @param bitmapFile 已修改的图片缓存文件
     */
    @Override
    public void appendHistory(File bitmapFile)
    {
        super.appendHistory(bitmapFile);
        // After the base class records the new history file, the current pager page is reloaded
        // from the processing draft so it shows the edited image.
        asyncLoadImage(getCurrentPageImageView(), getProcessingDraftImageWrap(), false, null);
    }

    /**
     * 设置视图
     *
     * @param rootView 组件视图
     */
    @Override
    public void loadView(ViewGroup rootView)
    {
        // The getters below are called for their side effects: each looks up its view, wires its
        // listener and sets up the pager adapter. This happens before the action buttons and step
        // states are refreshed.
        super.loadView(rootView);
        // button actions.
        this.showView(this.getStepwrap(), !this.isDisableStepsSave());
        this.getStepPrevButton();
        this.getStepNextButton();
        this.getAutoAdjustButton();
        this.getCancelButton();
        this.getDoneButton();
        this.getViewPager();

        // refresh buttons.
        this.refreshActionButtons();
        this.refreshStepStates();
    }

    /**
     * 视图已加载
     *
     * @param rootView
     */
    @Override
    public void viewDidLoad(ViewGroup rootView)
    {
        // Thumbnails are added before the append button, so thumbnail i is child i of the strip
        // and the append button comes last; changeDraftImageByIndex relies on that order.
        super.viewDidLoad(rootView);

        // image buttons
        this.buildDraftImageButtons();
        this.buildAppendDraftImageButton();

        // Without permission the first image isn't selected yet; onPermissionGrantedResult selects
        // index 0 once access is granted.
        if (this.hasRequiredPermission())
        {
            changeDraftImageByIndex(0, true);
        }
        else
        {
            this.requestRequiredPermissions();
        }
    }

    //endregion ---- Override Methods. ----

    //region --- Action Methods.

    /**
     * 默认行为集合
     *
     * @return
     */
    private List<TuEditActionType> buildDefaultModules()
    {
        // This list fixes both which actions are allowed and their on-screen order.
        List<TuEditActionType> actions = new ArrayList<>();

        actions.add(TuEditActionType.TypeSticker);
        actions.add(TuEditActionType.TypeFilter);
        actions.add(TuEditActionType.TypeSkin);
        actions.add(TuEditActionType.TypeEdit);
        // Smudge is offered only when the SDK validation reports it as enabled.
        if (SdkValid.shared.smudgeEnabled()) {
            actions.add(TuEditActionType.TypeSmudge);
        }

        return actions;
    }

    /**
     * Returns the default list filtered down to what the base class allows, keeping the default
     * order. For example, a base list of [Filter, Adjust, Sticker] gives [Sticker, Filter], and
     * Adjust is dropped because it is not a default module.
     */
    @Override
    public List<TuEditActionType> getModules()
    {
        List<TuEditActionType> actions = super.getModules();
        List<TuEditActionType> defaultAction = buildDefaultModules();
        defaultAction.retainAll(actions);
        return defaultAction;
    }

    /**
     * 动作按钮宽度
     *
     * @return
     */
    public int actionButtonWidth()
    {
        // 最小宽度
        int minWidth = (int) (80 * TuSdkContext.context().getResources().getDisplayMetrics().density);
        // Splits the screen width evenly but never goes below 80dp. For example, 1080px across 5
        // modules at density 3 gives max(216, 240) = 240px, so the action row is wider than the
        // screen.
        return Math.max(TuSdkContext.getDisplaySize().width / getModules().size(), minWidth);
    }

    /**
     * 添加操作
     */
    private void refreshActionButtons()
    {
        LinearLayout actionWrap = this.getActionsWrap();
        if (actionWrap == null) return;

        int index = 0;
        // Existing buttons are removed first, so calling this again rebuilds the row instead of
        // duplicating it. The index counts only buttons that were actually created.
        actionWrap.removeAllViews();
        for (TuEditActionType actionType : getModules())
        {
            View actionButton = buildActionButton(actionType, index);
            if (actionButton == null) continue;
            index += 1;
            actionButton.setTag(actionType);
            actionButton.setOnClickListener(mButtonClickListener);
            actionWrap.addView(actionButton);
        }
    }

    /**
     * 创建行为视图
     *
     * @param actionType
     * @return
     */
    public View buildActionButton(TuEditActionType actionType, int index)
    {
        // Returns null for a null type, and for any type without a case below because titleName
        // stays null; refreshActionButtons skips such entries.
        if (actionType == null) return null;

        String titleName = null;
        String actionIconName = "";

        switch (actionType)
        {
            // sticker
            case TypeSticker:
                titleName = "lsq_edit_entry_sticker";
                actionIconName = "lsq_geev2_style_default_edit_icon_sticker";
                break;

            // filter
            case TypeFilter:
                titleName = "lsq_edit_entry_filter";
                actionIconName = "lsq_geev2_style_default_edit_icon_filter";
                break;

            // skin
            case TypeSkin:
                titleName = "lsq_edit_skin_title";
                actionIconName = "lsq_geev2_style_default_edit_icon_skin";
                break;

            // edit
            case TypeEdit:
                titleName = "lsq_edit_multiple_title";
                actionIconName = "lsq_geev2_style_default_edit_icon_crop";
                break;

            // adjust
            case TypeAdjust:
                titleName = "lsq_filter_set_adjustment";
                actionIconName = "lsq_geev2_style_default_edit_icon_adjustment";
                break;
            case TypeSmudge:
                titleName = "lsq_edit_entry_smudge";
                actionIconName = "lsq_geev2_style_default_edit_icon_smudge";
                break;
        }
        if (titleName == null) return null;
        return createTextActionButton(titleName, actionIconName, index);
    }

    /**
     * 创建一个带标题的行为按钮
     *
     * @param titleCode
     * @param iconCode
     * @param index
     * @return
     */
    private TuSdkTextButton createTextActionButton(String titleCode, String iconCode, int index)
    {
        // Each button gets the computed action width, with its icon drawn above the title and a
        // 13sp label.
        TuSdkTextButton textButton = new TuSdkTextButton(this.getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = actionButtonWidth();
        textButton.setLayoutParams(layoutParams);
        textButton.setCompoundDrawablePadding(TuSdkContext.getDimenSize("lsq_btn_drable_text_padding"));
        textButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textButton.setTextColor(TuSdkContext.getColor("lsq_text_bottombar_color"));
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        textButton.setText(TuSdkContext.getString(titleCode));
        Drawable drawable = TuSdkContext.getDrawable(iconCode);
        textButton.setCompoundDrawables(null, drawable, null, null);

        return textButton;
    }

    //endregion

    //region 缩略图项目

    /**
     * 获取预览区域缩略图尺寸
     *
     * @return
     */
    private TuSdkSize getDraftThumbSize()
    {
        // Used both for the strip's layout size and for the thumbnail size decoded by
        // DraftImageAsyncLoadTask, so the two always match.
        int thumSize = TuSdkContext.dip2px(30);
        return TuSdkSize.create(thumSize, thumSize);
    }

    /**
     * 创建一个草稿图片按钮
     *
     * @param draftImage
     * @return
     */
    public TuSdkImageButton buildDraftImageView(TuDraftImageWrap draftImage)
    {
        // The button shows an empty-cover placeholder until its background task sets the decoded
        // thumbnail. Clicks route through mDraftImageClickListener using the tag that the caller
        // sets.
        TuSdkImageButton imageView = new TuSdkImageButton(this.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(mDraftImageClickListener);

        TuSdkSize tuSdkSize = getDraftThumbSize();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tuSdkSize.width, tuSdkSize.height);
        layoutParams.leftMargin = TuSdkContext.dip2px(19);
        layoutParams.topMargin = TuSdkContext.dip2px(6);
        layoutParams.bottomMargin = TuSdkContext.dip2px(6);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(TuSdkContext.getDrawable("lsq_style_default_album_cover_empty"));

        Pair<TuSdkImageButton, TuDraftImageWrap> pair = new Pair<TuSdkImageButton, TuDraftImageWrap>(imageView, draftImage);
        // Decoding runs on an AsyncTask per thumbnail so building the strip doesn't block the UI
        // thread.
        new DraftImageAsyncLoadTask().execute(pair);

        return imageView;
    }

    /**
     * 构建草稿图片按钮
     */
    public void buildDraftImageButtons()
    {
        if (getDraftImageList() != null)
        {
            for (int i = 0; i < getDraftImageList().size(); i++)
            {
                TuDraftImageWrap draftImage = getDraftImageList().get(i);
                TuSdkImageButton draftImageItem = buildDraftImageView(draftImage);
                // The tag is the draft's list index, read back by mDraftImageClickListener; it
                // equals the button's child position in the strip.
                draftImageItem.setTag(i);
                getImagesWrap().addView(draftImageItem);
            }
        }

    }

    /**
     * 创建一个添加按钮
     */
    public void buildAppendDraftImageButton()
    {
        // The append button has the same 30dp size and margins as the thumbnails, so it lines up
        // as the last item in the strip.
        if (!isEnableAppendImage()) return;
        TuSdkTextButton textButton = new TuSdkTextButton(this.getContext());
        textButton.setOnClickListener(mAppendDraftImageClickListener);
        Drawable drawable = TuSdkContext.getDrawable("lsq_geev2_style_default_btn_add_normal");
        int blue = TuSdkContext.getColor("lsq_color_blue");
        // The drawable is tinted with the blue color using SRC_OUT mode.
        drawable.setColorFilter(blue, PorterDuff.Mode.SRC_OUT);
        textButton.setCompoundDrawables(null, drawable, null, null);

        int thumSize = TuSdkContext.dip2px(30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumSize, thumSize);
        layoutParams.leftMargin = TuSdkContext.dip2px(19);
        layoutParams.topMargin = TuSdkContext.dip2px(6);
        layoutParams.bottomMargin = TuSdkContext.dip2px(6);
        textButton.setLayoutParams(layoutParams);

        getImagesWrap().addView(textButton);
    }

    /**
     * 获取权限后的处理
     *
     * @param gantAll
     */
    @Override
    public void onPermissionGrantedResult(boolean gantAll)
    {
        // On a denial, an alert names the app and offers close and settings buttons; its result
        // goes to the base class's permissionAlertDelegate.
        if (gantAll)
        {
            changeDraftImageByIndex(0, true);
        }
        else
        {
            String permissionMessage = TuSdkContext.getString("lsq_edit_no_access",
                    new Object[]{ContextUtils.getAppName(this.getContext())});

            TuSdkViewHelper.alert(permissionAlertDelegate,
                    this.getContext(),
                    TuSdkContext.getString("lsq_edit_alert_title"),
                    permissionMessage,
                    TuSdkContext.getString("lsq_button_close"),
                    TuSdkContext.getString("lsq_button_setting"));
        }
    }

    //endregion ---- 缩略图项目.

    //region ---- Actions Methods. ----

    /**
     * 编辑行为集合条目点击处理
     *
     * @param actionType 行为
     */
    public void handleAction(TuEditActionType actionType)
    {
        if (delegate != null) delegate.onTuEditMultipleFragmentAction(this, actionType);
    }

    //endregion

    //region ---- Draft Image Event.

    /**
     * 追加图片
     *
     * @param newImages
     */
    public void appendDraftImages(List<TuDraftImageWrap> newImages)
    {
        // New buttons are inserted at start + i, which is ahead of the append button, so child
        // index and tag keep matching the draft index. For example, with 3 drafts the first new
        // image goes to child 3 with tag 3.
        int start = getDraftImageList().size();
        for (int i = 0; i < newImages.size(); i += 1)
        {
            TuDraftImageWrap draftImage = newImages.get(i);
            TuSdkImageButton draftImageButton = buildDraftImageView(draftImage);
            draftImageButton.setTag(start + i);
            getImagesWrap().addView(draftImageButton, start + i);
        }
        // The list grows only after the views are added; the pager is then notified so getCount
        // and its pages pick up the new drafts.
        getDraftImageList().addAll(newImages);
        getViewPager().getAdapter().notifyDataSetChanged();
    }

    /**
     * 切换到指定的下标(刷新底部图片显示框和页面显示框）
     *
     * @param newIndex
     */
    public void changeDraftImageByIndex(int newIndex, boolean animation)
    {
        // Returns early when the index is unchanged or there are no drafts. This also stops the
        // onPageSelected callback that setCurrentItem triggers from looping back into a second
        // update.
        if (newIndex == this.getProcessingDraftIndex() || getDraftImageList() == null || getDraftImageList().size() == 0)
            return;

        // Only the first size children are visited and each is cast to TuSdkImageButton, which
        // holds because the append button comes after all thumbnails.
        for (int i = 0; i < getDraftImageList().size(); i += 1)
        {
            TuSdkImageButton imageView = (TuSdkImageButton) getImagesWrap().getChildAt(i);
            if ((imageView).getDrawable() != null)
            {
                (imageView).getDrawable().clearColorFilter();
            }
            (imageView).setOnClickListener(i == newIndex ? null : mDraftImageClickListener);
            // The selected thumbnail gets a SRC_OVER cover tint, and the strip's parent scroll
            // view scrolls to its left edge so it comes into view.
            if (i == newIndex)
            {
                (imageView).setColorFilter(TuSdkContext.getColor("lsq_geev2_draftimage_cover_color"),
                        PorterDuff.Mode.SRC_OVER);
                ((HorizontalScrollView) this.getImagesWrap().getParent()).smoothScrollTo(imageView.getLeft(), 0);
            }
        }

        // The index and draft are stored before the pager moves, then the step buttons are
        // refreshed for the newly selected draft.
        this.setProcessingDraftImageIndex(newIndex);
        this.setProcessingDraftImageWrap(getDraftImageList().get(newIndex));

        this.refreshStepStates();
        // True from thumbnail taps and the first selection; pager swipes pass false because the
        // pager is already on that page.
        if (animation) getViewPager().setCurrentItem(newIndex, true);
    }

    /**
     * 动作集合添加按钮点击处理
     */
    public void handleAddDraftImage()
    {
        // For example, with a max of 9 and 9 drafts the remainder is 0, so a toast is shown and
        // the delegate is not asked. A negative remainder, possible after lowering the max, is
        // also blocked.
        int remainCount = getMaxEditImageCount() - getDraftImageList().size();
        if (remainCount <= 0)
        {
            TuSdkViewHelper
                    .toast(this.getContext(), TuSdkContext.getString("lsq_edit_max_count_msg", getMaxEditImageCount()));
            return;
        }

        if (delegate != null) delegate.onTuEditMultipleFragmentAppendImageAction(this);
    }

    //region Steps Delegate

    /**
     * 刷新步骤状态
     *
     * @param index      当前处理下标
     * @param totalCount 总数量
     */
    @Override
    public void onRefreshStepStates(int index, int totalCount)
    {
        // Undo becomes available only when index is above 1, and redo only when totalCount is
        // positive. Auto-adjust is the reverse of undo: for example, index 1 and totalCount 0
        // leave undo and redo disabled and auto-adjust enabled.
        this.getStepPrevButton().setCompoundDrawablesWithIntrinsicBounds(
                TuSdkContext.getDrawableResId(
                        index > 1 ? "lsq_geev2_style_default_edit_undo"
                                : "lsq_geev2_style_default_edit_undo_disable"),
                0,
                0,
                0);
        this.getStepNextButton().setCompoundDrawablesWithIntrinsicBounds(
                TuSdkContext.getDrawableResId(totalCount > 0
                        ? "lsq_geev2_style_default_edit_redo"
                        : "lsq_geev2_style_default_edit_redo_diable"),
                0,
                0,
                0);
        this.getAutoAdjustButton().setImageResource(
                TuSdkContext.getDrawableResId(index > 1 ? "lsq_geev2_style_default_edit_auto_adjust_disable"
                                                        : "lsq_geev2_style_default_edit_auto_adjust")
                    );

        // The drawables above only change appearance; these calls are what actually block clicks.
        this.getStepPrevButton().setEnabled(index > 1);
        this.getStepNextButton().setEnabled(totalCount > 0);
        this.getAutoAdjustButton().setEnabled(!(index > 1));
    }

    /**
     * 获取当前显示页面的图片视图
     *
     * @return
     */
    private ImageView getCurrentPageImageView()
    {
        // currentPageView is set by the adapter's setPrimaryItem, so this is null until the pager
        // has shown a page.
        if (currentPageView == null) return null;
        return (ImageView) currentPageView.findViewById(TuSdkContext.getIDResId("imageView"));
    }

    //endregion ---- Steps delegate.

    //region ---- Event Listeners

    // Draft Image Event
    protected View.OnClickListener mDraftImageClickListener = new TuSdkViewHelper.OnSafeClickListener() {
        public void onSafeClick(View view) {
            // The tag is the Integer set by buildDraftImageButtons or appendDraftImages, unboxed
            // here.
            int index = (int) view.getTag();
            changeDraftImageByIndex(index, true);
        }
    };

    /**
     * The append button's click goes through handleAddDraftImage, which enforces the image count
     * limit before asking the delegate.
     */
    protected View.OnClickListener mAppendDraftImageClickListener = new TuSdkViewHelper.OnSafeClickListener() {
        public void onSafeClick(View view) {
            handleAddDraftImage();
        }
    };


    /**
     * All step, cancel, done, auto-adjust and action buttons share this one listener and are told
     * apart in dispatcherViewClick.
     */
    protected View.OnClickListener mButtonClickListener = new TuSdkViewHelper.OnSafeClickListener() {
        public void onSafeClick(View view) {
            dispatcherViewClick(view);
        }
    };

    //endregion ---- Common Event Listeners. ----

    //region ---- Cell Holder View.

    private class DraftImageAsyncLoadTask extends
            AsyncTask<Pair<TuSdkImageButton, TuDraftImageWrap>, Void, Pair<TuSdkImageButton, Bitmap>>
    {

        /**
         * Decodes the thumbnail at the strip size on a background thread and returns it paired
         * with the button that should show it.
         */
        @Override
        public Pair<TuSdkImageButton, Bitmap> doInBackground(Pair<TuSdkImageButton, TuDraftImageWrap>... params)
        {
            Pair<TuSdkImageButton, TuDraftImageWrap> source = params[0];
            TuSdkSize tuSdkSize = getDraftThumbSize();
            Bitmap drafThumb = source.second.getThumbImage(tuSdkSize.width, tuSdkSize.height);
            return new Pair<TuSdkImageButton, Bitmap>(source.first, drafThumb);
        }

        /**
         * Runs on the UI thread, where the decoded bitmap replaces the placeholder on the paired
         * button.
         */
        @Override
        public void onPostExecute(Pair<TuSdkImageButton, Bitmap> result)
        {
            result.first.setImageBitmap(result.second);
        }
    }

    /**
     * 缩略图预览适配器
     */
    class DraftViewPagerAdapter extends PagerAdapter
    {

        public DraftViewPagerAdapter()
        {

        }

        /**
         * Image options for memory-only caching with RGB_565 bitmaps, which take 2 bytes per pixel
         * instead of 4 for ARGB_8888.
         */
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new SimpleBitmapDisplayer())
                .build();

        @Override
        public int getCount() {
            // Reads the live draft list, so any change to that list must be followed by
            // notifyDataSetChanged.
            return getDraftImageList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // Each page is inflated fresh. The image view is shown and brought to the front, and
            // the loading view is hidden and stored in the image view's tag.
            view = View.inflate(getActivity(), getPageCellLayoutId(), null);
            container.addView(view);

            ImageView imageView = (ImageView) view.findViewById(TuSdkContext.getIDResId("imageView"));
            RelativeLayout loading_view = (RelativeLayout) view.findViewById(TuSdkContext.getIDResId("loading_view"));
            imageView.setTag(loading_view);
            imageView.setVisibility(View.VISIBLE);
            imageView.getParent().bringChildToFront(imageView);
            loading_view.setVisibility(View.GONE);
            TuDraftImageWrap draftImage = getDraftImageList().get(position);
            // The page's image is loaded asynchronously by the base class from the draft at the
            // same position.
            asyncLoadImage(imageView, draftImage, false, null);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Releases the draft's bitmap through the View overload first, then detaches the page;
            // a page shown again reloads its image through instantiateItem.
            destroyItem((View) object, position, object);
            container.removeView((View) object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageView imageView = (ImageView) container.findViewById(TuSdkContext.getIDResId("imageView"));
            TuDraftImageWrap draftImageWrap = getDraftImageList().get(position);
            // Dropping the draft's image means pages that are off screen don't keep full bitmaps
            // in memory.
            draftImageWrap.setImage(null);// 释放bitmap
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page being shown, which getCurrentPageImageView uses for undo, redo and
            // the refresh after appendHistory.
            currentPageView = (View) object;
        }
    }

    /**
     * 缩略图预览视图
     */
    private TuViewPager viewPager;
    /**
     * 缩略图预览适配器
     */
    private DraftViewPagerAdapter draftViewPagerAdapter;
    /**
     * 当前预览对象
     */
    private View currentPageView;

    /**
     * This and the view fields below start as null and are filled and cached by their getters on
     * first use.
     */
    private LinearLayout stepWrap;

    private TuSdkTextButton stepPrevButton;

    private TuSdkTextButton stepNextButton;

    private TuSdkImageView autoAdjustButton;

    private TuSdkImageButton cancelButton;

    private TuSdkTextButton doneButton;

    private LinearLayout actionsWrap;

    private LinearLayout imagesWrap;

    //endregion

    /**
     * 支持编辑多张图片的Delegate
     */
    public interface TuEditMultipleFragmentDelegate extends TuSdkComponentErrorListener
    {
        /**
         * 已处理完成
         *
         * @param fragment
         * @param result
         */
        void onTuEditMultipleFragmentEdited(TuEditMultipleFragment fragment, TuSdkResult result);

        /**
         * @param fragment
         * @param result
         * @return 是否异步保存
         */
        boolean onTuEditMultipleFragmentEditedAsync(TuEditMultipleFragment fragment, TuSdkResult result);

        /**
         * 新追加图片编辑动作
         *
         * @param fragment
         */
        void onTuEditMultipleFragmentAppendImageAction(TuEditMultipleFragment fragment);

        /**
         * 行为按钮点击动作
         *
         * @param fragment
         * @param type
         */
        void onTuEditMultipleFragmentAction(TuEditMultipleFragment fragment, TuEditActionType type);
    }
}
