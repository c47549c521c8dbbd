/*
 * Hosts a tabbed pager of sticker categories, one StickerListFragment page each, and forwards
 * chosen stickers to an OnStickerSelectedListener. The view starts with an empty pager and a
 * loading EmptyView whose fetch listener calls loadStickers. A successful result fills the pager,
 * selects the category named in the result, and asks that page to refresh. Stickers arrive either
 * straight from a page's adapter or through onActivityResult when StickerDetailActivity returns
 * with request code 1002. Pages get the listener only in getItem, so it has to be set before
 * categories arrive.
 */
package com.valsaro.android.image.sticker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.sticker.model.GetStickerResult;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.image.sticker.model.StickerCategory;
import com.valsaro.android.image.sticker.request.GetStickerRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

/**
 * 贴纸选择
 */
public class StickerChooseFragment extends BaseFragment {
    private SmartTabLayout tabLayout;
    private ViewPagerAnalyzer viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private EmptyView emptyView;
    private GetStickerRequest stickerRequest;
    private OnStickerSelectedListener selectListener;

    /**
     * Read from the arguments in onCreateView and passed to every page; a missing argument gives
     * 0.
     */
    private int fromSource = 0;

    public static StickerChooseFragment newInstance(int fromSource) {
        StickerChooseFragment f = new StickerChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_source", fromSource);
        f.setArguments(bundle);
        return f;
    }

    public void setSelectListener(OnStickerSelectedListener listener) {
        selectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_choose_fragment, container, false);
        // Relies on creation through newInstance; otherwise getArguments() returns null.
        fromSource = getArguments().getInt("from_source");
        initViews(view);
        initTabs(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setText("贴纸");
    }

    private void initTabs(View view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tabs);
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                analyse("贴纸页-tab点击");
            }
        });
        viewPager = (ViewPagerAnalyzer) view.findViewById(R.id.tab_viewpager);
        // Categories start as null, so getCount is 0 and no page exists until a load succeeds.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                loadStickers();
            }

            @Override
            public void onFetchEnd() {
            }
        });
        // No request is sent here directly; loadStickers runs only from the listener's
        // onFetchStart.
        emptyView.showLoading();
    }

    private class CategoryPagerAdapter extends AnalysePagerAdapter {
        /**
         * Null until the first successful load. getItem and getPageTitle index it without a check
         * and rely on getCount being 0 until then.
         */
        private List<StickerCategory> categories;

        public CategoryPagerAdapter(FragmentManager fm, List<StickerCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its category id, this fragment's fromSource and the current listener
            // when it is created; a listener set later does not reach pages that already exist.
            StickerListFragment fragment = StickerListFragment.newInstance(categories.get(position).categoryId, fromSource);
            fragment.setSelectListener(selectListener);
            return fragment;
        }

        @Override
        public int getCount() {
            return (categories != null) ? categories.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        public void setCategories(List<StickerCategory> categories) {
            this.categories = categories;
            // Makes the pager rebuild its pages for the new category count.
            notifyDataSetChanged();
        }

    }

    private void loadStickers() {
        // A new request is built only when none exists or the last one has finished, so fetch
        // triggers during a running load are ignored.
        if (stickerRequest == null || stickerRequest.isFinished()) {
            stickerRequest = new GetStickerRequest();
            stickerRequest.setCallback(new ResultCallback<GetStickerResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(GetStickerResult result) {
                    // Results that arrive after the activity is gone or finishing are dropped, so
                    // no views are touched.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        emptyView.setVisibility(View.GONE);
                        pagerAdapter.setCategories(result.getStickerCategories());
                        // Binding the tab strip again makes it rebuild its tabs from the new page
                        // titles.
                        tabLayout.setViewPager(viewPager);
                        // Falls back to the first tab when the selected id is not in the list.
                        int selectedPosition = findCategoryPosition(result.getStickerCategories(), result.mSelectedStickerCategoryId);
                        viewPager.setCurrentItem(selectedPosition);
                        // Reads back the pager's actual current item instead of assuming
                        // selectedPosition.
                        int position = viewPager.getCurrentItem();
                        // Finds the visible page by the tag its fragment manager uses. refresh
                        // only starts a load when that page has no items and no request in flight.
                        Fragment page = getChildFragmentManager().findFragmentByTag(
                                AndroidUtils.getSwitcherTag(R.id.tab_viewpager, position));
                        if (page instanceof StickerListFragment) {
                            ((StickerListFragment) page).refresh();
                        }
                    } else {
                        // On a failed result, the server message is shown and then the retry
                        // state.
                        ToastUtils.showShortToast(result.mMessage);
                        showRetry();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showRetry();
                }
            });
            addRequest(stickerRequest);
        }
    }

    /**
     * Returns the index of the category whose categoryId matches. It returns 0 for a null or empty
     * list or when nothing matches.
     */
    private int findCategoryPosition(List<StickerCategory> categories, int selectedCategoryId) {
        if (!CollectionUtils.isEmpty(categories)) {
            for (int i = 0; i < categories.size(); i ++) {
                if (categories.get(i).categoryId == selectedCategoryId) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void showRetry() {
        // A retry click only returns to the loading state; the actual request comes from the
        // fetching listener.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 1002 is the request code StickerAdapter uses when it opens StickerDetailActivity
                // from its parent fragment.
                case 1002:
                    // The chosen sticker and its group come from the "sticker" and "sticker_group"
                    // extras; either is null if that extra is absent.
                    Sticker sticker = data.getParcelableExtra("sticker");
                    List<Sticker> stickers = data.getParcelableArrayListExtra("sticker_group");
                    if (selectListener != null) {
                        // Unlike adapter taps, this path always passes this fragment as the first
                        // argument.
                        selectListener.onStickerSelected(this, sticker, stickers);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * stickerChooseFragment may be null when the tap comes from an adapter not hosted inside this
     * fragment; stickers is the group the chosen sticker belongs to.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerChooseFragment stickerChooseFragment, Sticker sticker, List<Sticker> stickers);
    }
}
