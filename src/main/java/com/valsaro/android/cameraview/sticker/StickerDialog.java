/*
 * Bottom dialog that shows the sticker grid, loads the sticker list from the API, and forwards
 * download events reported by the host to the adapter. The constructor builds the views and sizes
 * the window to the full screen width, with a height of 46/75 of that width. The list is loaded
 * through the empty view's fetching listener. Results either fill the adapter and scroll to the
 * sticker selected at construction, or show an error state whose click hides the empty view.
 */
package com.valsaro.android.cameraview.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valsaro.android.cameraview.R;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.EmptyView;

import java.lang.ref.SoftReference;

/**
 * Deal with three events:
 * - Choose a sticker
 * - Load the sticker list
 * - Download a sticker
 */
public class StickerDialog extends Dialog {

    private StickerAdapter adapter;

    private RecyclerView recyclerView;

    private EmptyView emptyView;

    private StickerItem selectedSticker;

    private StickerListRequest listRequest;

    /**
     * Every async path reads the activity through this reference and stops when it is gone or
     * destroyed.
     */
    private SoftReference<Activity> activityRef;

    /**
     * This is still null while the constructor runs, so the adapter first gets a null listener,
     * and setStickerListener pushes the real one later.
     */
    private StickerAdapter.OnStickerSelectedListener listener;

    public StickerDialog(Activity context, StickerItem selected) {
        super(context, R.style.AppTheme_NoActionBar_Dialog);
        activityRef = new SoftReference<>(context);
        selectedSticker = selected;
        setContentView(R.layout.sticker_fragment_choose_sticker);

        initViews();

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = ScreenUtils.getScreenWidth();
        // Height follows width at 46:75, so a 1080 px wide screen gives 662 px.
        windowParams.height = (int) (ScreenUtils.getScreenWidth() * 46f / 75f);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.dimAmount = 0f;
        windowParams.windowAnimations = R.style.MusicBottomDialogAnimation;
        setCanceledOnTouchOutside(true);
        getWindow().setAttributes(windowParams);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_sticker_list);

        int contentWidth = ScreenUtils.getScreenWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        int stickerSize = ScreenUtils.dpToPx(51);
        int gap = ScreenUtils.dpToPx(10);
        // Columns fit when n stickers plus n - 1 gaps fit the content width, hence (width + gap) /
        // (size + gap); for example, 1000 px with 153 px stickers and 30 px gaps gives 5 columns.
        int spanCount = (contentWidth + gap) / (stickerSize + gap);
        // The leftover width is shared between the column gaps: (1000 - 5 * 153) / 4 = 58 px per
        // gap in that example.
        final int hGap = (contentWidth - spanCount * stickerSize) / (spanCount - 1);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        // Without the activity, the adapter, decoration and empty view are never set up, which is
        // why the forwarding methods at the end check for a null adapter.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        adapter = new StickerAdapter(activity, null);
        adapter.setSelectedItem(selectedSticker);
        adapter.setOnStickerSelectedListener(listener);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childW = parent.getChildAdapterPosition(view);
                int headerOffset = adapter.hasHeader() ? 1 : 0;
                // This is the position within the sticker grid, and it is negative for the header.
                int position = childW - headerOffset;
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                if (position >= 0) {
                    int top = 0;
                    int paddingTop = ScreenUtils.dpToPx(20);
                    int i = position / spanCount;
                    int j = position % spanCount;
                    // The row count uses getDataCount, which includes the header cell, so 11 cells
                    // in 5 columns give 3 rows and i == 2 is treated as the last row.
                    int row = (int) Math.ceil(adapter.getDataCount() / (float) spanCount);
                    top = i == 0 ? paddingTop : top;
                    // Left j*hGap/span and right hGap-(j+1)*hGap/span make neighbouring cells add
                    // up to hGap: with hGap 58 and 5 columns, column 0 gets 0/47 and column 1 gets
                    // 11/35, so the space between them is 47 + 11 = 58. The first row gets 20dp on
                    // top, the last row 20dp below, and other rows are separated by hGap.
                    outRect.set(j * hGap / spanCount,
                            top,
                            hGap - (j + 1) * hGap / spanCount,
                            i == row - 1 ? paddingTop : hGap);
                } else {
                    // Header view
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        });

        // Deal with empty cases
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        emptyView.setBackgroundColor(Color.TRANSPARENT);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                loadStickers();
            }

            @Override
            public void onFetchEnd() {
            }
        });
        // Leaves the empty view hidden in its loading state.
        hideEmptyView();
    }

    private void hideEmptyView() {
        emptyView.showLoading();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * A new request is created only when none exists or the previous one has finished, so repeated
     * fetch triggers do not stack up requests.
     */
    private void loadStickers() {
        if (listRequest == null || listRequest.isFinished()) {
            listRequest = new StickerListRequest();
            listRequest.setCacheTime(86400);
            listRequest.setCallback(new ResultCallback<StickerListResult>() {
                @Override
                public void onSuccess(StickerListResult result) {
                    onStickersLoaded(result);
                }

                @Override
                public void onError(Exception e) {
                    // A failed request shows the error state, and clicking it only hides the empty
                    // view again.
                    if (AndroidUtils.isActivityDestroyed(activityRef.get())) {
                        return;
                    }
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideEmptyView();
                        }
                    });
                }

                @Override
                public void onFinish() {
                }
            });
            listRequest.enqueue();
        }
    }

    /**
     * There are three outcomes: a non-empty list replaces the adapter's items and scrolls to the
     * selection, while a successful but empty list and a failed result both show the error state.
     */
    public void onStickersLoaded(StickerListResult result) {
        if (AndroidUtils.isActivityDestroyed(activityRef.get())) {
            return;
        }
        if (result.isSuccess()) {
            if (CollectionUtils.isEmpty(result.getList())) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideEmptyView();
                    }
                });
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.clearItems();
                adapter.addItems(result.getList());
                scrollToSelected();
            }
        } else {
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideEmptyView();
                }
            });
        }
    }

    /**
     * Finds the selected sticker by download URL, adding 1 for the header and keeping the last
     * match; with no selection or no match the target is 0, the header. The scroll is posted so
     * that it runs after the RecyclerView has taken the new items.
     */
    private void scrollToSelected() {
        int position = 0;
        if (selectedSticker != null) {
            int dataCount = adapter.getDataCount();
            for (int i = 1; i < dataCount; i++) {
                StickerItem item = adapter.getItems().get(i - 1);
                if (TextUtils.equals(item.downloadUrl, selectedSticker.downloadUrl)) {
                    position = i;
                }
            }
        }
        final int target = position;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (AndroidUtils.isActivityDestroyed(activityRef.get())) {
                    return;
                }
                // Scroll to selected item
                recyclerView.getLayoutManager().scrollToPosition(target);
            }
        });
    }

    /**
     * Stored for an adapter created later and pushed to the current adapter if one exists.
     */
    public void setStickerListener(StickerAdapter.OnStickerSelectedListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setOnStickerSelectedListener(listener);
        }
    }

    /**
     * These three methods forward to the adapter and do nothing when initViews returned before
     * creating it.
     */
    public void onDownloadFinished(String url) {
        if (adapter != null) {
            adapter.onDownloadFinished(url);
        }
    }

    public void onDownloadFailed(String url) {
        if (adapter != null) {
            adapter.onDownloadFailed(url);
        }
    }

    public void onDownloadProgress(String url, float progress) {
        if (adapter != null) {
            adapter.onDownloadProgress(url, progress);
        }
    }
}
