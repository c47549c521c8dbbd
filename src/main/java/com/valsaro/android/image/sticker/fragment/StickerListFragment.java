/*
 * Shows one sticker category as a four-column grid built by StickerAdapter. A categoryId of -1
 * marks the recent category, which is filled from StickerHistory and reloaded whenever a
 * StickerSelectedEvent arrives. Any other id fetches the category with GetStickerRequest and
 * flattens the result into title, banner and sticker items. Loading starts from the EmptyView
 * fetching listener, which initViews sets up and refresh triggers again while the page is empty.
 * The listener and fromSource must be set before onCreateView, because initViews copies them into
 * the adapter.
 */
package com.valsaro.android.image.sticker.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.sticker.adapter.StickerAdapter;
import com.valsaro.android.image.sticker.adapter.StickerAdapter.StickerImageItem;
import com.valsaro.android.image.sticker.adapter.StickerAdapter.StickerTitleItem;
import com.valsaro.android.image.sticker.event.StickerSelectedEvent;
import com.valsaro.android.image.sticker.model.GetStickerResult;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.image.sticker.model.StickerTopic;
import com.valsaro.android.image.sticker.request.GetStickerRequest;
import com.valsaro.android.image.sticker.utils.StickerHistory;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private EmptyView emptyView;
    private GetStickerRequest stickerRequest;
    /**
     * -1 means the recent category; read from the arguments in onCreateView.
     */
    private int categoryId;
    private StickerChooseFragment.OnStickerSelectedListener selectListener;
    /**
     * Overwritten from the arguments in onCreateView, so 2 holds only until then.
     */
    private int fromSource = 2;

    public static StickerListFragment newInstance(int categoryId, int fromSource) {
        StickerListFragment f = new StickerListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", categoryId);
        bundle.putInt("from_source", fromSource);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_list_fragment, container, false);
        categoryId = getArguments().getInt("category_id");
        fromSource = getArguments().getInt("from_source");
        initViews(view);
        // Registered when the view is created and unregistered in onDestroyView, giving one
        // subscription per view lifetime.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticker_list);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 1 and 2 are StickerAdapter's title and banner types: a title spans the full row,
                // a banner half a row (two per row), and a sticker one column (four per row).
                int type = adapter.getItemViewType(position);
                if (type == 1) {
                    return 4;
                } else if (type == 2) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new StickerAdapter(this, null);
        // The listener is copied when the view is created; a later setSelectListener call does not
        // reach this adapter.
        adapter.setSelectListener(selectListener);
        adapter.setFromSource(fromSource);
        recyclerView.setAdapter(adapter);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // The recent category is read locally from history, with no network request.
                if (isRecentCategory()) {
                    loadRecentStickers();
                } else {
                    loadStickers();
                }
            }

            @Override
            public void onFetchEnd() {
            }
        });
        emptyView.showLoading();
    }

    public void setSelectListener(StickerChooseFragment.OnStickerSelectedListener listener) {
        selectListener = listener;
    }

    private void loadStickers() {
        // Skipped while a previous request is still running.
        if (isRequesting()) {
            return;
        }
        stickerRequest = new GetStickerRequest();
        stickerRequest.setStickerCategoryId(categoryId);
        stickerRequest.setCallback(new ResultCallback<GetStickerResult>() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(GetStickerResult result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (result.isSuccess()) {
                    adapter.clearItems();
                    List<Object> list = new ArrayList<>();
                    // 针对最新上架添加track
                    if (result.mNewSticker != null) {
                        // Tracking is reset on each successful load and follows whether this
                        // result has a new-sticker section.
                        adapter.setTrackEnabled(true);
                    } else {
                        adapter.setTrackEnabled(false);
                    }
                    if (result.mNewSticker != null) {
                        StickerTitleItem item = new StickerTitleItem();
                        item.title = result.mNewSticker.name;
                        item.iconUrl = result.mNewSticker.icon;
                        list.add(item);
                        // Indexes pair into rows of two: i = 0 and 1 are row 0, i = 2 and 3 are
                        // row 1. With size 5, (5 - 1) / 2 = 2, so only i = 4 is in the last row,
                        // and it sits in the left column.
                        int size = result.mNewSticker.getItems().size();
                        for (int i = 0; i < size; i ++) {
                            GetStickerResult.NewStickerTopic.NewStickerTopicItem topicItem = result.mNewSticker.getItems().get(i);
                            StickerImageItem imageItem = new StickerImageItem();
                            imageItem.categoryId = topicItem.categoryId;
                            imageItem.imageUrl = topicItem.imageUrl;
                            imageItem.isFirstRow = i < 2;
                            imageItem.isLeftColumn = i % 2 == 0;
                            imageItem.isRightColumn = !imageItem.isLeftColumn;
                            imageItem.isLastRow = i / 2 == (size - 1) / 2;
                            list.add(imageItem);
                        }
                    }
                    // Topics without stickers are skipped along with their title, so no empty
                    // header appears.
                    for (StickerTopic topic : result.getStickerTopics()) {
                        if (!CollectionUtils.isEmpty(topic.getStickers())) {
                            StickerTitleItem item = new StickerTitleItem();
                            item.title = topic.name;
                            item.iconUrl = topic.iconUrl;
                            list.add(item);
                            list.addAll(topic.getStickers());
                        }
                    }
                    // If neither section produced any item, the empty state is shown instead of
                    // the grid; the old items were already cleared above.
                    if (list.size() == 0) {
                        emptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        adapter.addItems(list);
                    }
                } else {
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

    private boolean isRequesting() {
        return stickerRequest != null && !stickerRequest.isFinished();
    }

    private void showRetry() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
            }
        });
    }

    private boolean isRecentCategory() {
        return categoryId == -1;
    }

    private void loadRecentStickers() {
        List<Sticker> stickers = StickerHistory.getInstance(getActivity()).getHistory();
        if (CollectionUtils.isEmpty(stickers)) {
            emptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.clearItems();
            // Capacity is one more than the history for the title item.
            List<Object> list = new ArrayList<>(stickers.size() + 1);
            StickerTitleItem titleItem = new StickerTitleItem();
            titleItem.title = "最近使用";
            // A local drawable is used, so the adapter shows it through iconResId instead of
            // loading a URL.
            titleItem.iconResId = R.drawable.social_ic_funfalt_lately;
            list.add(titleItem);
            list.addAll(stickers);
            adapter.addItems(list);
        }
    }

    /**
     * Called by StickerChooseFragment after categories load; it does nothing if the page already
     * has items or a request is running.
     */
    public void refresh() {
        if (CollectionUtils.isEmpty(adapter.getItems()) && !isRequesting()) {
            emptyView.showLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StickerSelectedEvent event) {
        // Only the recent-category page reacts, and only while its activity is alive; the adapter
        // has already added the sticker to history before posting.
        if (event.sticker != null &&
                getActivity() != null &&
                !getActivity().isFinishing() &&
                isRecentCategory()) {
            loadRecentStickers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
