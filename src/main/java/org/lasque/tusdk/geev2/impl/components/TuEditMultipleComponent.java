/*
 * Drives a multi-image editing flow. Inputs from draft wrappers, image records or a result are
 * gathered into one draft list, which is handed to a multi-edit fragment built from the lazily
 * created option. Each tool button on that fragment opens a single-tool screen that starts from
 * the fragment's last steps. Every tool's edited result comes back through onActionEdited, which
 * closes the tool screen and appends the result file to the multi-edit history. Input setters and
 * option changes must happen before showComponent, because the list and settings are read only at
 * that moment.
 */
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.geev2.TuSdkGeeV2;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditCuterFragment;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditFragment;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleFragment;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditAdjustFragment;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditFilterFragment;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditSkinFragment;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditWipeAndFilterFragment;
import org.lasque.tusdk.geev2.impl.components.smudge.TuEditSmudgeFragment;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.geev2.impl.components.sticker.TuStickerChooseFragment;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.modules.components.TuEditMultipleComponentBase;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.lasque.tusdk.modules.view.widget.sticker.StickerData;

/**
 * 多图编辑组件
 * @see {@link org.lasque.tusdk.modules.components.TuEditMultipleComponentBase}
 *
 */
public class TuEditMultipleComponent extends TuEditMultipleComponentBase implements
		TuEditCuterFragment.TuEditCuterFragmentDelegate,
		TuEditFragment.TuGeeV2EditFragmentDelegate,
		TuEditMultipleFragment.TuEditMultipleFragmentDelegate,
		TuEditFilterFragment.TuEditFilterFragmentDelegate,
		TuEditWipeAndFilterFragment.TuEditWipeAndFilterFragmentDelegate,
		TuEditSmudgeFragment.TuEditSmudgeFragmentDelegate,
		TuEditStickerFragment.TuEditStickerFragmentDelegate,
		TuFilterResultFragment.TuFilterResultFragmentDelegate
{
    //多图编辑组件配置选项
    private TuEditMultipleComponentOption mComponentOption;
    /**
     * Set only by the TuFragment constructor from the origin fragment, otherwise false; passed
     * when presenting tool and sticker-chooser screens.
     */
    protected boolean mIsFullscreen;

    /**
     * Stores the given list reference as is, null included; showComponent later hands this same
     * reference to the fragment.
     */
    public TuEditMultipleComponent setDraftImageList(List<TuDraftImageWrap> mDraftImageList) {
        this.mDraftImageList = mDraftImageList;
        return this;
    }

    /**
     * A null list leaves any earlier draft list untouched, while an empty list replaces it with an
     * empty one; entries are wrapped one per record in order.
     */
    public TuEditMultipleComponent setImageSqlInfoList(List<ImageSqlInfo> imageSqlInfoList)
    {
        if (imageSqlInfoList != null)
        {
            mDraftImageList = new ArrayList<>();
            for (ImageSqlInfo info : imageSqlInfoList)
            {
                TuDraftImageWrap draftImage = new TuDraftImageWrap();
                draftImage.setImageSqlInfo(info);
                mDraftImageList.add(draftImage);
            }
        }
        return this;
    }

    /**
     * Always replaces the whole list with exactly one wrapper, even when imageSqlInfo is null.
     */
    @Override
    public TuEditMultipleComponent setImageSqlInfo(ImageSqlInfo imageSqlInfo)
    {
        mDraftImageList = new ArrayList<>();
        TuDraftImageWrap draftImage = new TuDraftImageWrap();
        draftImage.setImageSqlInfo(imageSqlInfo);
        mDraftImageList.add(draftImage);
        return this;
    }

    /**
     * A null result becomes an empty list here, never a null list.
     */
    public TuEditMultipleComponent setResult(TuSdkResult result)
    {
        setDraftImageList(resultToDraftImageList(result));
        return this;
    }

    /**
     * Takes only the first non-null source, in this order: images, imageSqlInfo, imageFile, image.
     * For example, a result with two images and an imageFile yields two wrappers and ignores the
     * file. A non-null but empty images list yields an empty list even if imageSqlInfo is set.
     */
    public List<TuDraftImageWrap> resultToDraftImageList(TuSdkResult result)
    {
        List<TuDraftImageWrap> list = new ArrayList<>();
        if (result == null) return list;

        if (result.images != null)
        {
            for (ImageSqlInfo info : result.images)
            {
                TuDraftImageWrap draftImage = new TuDraftImageWrap();
                draftImage.setImageSqlInfo(info);
                list.add(draftImage);
            }
        }
        else if (result.imageSqlInfo != null)
        {
            TuDraftImageWrap draftImage = new TuDraftImageWrap();
            draftImage.setImageSqlInfo(result.imageSqlInfo);
            list.add(draftImage);
        }
        else if (result.imageFile != null)
        {
            // A bare file becomes a new record whose only filled field is the path.
            ImageSqlInfo info = new ImageSqlInfo();
            info.path = result.imageFile.getPath();
            TuDraftImageWrap draftImage = new TuDraftImageWrap();
            draftImage.setImageSqlInfo(info);
            list.add(draftImage);
        }
        else if (result.image != null)
        {
            // A bitmap-only result is wrapped with setImage instead of a record.
            TuDraftImageWrap draftImage = new TuDraftImageWrap();
            draftImage.setImage(result.image);
            list.add(draftImage);
        }

        return list;
    }

    /**
     * 请使用 {@link #setImageSqlInfoList(List)}
     * 设置图片
     *
     * @param image
     *            图片
     */
    @Override
    @Deprecated
    public TuEditMultipleComponent setImage(Bitmap image)
    {
        // The bitmap is ignored and the current draft list stays as it was.
        TLog.e("TuEditMultipleComponent setImage disable");
        return this;
    }

    /**
     * 获取多图编辑组件配置选项
     *
     * @return 多图编辑组件配置选项
     */
    public TuEditMultipleComponentOption componentOption()
    {
        // Lazy creation means that changes made to componentOption() before showComponent act on
        // the same instance that showComponent reads.
        if (mComponentOption == null) mComponentOption = new TuEditMultipleComponentOption();
        return mComponentOption;
    }

    /**
     * 多图编辑组件配置选项
     *
     * @param option 多图编辑组件配置选项
     */
    public void setComponentOption(TuEditMultipleComponentOption option)
    {
        // Setting null makes the next componentOption() call build a fresh default option.
        mComponentOption = option;
    }

	/**
	 * 多图编辑图片, 并支持导出处理记录, 加载处理草稿
	 *
	 * @param activity
	 * @param imageInfoList
	 * @param delegate
	 * @return TuEditMultipleComponent
	 */
	public static TuEditMultipleComponent componentWithDraftImageList(Activity activity, List<TuDraftImageWrap> imageInfoList, TuSdkComponent.TuSdkComponentDelegate delegate){
        // Neither setter call reads the other's value, so their order here has no effect.
        TuEditMultipleComponent component = new TuEditMultipleComponent(activity);
        component.setDelegate(delegate);
		component.setDraftImageList(imageInfoList);
		return component;
	}

    /**
     * 多图编辑图片, 并支持导出处理记录, 加载处理草稿
     *
     * @param activity
     * @param imageSqlInfoList
     * @param delegate
     * @return TuEditMultipleComponent
     */
    public static TuEditMultipleComponent componentWithImageSqlInfoList(Activity activity, List<ImageSqlInfo> imageSqlInfoList, TuSdkComponent.TuSdkComponentDelegate delegate){
        TuEditMultipleComponent component = new TuEditMultipleComponent(activity);
        component.setDelegate(delegate);
        component.setImageSqlInfoList(imageSqlInfoList);
        return component;
    }

    /**
     * 多图编辑, 由结果生成
     *
     * @param result
     * @param activity
     * @param delegate
     * @return TuEditMultipleComponent
     */
    public static TuEditMultipleComponent componentWithResult(TuSdkResult result, Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate){
        // The result is converted at once through setResult; a null result gives an empty draft
        // list.
        TuEditMultipleComponent component = new TuEditMultipleComponent(activity);
        component.setResult(result);
        component.setDelegate(delegate);
        return component;
    }

    /**
     * Keeps the origin fragment so that showComponent presents through it and notifyResult can
     * close its activity; the fullscreen flag is read once, here.
     */
    public TuEditMultipleComponent(TuFragment fragment) {
        this(fragment.getActivity());
        mOrginFragment = fragment;
        mIsFullscreen = mOrginFragment.isFullScreen();
    }

    public TuEditMultipleComponent(Activity activity)
    {
        super(activity);
    }

	@Override
	public void initComponent() 
	{
		
	}

	/** 已选择的图片结果集 */
	private List<TuDraftImageWrap> mDraftImageList;
    /**
     * Non-null only after the TuFragment constructor has run.
     */
    private TuFragment mOrginFragment;
    /**
     * Assigned only after a successful showComponent; onActionEdited drops results while it is
     * null.
     */
    private TuEditMultipleFragment mEditMultipleFragment;

	@Override
	public TuEditMultipleComponent showComponent()
	{
		// When the base reports that files can't be saved, nothing is presented and
		// mEditMultipleFragment stays null.
		if (showAlertIfCannotSaveFile()) return this;

		// The crop ratio comes from the cuter options nested in the edit options, so the
		// multi-edit screen and the cutter share one ratio setting.
		TuEditMultipleFragment fragment = componentOption().editMultipleOption().fragment();
		fragment.setRatioType(componentOption().editOption()
                .editCuterOption().getRatioType());
		fragment.setEnableSaveWhenNoChange(componentOption().isEnableAlwaysSaveEditResult());
        fragment.setEnableAppendImage(componentOption().isEnableAppendImage());
        fragment.setMaxEditImageCount(componentOption().getMaxEditImageCount());
        // The fragment receives the list reference itself, so later appendDraftImages calls act on
        // the fragment's side.
        fragment.setDraftImageList(mDraftImageList);
		fragment.setDelegate(this);
		// With an origin fragment, the screen is pushed from it with push/pop animations;
		// otherwise the component presents it itself.
		if (mOrginFragment != null)
        {
            mOrginFragment.presentModalNavigationActivity(fragment, TuAnimType.push, TuAnimType.pop, true);
        }
		else presentModalNavigationActivity(fragment, true);

		mEditMultipleFragment = fragment;
        return this;
	}

	private void setEntryDisplayImage(Bitmap bitmap) 
	{
	}

	/**
	 * 处理导航
	 * 
	 * @param fragment
	 * @param nextFragment
	 */
	public void handleAction(
			TuEditMultipleFragment fragment, 
			TuImageResultFragment nextFragment)
	{
		// The tool screen gets the multi-edit fragment's last steps as its temp file path, so it
		// starts from the latest edited state; tool screens open with fade animations.
		nextFragment.setTempFilePath(fragment.getLastSteps());
		presentModalNavigationActivity(nextFragment,
				TuAnimType.fade, TuAnimType.fade, mIsFullscreen);
	}

    public void onActionEdited(TuImageResultFragment fragment, TuSdkResult result)
    {
        // If any of the three is missing, the early return leaves the tool screen open and records
        // nothing.
        if (mEditMultipleFragment == null || fragment == null || result == null) return;
        // Dismisses the hub, then navigates back to close the tool screen; only result.imageFile
        // is appended to history, and result.image is not used here.
        fragment.hubDismissRightNow();
        fragment.navigatorBarBackAction(null);
        mEditMultipleFragment.appendHistory(result.imageFile);
    }

    @Override
    public void notifyResult(TuSdkResult result, Error error, TuFragment fragment) {
        // The origin fragment's activity is closed first, and only when auto-dismiss is on and an
        // origin exists; the base then notifies the delegate.
        if (isAutoDismissWhenCompleted() && mOrginFragment != null)
            mOrginFragment.dismissActivityWithAnim();
        super.notifyResult(result, error, fragment);
    }

    @Override
	public void onTuEditMultipleFragmentEdited(
			TuEditMultipleFragment fragment, TuSdkResult result) 
	{
		// The final multi-edit result is passed on with a null error.
		notifyResult(result, null, fragment);
	}
	
	@Override
	public boolean onTuEditMultipleFragmentEditedAsync(
			TuEditMultipleFragment fragment, TuSdkResult result) 
	{
		return false;
	}

    @Override
    public void onTuEditMultipleFragmentAction(TuEditMultipleFragment fragment,
                                   TuEditActionType type)
    {
        // A null type is ignored, and any type without a case here falls to default and does
        // nothing.
        if(type != null)
        {
            switch (type) 
            {
                case TypeEdit:
                    handleEditButton(fragment);
                    break;
                case TypeFilter:
                    handleFilterButton(fragment);
                    break;
                case TypeSticker:
                    handleStickerButton(fragment);
                    break;
                case TypeSkin:
                    handleSkinButton(fragment);
                    break;
                case TypeSmudge:
                    handleSmudgeButton(fragment);
                    break;
                case TypeAdjust:
                    handleAdjustButton(fragment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理append图片事件
     *
     * @param multipleFragment
     */
    @Override
    public void onTuEditMultipleFragmentAppendImageAction(final TuEditMultipleFragment multipleFragment)
    {
        // On completion the anonymous delegate dismisses the last fragment's hub, converts the
        // result (null gives an empty list) and appends those drafts to the multi-edit fragment.
        TuAlbumMultipleComponent component = TuSdkGeeV2.albumMultipleCommponent(
                activity(), new TuSdkComponent.TuSdkComponentDelegate()
        {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
            {
                lastFragment.hubDismissRightNow();
                List<TuDraftImageWrap> list = resultToDraftImageList(result);
                multipleFragment.appendDraftImages(list);
            }
        });
        // Remaining slots are the maximum count minus the current drafts; for example, a maximum
        // of 9 with 4 drafts allows 5 selections. The value is written into the shared album
        // option, so it persists until the next append.
        componentOption().albumMultipleComponentOption().albumListOption()
                .setMaxSelection(componentOption().getMaxEditImageCount() -
                        multipleFragment.getDraftImageList().size());
        component.setComponentOption(componentOption().albumMultipleComponentOption());
        // Auto-dismiss closes the album screens once the selection completes.
        component.setAutoDismissWhenCompleted(true).showComponent();
    }

	@Override
	public void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment,
                                            TuSdkResult result)
    {
		// Cutter results follow the same path as every other tool.
		onActionEdited(fragment, result);
	}
    
    @Override
    public boolean onTuEditCuterFragmentEditedAsync(
            TuEditCuterFragment fragment, TuSdkResult result) 
    {
        setEntryDisplayImage(result.image);
        return false;
    }

	/**
	 * 处理滤镜动作
	 * @param fragment
	 */
    public void handleFilterButton(TuEditMultipleFragment fragment)
    {
        // Setting this component as delegate sends filter results back to
        // onTuEditFilterFragmentEdited.
        TuEditFilterFragment f = componentOption().editFilterOption().fragment();
    	f.setDelegate(this);
    	handleAction(fragment, f);
    }
	
	@Override
	public void onTuEditFilterFragmentEdited(TuEditFilterFragment fragment,
                                             TuSdkResult result)
    {
		onActionEdited(fragment, result);
	}
	
	@Override
	public boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment fragment,
			TuSdkResult result) 
	{
		setEntryDisplayImage(result.image);
		return false;
	}

    /**
     * 处理美颜动作
     *
     * @param fragment
     */
    public void handleSkinButton(TuEditMultipleFragment fragment)
    {
        // The skin screen is built from its own option and opened through the same handleAction
        // path as the other tools.
        TuEditSkinFragment f = componentOption().editSkinOption().fragment();
        f.setDelegate(this);
        handleAction(fragment, f);
    }

    @Override
    public void onTuFilterResultFragmentEdited(TuFilterResultFragment fragment, TuSdkResult result) {
        // Routes results from screens that report through the filter-result delegate the same way
        // as the other tools.
        onActionEdited(fragment, result);
    }

    @Override
    public boolean onTuFilterResultFragmentEditedAsync(TuFilterResultFragment fragment, TuSdkResult result) {
        setEntryDisplayImage(result.image);
        return false;
    }

    /**
     * 处理贴纸
     *
     * @param multipleFragment
     */
    public void handleStickerButton(final TuEditMultipleFragment multipleFragment)
    {
        // Sticker editing takes two steps: a chooser screen first, then, on selection, the chooser
        // is closed and the sticker editor opens with the chosen data.
        TuStickerChooseFragment fragment = new TuStickerChooseFragment();
        fragment.setDelegate(new TuStickerChooseFragment.TuStickerChooseFragmentDelegate() {
            @Override
            public void onTuStickerChooseFragmentSelected(TuStickerChooseFragment chooseFragment, StickerData stickerData) {
                chooseFragment.dismissActivity();
                TuEditStickerFragment f = componentOption().editStickerOption().fragment();
                f.setChooseStickerData(stickerData);
                // TuEditMultipleComponent.this is needed because plain this inside the anonymous
                // class is the chooser delegate.
                f.setDelegate(TuEditMultipleComponent.this);
                handleAction(multipleFragment, f);
            }
        });
        // The chooser receives no temp file path; only the sticker editor opened after a selection
        // does, through handleAction.
        presentModalNavigationActivity(fragment, TuAnimType.fade, TuAnimType.fade,mIsFullscreen);
    }

    @Override
    public void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result) {
        onActionEdited(fragment, result);
    }

    @Override
    public boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result) {
        setEntryDisplayImage(result.image);
        return false;
    }
	
    private void handleAdjustButton(TuEditMultipleFragment fragment)
    {
        // The adjust screen is built from its own option and opened through handleAction, like the
        // other tools.
        TuEditAdjustFragment f = componentOption().editAdjustOption().fragment();
        f.setDelegate(this);
        handleAction(fragment, f);
    }
	
    public void handleEditButton(TuEditMultipleFragment fragment)
    {
        // The general edit screen reports back through onTuEditFragmentEdited.
        TuEditFragment f = componentOption().editOption().fragment();
        f.setDelegate(this);
        handleAction(fragment, f);
    }

    /**
     * 处理涂抹动作
     * @param fragment
     */
    private void handleSmudgeButton(TuEditMultipleFragment fragment)
    {
        // The smudge screen reports back through onTuEditSmudgeFragmentEdited.
        TuEditSmudgeFragment f = componentOption().editSmudgeOption().fragment();
        f.setDelegate(this);
        handleAction(fragment, f);
    }

    @Override
    public void onTuEditSmudgeFragmentEdited(TuEditSmudgeFragment fragment, TuSdkResult result) {
        onActionEdited(fragment, result);
    }

    @Override
    public boolean onTuEditSmudgeFragmentEditedAsync(TuEditSmudgeFragment fragment, TuSdkResult result) {
        setEntryDisplayImage(result.image);
        return false;
    }

    @Override
    public void onTuEditWipeAndFilterFragmentEdited(TuEditWipeAndFilterFragment fragment, TuSdkResult result) {
        // Wipe-and-filter results are routed into history like the other tools.
        onActionEdited(fragment, result);
    }

    @Override
    public boolean onTuEditWipeAndFilterFragmentEditedAsync(TuEditWipeAndFilterFragment fragment, TuSdkResult result) {
        setEntryDisplayImage(result.image);
        return false;
    }

    @Override
    public void onTuEditFragmentEdited(TuEditFragment fragment, TuSdkResult result) {
        // General edit results are appended to history in the same way as the other tools.
        onActionEdited(fragment, result);
    }

    @Override
    public boolean onTuEditFragmentEditedAsync(TuEditFragment fragment, TuSdkResult result) {
        setEntryDisplayImage(result.image);
        return false;
    }
}
