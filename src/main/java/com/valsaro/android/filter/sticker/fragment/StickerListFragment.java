/*
 * A grid of stickers for one category, with a row-spanning title before each group. Category -1
 * reads the recent-sticker history from StickerPreference, and any other id sends a
 * GetStickerRequest. The fragment must be built with newInstance so that onCreateView can read its
 * arguments. The delegate must be set before the view is created, because initView passes it to
 * the adapter only once. The fragment subscribes to the EventBus while its view exists, and on a
 * StickerChooseEvent it rebuilds the recent list from the history.
 */
package com.valsaro.android.filter.sticker.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.adapter.TuStickerItemAdapter;
import com.valsaro.android.filter.sticker.event.StickerChooseEvent;
import com.valsaro.android.filter.sticker.model.GetStickerResult;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.filter.sticker.model.StickerTopic;
import com.valsaro.android.filter.sticker.request.GetStickerRequest;
import com.valsaro.android.filter.sticker.utils.StickerPreference;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 贴纸选择列表
 */
public class StickerListFragment extends BaseFragment {

    /**
     * Bundle key for the category id; -1 marks the recent-use category.
     */
    private final static String KEY_CATEGORY_ID = "category_id";
    private int mCategoryId;

    private RecyclerView mRecyclerView;
    private TuStickerItemAdapter mStickerItemAdapter;
    /**
     * Starts at 2, but onCreateView always overwrites it with the "from_source" argument.
     */
    private int mFromSource = 2;
    private EmptyView mEmptyView;
    private GetStickerRequest mGetStickerRequest;
    /**
     * Copied into the adapter only in initView, so assigning it later does not reach an existing
     * adapter.
     */
    private StickerChooseFragment.TuStickerChooseFragmentDelegate mDelegate;
    
    public static StickerListFragment newInstance(int categoryId, int fromSource){
        StickerListFragment fragment = new StickerListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CATEGORY_ID, categoryId);
        args.putInt("from_source", fromSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tu_sticker_list_fragment, container, false);
        // getArguments() has content only when the fragment came from newInstance.
        mCategoryId = getArguments().getInt(KEY_CATEGORY_ID);
        mFromSource = getArguments().getInt("from_source");

