/*
 * Customizes the SDK's sticker-editing fragment: it swaps in its own root layout, looks up its
 * views by resource name on first use and caches them, and adds a horizontal strip of stickers
 * from the chosen group plus a button that opens StickerHomeActivity. A chosen sticker and its
 * group arrive through setChooseStickerData, the chooser delegate callback or onActivityResult
 * with request code 1001. They are kept in mChooseStickerData and mChooseStickerGroup so they can
 * be applied once the views exist. viewDidLoad pastes the pending sticker and fills the strip,
 * cancel and complete clicks go through dispatcherViewClick, and edit results are forwarded to
 * mDelegate.
 */
package com.valsaro.android.filter.sticker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.filter.sticker.activity.StickerHomeActivity;
import com.valsaro.android.filter.sticker.adapter.TuStickerGroupItemAdapter;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.TuMaskRegionView;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.geev2.impl.components.sticker.TuStickerOnlineFragment;
import org.lasque.tusdk.geev2.impl.components.widget.sticker.StickerBarView;
import org.lasque.tusdk.impl.components.widget.sticker.StickerView;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;
import org.lasque.tusdk.modules.view.widget.sticker.StickerCategory;

public class TuCustomEditStickerFragment extends TuEditStickerFragment implements StickerChooseFragment.TuStickerChooseFragmentDelegate {

    public static final String TAG = "TuCustomEditStickerFragment";

    private ImageView mImageView;

    private TuMaskRegionView mCutRegionView;

    private StickerView mStickerView;

    /**
     * Typed with the superclass's delegate interface, not the same-named one nested at the end of
     * this class; setDelegate also registers it as the error listener.
     */
    private TuEditStickerFragment.TuEditStickerFragmentDelegate mDelegate;

    private RecyclerView mRvStickerGroup;

    private TuSdkImageButton mCancelButton;

    /**
     * Kept so that a listener set before the cancel button is found still gets attached when
     * getCancelButton first resolves it.
     */
    private View.OnClickListener mOnCancelButtonClickListener;

    private TuSdkImageButton mCompleteButton;

    private TextView mGroupNameTextView;

    private ImageView mMoreStickerButton;

    /**
     * Sticker waiting to be pasted; viewDidLoad applies it if it was set before the view existed.
     */
    private Sticker mChooseStickerData;

    private int mGridWidth;

    private int mGridHeight;

    /**
     * Starts at -1 rather than 0 and keeps that value until setGridPadding is called.
     */
    private int mGridPadding = -1;

    private int mGridLayoutId;

    private List<StickerCategory> mCategories;

    private StickerView.StickerViewDelegate mStickerViewDelegate;

    /**
     * Never null and starts empty; holds its own copy of the current group, so clearing or
     * changing the caller's list later does not affect it.
     */
    private List<Sticker> mChooseStickerGroup = new ArrayList<>(0);

    /**
     * Stays null until getStickerGroupView finds the RecyclerView, so code that touches it must
     * run after that lookup.
     */
    private TuStickerGroupItemAdapter mStickerItemAdapter;

    @Override
    public TuEditStickerFragment.TuEditStickerFragmentDelegate getDelegate()
    {
        return this.mDelegate;
    }

    @Override
    public void setDelegate(TuEditStickerFragment.TuEditStickerFragmentDelegate delegate)
    {
        this.mDelegate = delegate;
        // The delegate doubles as the component's error listener, so clearing it with null also
        // clears error reporting.
        setErrorListener(delegate);
    }

