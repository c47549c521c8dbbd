/*
 * Shows sticker categories as tabs over a pager whose pages are StickerListFragment instances.
 * onCreateView reads from_source set by newInstance, then wires the back button, tabs, pager and
 * empty view. initView ends in the empty view's loading state, and the empty view's fetch-start
 * callback is the only caller of requestSticker. A successful response fills the adapter, rebuilds
 * the tabs, selects the response's category and asks that page to refresh; a failure shows a
 * retryable error. mDelegate and mFromSource go to every page the adapter creates, and
 * onActivityResult forwards a sticker chosen in another screen to the same delegate.
 */
package com.valsaro.android.filter.sticker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalyzerFragmentPagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.model.GetStickerResult;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.filter.sticker.model.StickerCategory;
import com.valsaro.android.filter.sticker.request.GetStickerRequest;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸选择列表页面
 */

public class StickerChooseFragment extends BaseFragment {

    public static final String TAG = "StickerChooseFragment";

    /**
     * Every method, including those of the inner listeners and adapter, first passes its arguments
     * and a per-method number to PatchProxy.isSupport with this field; when that reports support,
     * the body is skipped and the value from PatchProxy.accessDispatch is returned instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private SmartTabLayout mTabStrip;
    private ViewPagerAnalyzer mViewPager;
    private TuCustomStickerListFragmentAdapter mViewPagerAdapter;
    private EmptyView mEmptyView;

    /**
     * Kept so requestSticker can tell whether an earlier fetch is still running; each started
     * request replaces it with a new object.
     */
    private GetStickerRequest mGetStickerRequest;

    /**
     * Read from the arguments in onCreateView and passed to every StickerListFragment the adapter
     * creates; stays 0 until then.
     */
    private int mFromSource = 0;