        initView(view);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        return view;
    }
    
    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_sticker_list);
        // Four columns per row, which the span lookup below divides up.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field when layout asks, so the adapter assigned below is
                // already set.
                int viewType = mStickerItemAdapter.getItemViewType(position);
                // View type 1 (titles) spans all 4 columns and type 2 spans 2, giving two per row;
                // any other type takes 1 column, four per row.
                return viewType == 1 ? 4 : viewType == 2 ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mStickerItemAdapter = new TuStickerItemAdapter(this, null);
        mStickerItemAdapter.setTuStickerChooseFragmentDelegate(mDelegate);
        mStickerItemAdapter.setFromSource(mFromSource);
        mRecyclerView.setAdapter(mStickerItemAdapter);
        
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // Loading is driven through the empty view: this callback picks the local history
                // for category -1 and the network for every other id.
                if (isRecentlyUseCategory()) {
                    loadStickersFromCache();
                } else {
                    requestStickers();
                }
            }

            @Override
            public void onFetchEnd() {

            }
        });

        // Shows the loading state as soon as the view is built.
        mEmptyView.showLoading();
    }
    
    public void setTuStickerChooseFragmentDelegate(StickerChooseFragment.TuStickerChooseFragmentDelegate delegate) {
        mDelegate = delegate;
    }
    
    private void requestStickers() {
        // Drops a second fetch while one is still running, so a repeated callback cannot send
        // duplicate requests.
        if (isRequesting()) return;

        mGetStickerRequest = new GetStickerRequest();
        mGetStickerRequest.setStickerCategoryId(mCategoryId);
        mGetStickerRequest.setRequestListener(new RequestListener<GetStickerResult>() {
            @Override
            public void onRequestSuccess(GetStickerResult response) {
                // Ignores a response that arrives after the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    // The old items are cleared before the new list is built, so a reload replaces
                    // the grid and does not append to it.
                    mStickerItemAdapter.clearItems();
                    List<Object> data = new ArrayList<>();

                    // The adapter is told whether this response carries the recommended block of
                    // topic images.
                    mStickerItemAdapter.setIsRecommendCategory(response.mNewSticker != null);
                    if (response.mNewSticker != null) {
                        //主题
                        TuStickerItemAdapter.StickerTopicTitle newStickerTitle = new TuStickerItemAdapter.StickerTopicTitle();
                        newStickerTitle.name = response.mNewSticker.mTopicName;
                        newStickerTitle.icon = response.mNewSticker.mTopicIcon;
                        data.add(newStickerTitle);

                        int size = response.mNewSticker.getNewStickerCategories().size();
                        for (int i = 0; i < size; i++) {
                            GetStickerResult.NewSticker.NewStickerCategory newStickerCategory = response.mNewSticker.getNewStickerCategories().get(i);
                            TuStickerItemAdapter.StickerTopicImage stickerTopicImage = new TuStickerItemAdapter.StickerTopicImage();
                            stickerTopicImage.categoryId = newStickerCategory.mStickerCategoryId;
                            stickerTopicImage.img = newStickerCategory.mStickerCategoryImg;
                            // Places each image in a two-column grid. With size 5, i=0 is top and
                            // left, and i=4 is left and bottom because 4/2 equals (5-1)/2=2. With
                            // size 4, both i=2 and i=3 are bottom.
                            stickerTopicImage.isTop = i < 2;
                            stickerTopicImage.isLeft = i % 2 == 0;
                            stickerTopicImage.isRight = !stickerTopicImage.isLeft;
                            stickerTopicImage.isBottom = i / 2 == (size - 1) / 2;
                            data.add(stickerTopicImage);
                        }
                    }

                    List<StickerTopic> stickerTopics = response.getStickerTopics();
                    for (StickerTopic stickerTopic : stickerTopics) {
                        // Topics with no stickers get no title, so an empty heading never appears.
                        if (CollectionUtils.isEmpty(stickerTopic.getStickers())) {
                            continue;
                        }
                        TuStickerItemAdapter.StickerTopicTitle stickerTopicTitle = new TuStickerItemAdapter.StickerTopicTitle();
                        stickerTopicTitle.name = stickerTopic.mTopicName;
                        stickerTopicTitle.icon = stickerTopic.mTopicIcon;
                        data.add(stickerTopicTitle);
                        data.addAll(stickerTopic.getStickers());
                    }
                    // Both sections were empty or missing, so the empty state is shown instead of
                    // a blank grid.
                    if (data.size() == 0) {
                        mEmptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        mStickerItemAdapter.addItems(data);
                    }

                } else {
                    ToastUtils.showToast(response.mMessage);
                    // An unsuccessful server result shows its message and then the same retry
                    // state as a network failure.
                    resetAsFailed();
                }
            }
            
            @Override
            public void onRequestFailed(Exception error) {
                if (getActivity() == null || getActivity().isFinishing()) {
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

    private boolean isRequesting(){
        // True only between addRequest and the request's completion. A finished or never-made
        // request allows a new fetch.
        return mGetStickerRequest != null && !mGetStickerRequest.isFinished();
    }
    
    private void resetAsFailed() {
        mEmptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button only switches back to loading. It goes through the empty view
                // again instead of calling requestStickers directly.
                mEmptyView.showLoading();
            }
        });
    }

    private boolean isRecentlyUseCategory() {
        return mCategoryId == -1;
    }

    private void loadStickersFromCache() {
        // History is read on every call, so each reload reflects what is stored at that moment.
        List<Sticker> stickers = StickerPreference.getInstance(getActivity()).getStickerHistory();
        // With no history, the empty state is shown and the adapter keeps its current items.
        if (CollectionUtils.isEmpty(stickers)) {
            mEmptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        mStickerItemAdapter.clearItems();
        // One extra slot for the title placed before the stickers.
        List<Object> data = new ArrayList<>(stickers.size() +1);
        TuStickerItemAdapter.StickerTopicTitle stickerTopicTitle = new TuStickerItemAdapter.StickerTopicTitle();
        stickerTopicTitle.name = "最近使用";
        // The recent-use title uses a local drawable resource instead of a server icon.
        stickerTopicTitle.iconRes = R.drawable.social_ic_funfalt_lately;
        data.add(stickerTopicTitle);
        data.addAll(stickers);
        mStickerItemAdapter.addItems(data);
    }

    public void refreshWhenNoData(){
        // Reloads only when the grid holds nothing and no request is in flight, so it neither
        // duplicates a fetch nor hides shown items.
        if (CollectionUtils.isEmpty(mStickerItemAdapter.getItems()) && !isRequesting()) {
            mEmptyView.showLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StickerChooseEvent event) {
        // An event without a chosen sticker, or one that arrives while the activity is gone, is
        // ignored.
        if (event.mChosenSticker == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        
        // Only the recent-use list depends on choices, so other categories keep their network
        // results.
        if (isRecentlyUseCategory()) {
            loadStickersFromCache();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, so loadStickersFromCache cannot touch views
        // that were released.
        EventBus.getDefault().unregister(this);
    }
}