    /**
     * 创建视图，先设置自定义根视图布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The value from getLayoutId is passed here, but the override below ignores its argument.
        setRootViewLayoutId(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setRootViewLayoutId(int rootViewLayoutId)
    {
        // Whatever id is passed is discarded; the root layout is always the custom sticker-edit
        // layout, looked up by name.
        super.setRootViewLayoutId(TuSdkContext.getLayoutResId("tu_custom_geev2_impl_component_sticker_edit_sticker_fragment"));
    }

    @Override
    public void notifyProcessing(TuSdkResult result)
    {
        // When showResultPreview reports true, the result is only previewed and the delegate is
        // not notified.
        if (showResultPreview(result)) return;
        if (mDelegate == null) return;
        mDelegate.onTuEditStickerFragmentEdited(this, result);
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result)
    {
        // Returning false without a delegate signals that nobody took the result asynchronously.
        if (mDelegate == null) return false;
        return mDelegate.onTuEditStickerFragmentEditedAsync(this, result);
    }

    @Override
    public int getGridWidth()
    {
        // The grid getters and setters only store values here; how they are used depends on the
        // superclass.
        return mGridWidth;
    }

    @Override
    public void setGridWidth(int gridWidth)
    {
        this.mGridWidth = gridWidth;
    }

    @Override
    public int getGridHeight()
    {
        return mGridHeight;
    }

    @Override
    public void setGridHeight(int gridHeight)
    {
        this.mGridHeight = gridHeight;
    }

    @Override
    public int getGridPadding()
    {
        return mGridPadding;
    }

    @Override
    public void setGridPadding(int gridPadding)
    {
        this.mGridPadding = gridPadding;
    }

    @Override
    public int getGridLayoutId()
    {
        return mGridLayoutId;
    }

    @Override
    public void setGridLayoutId(int gridLayoutId)
    {
        this.mGridLayoutId = gridLayoutId;
    }

    @Override
    public List<StickerCategory> getCategories()
    {
        return mCategories;
    }

    @Override
    public void setCategories(List<StickerCategory> categories)
    {
        this.mCategories = categories;
    }

    @Override
    public StickerView.StickerViewDelegate getStickerViewDelegate()
    {
        return mStickerViewDelegate;
    }

    @Override
    public void setStickerViewDelegate(StickerView.StickerViewDelegate stickerViewDelegate)
    {
        this.mStickerViewDelegate = stickerViewDelegate;
    }

    /**
     * 图片视图
     */
    @Override
    public ImageView getImageView()
    {
        // Like the other lazy getters, a null lookup is not cached, so a later call tries
        // getViewById again.
        if (mImageView == null)
        {
            mImageView = (ImageView) getViewById("lsq_imageView");
        }

        return mImageView;
    }

    /**
     * 粘贴表情视图
     */
    @Override
    public StickerView getStickerView()
    {
        if (mStickerView == null)
        {
            mStickerView = (StickerView) getViewById("lsq_stickerView");
            // The delegate is applied only when the view is first resolved; calling
            // setStickerViewDelegate afterwards does not reach a view that is already cached.
            if (mStickerView != null) mStickerView.setDelegate(getStickerViewDelegate());
        }
        return mStickerView;
    }

    /**
     * 圈选区域
     */
    @Override
    public TuMaskRegionView getCutRegionView()
    {
        if (mCutRegionView == null)
        {
            mCutRegionView = (TuMaskRegionView) getViewById("lsq_cutRegionView");

            if (mCutRegionView != null)
            {
                mCutRegionView.setEdgeMaskColor(TuSdkContext.getColor("lsq_geev2_background_editor"));
                // ARGB value: alpha 0x80 (128 of 255) over white, giving a half-transparent white
                // edge.
                mCutRegionView.setEdgeSideColor(0x80FFFFFF);
            }
        }

        return mCutRegionView;
    }

