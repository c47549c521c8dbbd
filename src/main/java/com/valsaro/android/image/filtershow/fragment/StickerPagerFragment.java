/*
 * Shows one sort of stickers in a three-column grid, loading them twenty at a time and posting an
 * event when a sticker is tapped. The first page is fetched when the view is built; it gets TOPIC
 * header items inserted before each run of same-topic stickers and replaces the adapter's
 * contents. Later pages are fetched through the adapter's load-more hook and appended. page,
 * stickerCount and hasMore carry the paging state between these requests.
 */
package com.valsaro.android.image.filtershow.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.fragment.BaseFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.filtershow.adapter.StickerAdapter;
import com.valsaro.android.image.filtershow.request.StickerLoader;
import com.valsaro.android.image.filtershow.model.StickerInfo;
import com.valsaro.android.image.filtershow.model.StickerInofList;
import com.valsaro.android.netlibrary.callback.ModelCallback;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerFragment extends BaseFragment {

    private RecyclerView recyclerView;
    public int sortId;
    private List<StickerInfo> stickers = new ArrayList<>();
    private StickerAdapter adapter;
    private StickerLoader loader;
    /**
     * Next page to request; it is reset to 1 on a first load and advanced after each successful
     * page.
     */
    private int page = 1;
    /**
     * Read by the adapter's load-more hook to decide whether to fetch another page.
     */
    private boolean hasMore = false;
    // Stickers loaded so far, without the inserted TOPIC headers.
    private int stickerCount;
    private ProgressBar progressBar;

    /**
     * The sort id travels in a bundle under the key sort_id, which the view-building method reads
     * back.
     */
    public static StickerPagerFragment newInstance(int sortId) {
        StickerPagerFragment fragment = new StickerPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sort_id", sortId);
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filtershow_fragment_sticker_pager, null);
        sortId = j().getInt("sort_id");
        recyclerView = (RecyclerView) view.findViewById(R.id.sticker_recyclerview);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(l(), 3);
        gridLayoutManager.b(1);
        recyclerView.setLayoutManager(gridLayoutManager);
        int padding = DensityUtils.dip2px(k(), 4.5f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
        adapter = new StickerAdapter(this, stickers);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // TOPIC items are only headers, so tapping one posts nothing.
                if (!stickers.get(position).mStickerId.equals("TOPIC")) {
                    StickerInfo stickerInfo = stickers.get(position);
                    com.valsaro.android.image.filtershow.event.StickerEvent event = new com.valsaro.android.image.filtershow.event.StickerEvent(1, stickerInfo);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                }
            }
        });
        adapter.setRecyclerView(recyclerView);
        adapter.setLoadMoreListener(new ListAdapter2.LoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void loadNextPage() {
                StickerPagerFragment.this.loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
        loadFirstPage(sortId);
        progressBar = (ProgressBar) view.findViewById(R.id.sticker_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    // Inserts a "TOPIC" header item before each run of stickers sharing a topic
    private void insertTopicHeaders(List<StickerInfo> topicStickers) {
        String topic = "";
        // Example: topics t1, t1, t2 become H(t1), t1, t1, H(t2), t2. After each insert the loop
        // lands on the original sticker, whose topic now matches, so no sticker gets two headers.
        // A first sticker with an empty topic gets no header, because topic starts empty.
        for (int i = 0; i < topicStickers.size(); i++) {
            if (!TextUtils.equals(topic, topicStickers.get(i).mStickerTopic)) {
                topic = topicStickers.get(i).mStickerTopic;
                StickerInfo topicSticker = new StickerInfo();
                topicSticker.mStickerId = "TOPIC";
                topicSticker.mStickerTopic = topic;
                topicStickers.add(i, topicSticker);
            }
        }
    }

    private void loadFirstPage(int sortId) {
        // A running loader is cancelled before a fresh first page is requested.
        if (loader != null && loader.isRunning())
            loader.cancel();
        page = 1;
        loader = new StickerLoader();
        loader.setSortId(sortId).setPage(page).setPageSize(20);
        loader.execute(new ModelCallback<StickerInofList>() {
            @Override
            public void onSuccess(StickerInofList olds) {
                if (olds != null && olds.success && !olds.mStickers.isEmpty()) {
                    adapter.clear();
                    // Taken before headers are inserted, because inserting grows the list. For
                    // example, 20 stickers in 3 topics become 23 items while stickerCount stays
                    // 20, and with mCount 45 hasMore is true.
                    stickerCount = olds.mStickers.size();
                    insertTopicHeaders(olds.mStickers);
                    adapter.addAll(olds.mStickers);
                    page++;
                    // The count excludes the inserted TOPIC headers.
                    hasMore = stickerCount < olds.mCount;
                } else if (olds != null) {
                    // A successful but empty page also lands here and shows the server message.
                    ToastUtils.show(olds.message);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void loadNextPage() {
        if (loader != null && !loader.isRunning())
            loader.cancel();
        loader = new StickerLoader();
        loader.setPage(page).setPageSize(20).setSortId(sortId);
        loader.execute(new ModelCallback<StickerInofList>() {
            @Override
            public void onSuccess(StickerInofList olds) {
                if (olds != null && olds.success) {
                    // Later pages are appended as returned, after the existing items and headers.
                    adapter.addAll(olds.mStickers);
                    page++;
                    // Continuing the example: page 2 brings 20 more, so 40 < 45 keeps hasMore
                    // true; page 3 brings 5, which reaches 45 and ends paging.
                    stickerCount += olds.mStickers.size();
                    hasMore = stickerCount < olds.mCount;
                    adapter.loadMoreCompleted();
                } else {
                    // A null or unsuccessful result is reported to the adapter the same way as an
                    // error.
                    adapter.loadMoreFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                adapter.loadMoreFailed();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void scrollToTop() {
        // recyclerView is set only when the view is built, so before that this does nothing.
        if (recyclerView != null)
            recyclerView.a(0);
    }
}