    /**
     * Stores fromSource under from_source in the arguments; onCreateView reads it back, so a
     * fragment created without this method has null arguments and onCreateView fails at that read.
     */
    public static StickerChooseFragment newInstance(int fromSource) {
        if (PatchProxy.isSupport(new Object[]{fromSource}, null, changeQuickRedirect, true, 181, new Class[]{int.class}, StickerChooseFragment.class)){
            return (StickerChooseFragment) PatchProxy.accessDispatch(new Object[]{fromSource}, null, changeQuickRedirect, true, 181, new Class[]{int.class}, StickerChooseFragment.class);
        }
        StickerChooseFragment fragment = new StickerChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_source", fromSource);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives the chosen sticker; may be null, in which case onActivityResult drops the result.
     */
    private TuStickerChooseFragmentDelegate mDelegate;

    /**
     * Call before pages are built: getItem copies the current value into each StickerListFragment
     * when it creates it, so pages created earlier keep whatever delegate, possibly null, was set
     * at that time.
     */
    public void setDelegate(TuStickerChooseFragmentDelegate listener) {
        this.mDelegate = listener;
    }

    /**
     * mFromSource is read before initView so it is in place when the adapter later creates pages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 182, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)){
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 182, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        View view = inflater.inflate(R.layout.tu_sticker_choose_fragment, container, false);
        mFromSource = getArguments().getInt("from_source");

        initToolbar(view);

        initView(view);

        return view;
    }

    private void initToolbar(View view){
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 183, new Class[]{View.class}, void.class)){
            PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 183, new Class[]{View.class}, void.class);
            return;
        }
        //返回按钮
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            // Back closes the hosting activity as a whole rather than popping this fragment.
            @Override
            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 171, new Class[]{View.class}, void.class)){
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 171, new Class[]{View.class}, void.class);
                    return;
                }
                getActivity().finish();
            }
        });
        TextView toolbarName = (TextView) view.findViewById(R.id.toolbar_title);
        toolbarName.setText("贴纸");
    }

    /**
     * 初始化view
     */
    private void initView(final View view){
        // Links the tab strip to the pager, starts the adapter with no categories so zero pages
        // exist until data arrives, and puts the empty view in its loading state.
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 184, new Class[]{View.class}, void.class)){
            PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 184, new Class[]{View.class}, void.class);
            return;
        }
        //TabLayout
        mTabStrip = (SmartTabLayout) view.findViewById(R.id.tabs);
        mTabStrip.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            // Only reports the click under a fixed label; this listener does not change the page
            // itself.
            @Override
            public void onTabClicked(int position) {
                if (PatchProxy.isSupport(new Object[]{position}, this, changeQuickRedirect, false, 172, new Class[]{int.class}, void.class)){
                    PatchProxy.accessDispatch(new Object[]{position}, this, changeQuickRedirect, false, 172, new Class[]{int.class}, void.class);
                    return;
                }
                analyse("贴纸页-tab点击");
            }
        });

        //ViewPager
        mViewPager = (ViewPagerAnalyzer) view.findViewById(R.id.tab_viewpager);
        // A null list is allowed here because getCount treats it as zero pages.
        mViewPagerAdapter = new TuCustomStickerListFragmentAdapter(getChildFragmentManager(), null);

        mViewPager.setAdapter(mViewPagerAdapter);
        // This first link sees zero pages; onRequestSuccess links again once categories exist.
        mTabStrip.setViewPager(mViewPager);

        //列表为空页面
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mEmptyView.setFetchingListener(new EmptyView.FetchingListener() {
            // The empty view invokes this; onFetchEnd does nothing.
            @Override
            public void onFetchStart() {
                if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 173, new Class[0], void.class)){
                    PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 173, new Class[0], void.class);
                    return;
                }
                requestSticker();
            }

            @Override
            public void onFetchEnd() {

            }
        });
        // Content stays covered by the loading view until a successful response sets the empty
        // view to GONE.
        mEmptyView.showLoading();
    }

    /**
     * 请求列表数据
     */
    private void requestSticker(){
        // Builds a GetStickerRequest whose listener updates the UI, then passes it to the
        // inherited addRequest; nothing in this method sends it directly.
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 185, new Class[0], void.class)){
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 185, new Class[0], void.class);
            return;
        }
        // Returns early while an earlier request is still running, so repeated fetch-start
        // callbacks do not start two fetches at once; a finished request is replaced by a new one.
        if (mGetStickerRequest != null && !mGetStickerRequest.isFinished()) return;

        mGetStickerRequest = new GetStickerRequest();

        mGetStickerRequest.setRequestListener(new RequestListener<GetStickerResult>() {
            @Override
            public void onRequestSuccess(GetStickerResult result) {
                if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 174, new Class[]{GetStickerResult.class}, void.class)){
                    PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 174, new Class[]{GetStickerResult.class}, void.class);
                    return;
                }
                // The response can arrive after the activity is gone or finishing; the view
                // updates are skipped and the result is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A response can still report failure through isSuccess; exceptions reach
                // onRequestFailed instead.
                if (result.isSuccess()) {
                    mEmptyView.setVisibility(View.GONE);
                    // Replacing the list calls notifyDataSetChanged, so the pager re-reads count
                    // and titles.
                    mViewPagerAdapter.setCategories(result.getStickerCategories());
                    // Linked again so the tab strip rebuilds its tabs from the new titles.
                    mTabStrip.setViewPager(mViewPager);

                    // For categories with ids 3, 7 and 9 and mSelectedStickerCategoryId 7,
                    // indicateTab returns 1; an id not in the list gives 0, the first tab.
                    int index = indicateTab(result.getStickerCategories(), result.mSelectedStickerCategoryId);
                    mViewPager.setCurrentItem(index);

                    //触发fragment刷新
                    final int position = mViewPager.getCurrentItem();
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.tab_viewpager, position));
                    if (fragment instanceof StickerListFragment) {
                        ((StickerListFragment) fragment).refreshWhenNoData();
                    }
                } else {
                    // A server-reported failure shows its message first, then the retryable error
                    // view.
                    ToastUtils.show(result.mMessage);

                    resetAsFailed();
                }
            }

            // Exceptions show the error view without a toast.
            @Override
            public void onRequestFailed(Exception exception) {
                if (PatchProxy.isSupport(new Object[]{exception}, this, changeQuickRedirect, false, 175, new Class[]{Exception.class}, void.class)){
                    PatchProxy.accessDispatch(new Object[]{exception}, this, changeQuickRedirect, false, 175, new Class[]{Exception.class}, void.class);
                    return;
                }
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                resetAsFailed();
            }

            @Override
            public void onRequestComplete() {

            }
        });

        addRequest(mGetStickerRequest);
    }

    /**
     * 找到当前分类所在tab的位置
     */
    private int indicateTab(List<StickerCategory> stickerCategoryList, int stickerCategoryId){
        // Linear search by mId returning the first matching position; a null or empty list, or no
        // match, yields 0.
        if (PatchProxy.isSupport(new Object[]{stickerCategoryList, new Integer(stickerCategoryId)}, this, changeQuickRedirect, false, 186, new Class[]{List.class, int.class}, int.class)){
            return (int) PatchProxy.accessDispatch(new Object[]{stickerCategoryList, new Integer(stickerCategoryId)}, this, changeQuickRedirect, false, 186, new Class[]{List.class, int.class}, int.class);
        }
        if (!CollectionUtils.isEmpty(stickerCategoryList)){
            for (int i = 0; i < stickerCategoryList.size(); i ++){
                StickerCategory stickerCategory = stickerCategoryList.get(i);
                if (stickerCategory.mId == stickerCategoryId){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Switches the empty view to its error state; tapping it only calls showLoading, the same call
     * initView ends with, and starts no request here directly.
     */
    private void resetAsFailed(){
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 187, new Class[0], void.class)){
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 187, new Class[0], void.class);
            return;
        }
        mEmptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 176, new Class[]{View.class}, void.class)){
                    PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 176, new Class[]{View.class}, void.class);
                    return;
                }
                mEmptyView.showLoading();
            }
        });
    }

    /**
     * Pages are built on demand from categories: getItem creates a StickerListFragment for the
     * category at that position, carrying the outer fragment's mFromSource and current mDelegate.
     */
    private class TuCustomStickerListFragmentAdapter extends AnalyzerFragmentPagerAdapter {

        private List<StickerCategory> categories;

        public TuCustomStickerListFragmentAdapter(FragmentManager fm, List<StickerCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            if (PatchProxy.isSupport(new Object[]{position}, this, changeQuickRedirect, false, 177, new Class[]{int.class}, Fragment.class)){
                return (Fragment) PatchProxy.accessDispatch(new Object[]{position}, this, changeQuickRedirect, false, 177, new Class[]{int.class}, Fragment.class);
            }
            StickerListFragment fragment = StickerListFragment.newInstance(categories.get(position).mId, mFromSource);
            fragment.setTuStickerChooseFragmentDelegate(mDelegate);
            return fragment;
        }

        /**
         * The null check lets the adapter exist before any data arrives; getItem and getPageTitle
         * have no such check and depend on being asked only for positions below this count.
         */
        @Override
        public int getCount() {
            if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 178, new Class[0], int.class)){
                return (int) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 178, new Class[0], int.class);
            }
            return categories == null ? 0 : categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (PatchProxy.isSupport(new Object[]{position}, this, changeQuickRedirect, false, 179, new Class[]{int.class}, CharSequence.class)){
                return (CharSequence) PatchProxy.accessDispatch(new Object[]{position}, this, changeQuickRedirect, false, 179, new Class[]{int.class}, CharSequence.class);
            }
            return categories.get(position).mName;
        }

        /**
         * Keeps the given list by reference and notifies the pager so it re-reads pages and count.
         */
        public void setCategories(List<StickerCategory> categories) {
            if (PatchProxy.isSupport(new Object[]{categories}, this, changeQuickRedirect, false, 180, new Class[]{List.class}, void.class)){
                PatchProxy.accessDispatch(new Object[]{categories}, this, changeQuickRedirect, false, 180, new Class[]{List.class}, void.class);
                return;
            }
            this.categories = categories;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles only RESULT_OK with non-null data and request code 1002; the sticker and
     * sticker_group extras are forwarded to mDelegate, and either is null if its extra is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.isSupport(new Object[]{requestCode, resultCode, data}, this, changeQuickRedirect, false, 188, new Class[]{int.class, int.class, Intent.class}, void.class)){
            PatchProxy.accessDispatch(new Object[]{requestCode, resultCode, data}, this, changeQuickRedirect, false, 188, new Class[]{int.class, int.class, Intent.class}, void.class);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1002) {
                Sticker sticker = data.getParcelableExtra("sticker");
                ArrayList<Sticker> stickers = data.getParcelableArrayListExtra("sticker_group");
                if (mDelegate != null) {
                    mDelegate.onTuStickerChooseFragmentSelected(this, sticker, stickers);
                }
            }
        }
    }

    /**
     * Implemented by the host to receive a selected sticker together with its group; this fragment
     * passes itself as the first argument.
     */
    public interface TuStickerChooseFragmentDelegate {

        void onTuStickerChooseFragmentSelected(StickerChooseFragment tuCustomStickerSlimFragment, Sticker sticker, List<Sticker> stickers);

    }
}