    /**
     * 获取表情项RecyclerView
     */
    public RecyclerView getStickerGroupView() {
        if (mRvStickerGroup == null) {
            mRvStickerGroup = (RecyclerView) getViewById("lsq_rv_sticker_group_items");
            if (mRvStickerGroup != null) {
                mRvStickerGroup.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false));
                // The adapter reports taps back to this fragment through the chooser delegate, so
                // onTuStickerChooseFragmentSelected handles strip selections.
                mStickerItemAdapter = new TuStickerGroupItemAdapter(this, null);
                mStickerItemAdapter.setTuStickerChooseFragmentDelegate(this);
                mRvStickerGroup.setAdapter(mStickerItemAdapter);
                // A group set before the strip existed is loaded here so it is not lost.
                if (!CollectionUtils.isEmpty(mChooseStickerGroup)) {
                    mStickerItemAdapter.addItems(mChooseStickerGroup);
                }
            }
        }

        return mRvStickerGroup;
    }

    /**
     * 获取更多表情按钮
     */
    public ImageView getMoreStickerButton() {
        if (mMoreStickerButton == null) {
            mMoreStickerButton = (ImageView) getViewById("lsq_iv_more_sticker");
            if (mMoreStickerButton != null) {
                mMoreStickerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), StickerHomeActivity.class);
                        // Shares request code 1001 with handleListButton, so onActivityResult
                        // treats both launches the same; only this path adds the from_source
                        // extra.
                        intent.putExtra("from_source", 2);
                        startActivityForResult(intent, 1001);
                    }
                });
            }
        }
        return mMoreStickerButton;
    }

    /**
     * 设置取消按钮点击事件
     */
    public void setOnCancelButtonClickListener(View.OnClickListener listener)
    {
        // Calling the getter may resolve the button now and attach the default listener, which is
        // then replaced on the next line.
        TuSdkImageButton cancelButton = getCancelButton();
        if (cancelButton != null) cancelButton.setOnClickListener(listener);
        // If the button is not found yet, the stored listener is attached later by
        // getCancelButton.
        mOnCancelButtonClickListener = listener;
    }
    /**
     * 取消按钮
     */
    @Override
    public TuSdkImageButton getCancelButton()
    {
        if (mCancelButton == null)
        {
            mCancelButton = (TuSdkImageButton) getViewById("lsq_bar_cancelButton");

            if (mCancelButton != null)
            {
                // A custom cancel listener, if one was set earlier, takes the place of the default
                // dispatch through dispatcherViewClick.
                if (mOnCancelButtonClickListener != null) mCancelButton.setOnClickListener(mOnCancelButtonClickListener);
                else mCancelButton.setOnClickListener(mButtonClickListener);
            }
        }

        return mCancelButton;
    }

    /**
     * 完成按钮
     */
    @Override
    public TuSdkImageButton getCompleteButton()
    {
        if (mCompleteButton == null)
        {
            mCompleteButton = (TuSdkImageButton) getViewById("lsq_bar_completeButton");

            if (mCompleteButton != null)
                mCompleteButton.setOnClickListener(mButtonClickListener);
        }

        return mCompleteButton;
    }

    /**
     * 获取表情类别名称视图
     */
    @Override
    public TextView getGroupNameTextView() {
        if (mGroupNameTextView == null) {
            mGroupNameTextView = (TextView) getViewById("lsq_sticker_bar_group_name");
        }
        return mGroupNameTextView;
    }

    protected View.OnClickListener mButtonClickListener = new TuSdkViewHelper.OnSafeClickListener()
    {
        @Override
        public void onSafeClick(View v)
        {
            dispatcherViewClick(v);
        }
    };
    /**
     * 视图行为事件
     */
    @Override
    public void dispatcherViewClick(View v)
    {

        // Matches by view id; the getters may resolve the buttons lazily here, and clicks from any
        // other view are ignored.
        if (equalViewIds(v, getCancelButton()))
        {
            handleBackButton();
        } else if (equalViewIds(v, getCompleteButton()))
        {
            handleCompleteButton();
        }
    }

    @Override
    public void loadView(ViewGroup view) {
        // Each getter is called once here to look up the views and attach their listeners and the
        // strip adapter ahead of use.
        super.loadView(view);
        getImageView();
        getStickerView();
        getCutRegionView();
        getCancelButton();
        getCompleteButton();
        getMoreStickerButton();
        getStickerGroupView();
    }

    @Override
    public void viewDidLoad(ViewGroup view)
    {
        super.viewDidLoad(view);
        // The image is loaded through the superclass; asyncLoadImageCompleted receives the result.
        loadImageWithThread();
        if (mChooseStickerData != null) {
            appendStickerItem(mChooseStickerData);
        }
        if (!CollectionUtils.isEmpty(mChooseStickerGroup)) {
            // showStickerGroupStickers clears the adapter first, so a group the strip already
            // loaded is not added twice.
            showStickerGroupStickers(mChooseStickerGroup);
        }
    }

    /**
     * 设置当前选择的表情功能数据
     * @param stickerData
     * @param stickerGroup
     */
    public void setChooseStickerData(Sticker stickerData, List<Sticker> stickerGroup) {
        this.mChooseStickerData = stickerData;
        // Example: a new sticker with an empty or null group clears both the stored list and any
        // adapter items, leaving the strip empty.
        mChooseStickerGroup.clear();
        // If the adapter exists the strip is updated at once; otherwise getStickerGroupView loads
        // mChooseStickerGroup when it creates it.
        if (mStickerItemAdapter != null) {
            mStickerItemAdapter.clearItems();
        }
        if (!CollectionUtils.isEmpty(stickerGroup)) {
            mChooseStickerGroup.addAll(stickerGroup);
            if (mStickerItemAdapter != null) {
                mStickerItemAdapter.addItems(stickerGroup);
            }
        }
    }

    /**
     * 显示表情类别平铺表情
     * @param stickerGroup
     */
    public void showStickerGroupStickers(List<Sticker> stickerGroup) {
        // An empty or null group is ignored and the strip keeps its previous items; otherwise the
        // adapter must already exist, having been created by getStickerGroupView.
        if (!CollectionUtils.isEmpty(stickerGroup)) {
            mStickerItemAdapter.clearItems();
            mStickerItemAdapter.addItems(stickerGroup);
            mStickerItemAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 图片异步加载完成
     */
    @Override
    public void asyncLoadImageCompleted(final Bitmap loadBitmap)
    {
        super.asyncLoadImageCompleted(loadBitmap);

        // A null bitmap skips the mask, so the image view and region ratio keep their previous
        // state.
        if (loadBitmap != null)
        {
            setImageRegionMask(loadBitmap);
        }
    }

    /**
     * 显示图片区域
     *
     * @param bitmap
     */
    @Override
    public void setImageRegionMask(final Bitmap bitmap)
    {
        if (bitmap != null)
        {
            if (getImageView() != null)
            {
                getImageView().setImageBitmap(bitmap);
            }

            if (getCutRegionView() != null)
            {
                // The cut region takes the aspect ratio of the loaded bitmap so it matches the
                // image shape.
                getCutRegionView().setRegionRatio(TuSdkSize.create(bitmap).getRatioFloat());
            }
        }
    }

    /**
     * 添加一个表情贴入界面
     * @param sticker
     */
    public void appendStickerItem(Sticker sticker) {
        // A null sticker is ignored; otherwise its image is fetched through the image loader and
        // pasted from the success callback.
        if(sticker != null) {
            ImageLoaderBuilder.with(this).load(sticker.mStickerImg).listener(new ImageLoadListener() {
                @Override
                public void onLoadStarted() {
                }
                @Override
                public void onLoadSuccessed(Bitmap bitmap, Object otherInfo) {
                    // The callback may run after the fragment has left its activity, so nothing is
                    // pasted in that case.
                    if(!isFinishing()) {
                        // Also acts as a null check, because null is never an instance of Bitmap.
                        if (bitmap instanceof Bitmap) {
                            // Calls the Bitmap overload of appendStickerItem, not this method
                            // again.
                            appendStickerItem(bitmap);
                        }
                    }
                }
                @Override
                public void onLoadFailed() {
                }
            }).start();
        }
    }

    private boolean isFinishing() {
        boolean finishing = false;
        // Counts as finishing both when the fragment is detached (no activity) and when the host
        // activity is closing.
        if(null == getActivity() || getActivity().isFinishing()) {
            finishing = true;
        }

        return finishing;
    }

    /**
     * 处理列表按钮事件
     */
    @Override
    public void handleListButton() {
        Activity context = getActivity();
        Intent intent = new Intent(context, StickerHomeActivity.class);
        // Unlike the more-sticker button, this launch adds no from_source extra.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onTuStickerChooseFragmentSelected(StickerChooseFragment fragment,
                                                     Sticker stickerData,
                                                     List<Sticker> stickerGroup) {
        mChooseStickerData = stickerData;
        // Pasting starts before the strip is updated, and the image arrives later through the
        // loader callback.
        appendStickerItem(mChooseStickerData);
        mChooseStickerGroup.clear();
        if (!CollectionUtils.isEmpty(stickerGroup)) {
            mChooseStickerGroup.addAll(stickerGroup);
        }
        // Example: with a null group the stored list is cleared, this call does nothing on the
        // empty list, and the strip keeps its previous items.
        showStickerGroupStickers(mChooseStickerGroup);

        // The chooser's host activity is finished so the user returns to the editor, unless it is
        // already closing.
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 在线贴纸按钮事件
     */
    @Override
    public void handleOnlineButton()
    {
        TuStickerOnlineFragment fragment = new TuStickerOnlineFragment();
        // This fragment receives the online fragment's callbacks as its delegate.
        fragment.setDelegate(this);
        presentModalNavigationActivity(fragment, true);
    }

    /**
     * 选择了贴纸项
     *
     * @param sender 视图
     */
    @Override
    public void onStickerBarViewChooseStickerItemSelected(StickerBarView sender)
    {
        // Routes sticker bar selections to the same StickerHomeActivity launch as the list button.
        this.handleListButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1001 is handled; other codes fall through to
        // the superclass handling above.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                Sticker sticker = data.getParcelableExtra("sticker");
                List<Sticker> stickerGroup = data.getParcelableArrayListExtra("sticker_group");
                // Pasting starts first, then setChooseStickerData stores the sticker and replaces
                // the strip with the returned group.
                appendStickerItem(sticker);
                setChooseStickerData(sticker, stickerGroup);
            }
        }
    }

    /**
     *  粘贴图组件 代理
     */
    public interface TuEditStickerFragmentDelegate extends TuSdkComponentErrorListener
    {
        /**
         * 处理粘贴图处理后的结果
         *
         * @param fragment 粘贴图组件
         * @param result   粘贴图组件结果
         */
        void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result);

        /**
         * 处理粘贴图处理后的结果 异步
         *
         * @param fragment 粘贴图组件
         * @param result   粘贴图组件结果
         */
        boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result);

    }
}
