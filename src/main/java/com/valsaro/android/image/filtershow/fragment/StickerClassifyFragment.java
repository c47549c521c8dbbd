/*
 * Shows a full-screen sticker picker dialog over a blurred bitmap passed in through newInstance,
 * with a list of sorts beside a three-column grid of stickers. onCreateView builds both lists and
 * then starts loadStickers. Its background task fetches every sort, then each sort's stickers, and
 * flattens them into one grid list with a TOPIC header item before each new topic. The two lists
 * follow each other: scrolling the grid selects the sort of its first visible item, and tapping a
 * sort jumps the grid to that sort's group. Tapping a real sticker posts a StickerEvent on the
 * default EventBus. Every method first asks PatchProxy whether a replacement is registered and, if
 * so, forwards the call and skips its own body.
 */
package com.valsaro.android.image.filtershow.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerViewAdapter;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.filtershow.adapter.SortAdapter;
import com.valsaro.android.image.filtershow.adapter.StickerAdapter;
import com.valsaro.android.image.filtershow.event.StickerEvent;
import com.valsaro.android.image.filtershow.model.StickerInfo;
import com.valsaro.android.image.filtershow.model.StickerInofList;
import com.valsaro.android.image.filtershow.model.StickerSort;
import com.valsaro.android.image.filtershow.model.StickerSortList;
import com.valsaro.android.image.filtershow.request.StickerInfoRequest;
import com.valsaro.android.image.filtershow.request.StickerSortRequest;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StickerClassifyFragment extends BaseDialogFragment {
    public static ChangeQuickRedirect quickRedirect;
    private SortAdapter classifyAdapter;
    private RecyclerView classifyList;
    private ProgressBar progressBar;
    private StickerAdapter stickerAdapter;
    private RecyclerView stickerList;
    StickerInfoRequest stickerInfoRequest;
    private StickerSortRequest sortRequest;
    private TextView titleView;
    /**
     * Keeps the sort list in step with the grid. It is attached in onCreateView and is detached
     * only briefly while a sort tap jumps the grid.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public static ChangeQuickRedirect quickRedirect;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, quickRedirect, false, 886, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, quickRedirect, false, 886, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE);
                return;
            }
            super.onScrolled(recyclerView, dx, dy);
            // The cast holds because onCreateView gives stickerList a GridLayoutManager.
            int findFirstVisibleItemPosition = ((GridLayoutManager) StickerClassifyFragment.this.stickerList.getLayoutManager()).findFirstVisibleItemPosition();
            int mSortId = ((StickerInfo) StickerClassifyFragment.this.stickerAdapter.getItem(findFirstVisibleItemPosition)).mSortId;
            // The loop does not break, so if several sorts share an id, the last match stays
            // selected and titled. Example: if the first visible sticker has mSortId 7 and sort
            // row 2 has id 7, row 2 is selected and its name becomes the title.
            for (int i = 0; i < StickerClassifyFragment.this.classifyAdapter.getData().size(); i++) {
                StickerSort stickerSort = (StickerSort) StickerClassifyFragment.this.classifyAdapter.getItem(i);
                if (stickerSort.mSortId == mSortId) {
                    StickerClassifyFragment.this.classifyAdapter.setSelectedPosition(i);
                    StickerClassifyFragment.this.titleView.setText(stickerSort.mSortName);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, quickRedirect, false, 890, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, quickRedirect, false, 890, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no system title bar and
        // titleView carries the title instead.
        getDialog().requestWindowFeature(1);
        View inflate = inflater.inflate(R.layout.filtershow_fragment_sticker_big, container, false);
        // The bitmap arrives from newInstance under the same "blur_bitmap" key. When it is null,
        // the layout keeps its own background.
        Bitmap bitmap = (Bitmap) getArguments().getParcelable("blur_bitmap");
        if (bitmap != null) {
            inflate.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        inflate.findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 883, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{v}, this, quickRedirect, false, 883, new Class[]{View.class}, Void.TYPE);
                } else {
                    StickerClassifyFragment.this.dismiss();
                }
            }
        });
        this.titleView = (TextView) inflate.findViewById(R.id.tv_actbar_title);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progressbar);
        this.classifyList = (RecyclerView) inflate.findViewById(R.id.recyclerView_sticker_classify);
        this.classifyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both adapters are created with null and receive their items only in onPostExecute, once
        // loading succeeds.
        this.classifyAdapter = new SortAdapter(this, null);
        this.classifyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onItemClick(View view, int position) {
                if (PatchProxy.isSupport(new Object[]{view, new Integer(position)}, this, quickRedirect, false, 884, new Class[]{View.class, Integer.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view, new Integer(position)}, this, quickRedirect, false, 884, new Class[]{View.class, Integer.TYPE}, Void.TYPE);
                    return;
                }
                StickerSort stickerSort = (StickerSort) StickerClassifyFragment.this.classifyAdapter.getItem(position);
                StickerClassifyFragment.this.classifyAdapter.setSelectedPosition(position);
                StickerClassifyFragment.this.titleView.setText(stickerSort.mSortName);
                // Finds the first grid item with this sort's id. Header items are built without an
                // mSortId assignment, so the match is normally the sort's first real sticker.
                for (int i = 0; i < StickerClassifyFragment.this.stickerAdapter.getData().size(); i++) {
                    if (((StickerInfo) StickerClassifyFragment.this.stickerAdapter.getData().get(i)).mSortId == stickerSort.mSortId) {
                        // The scroll listener is detached while the jump is requested and
                        // re-attached right after. The return stops at the first match.
                        StickerClassifyFragment.this.stickerList.removeOnScrollListener(StickerClassifyFragment.this.scrollListener);
                        ((GridLayoutManager) StickerClassifyFragment.this.stickerList.getLayoutManager()).scrollToPositionWithOffset(i - 1, 0);
                        StickerClassifyFragment.this.stickerList.addOnScrollListener(StickerClassifyFragment.this.scrollListener);
                        return;
                    }
                }
            }
        });
        this.classifyList.setAdapter(this.classifyAdapter);
        this.stickerList = (RecyclerView) inflate.findViewById(R.id.sticker_recyclerview);
        // The grid has three columns, and orientation 1 is RecyclerView.VERTICAL.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setOrientation(1);
        this.stickerList.setLayoutManager(manager);
        // Adds 4.5dp of padding on every side. Turning clipToPadding off lets items scroll through
        // the padding instead of being cut at its edge.
        int dipToPixel = AppContextHolder.dip2px(getContext(), 4.5f);
        this.stickerList.setPadding(dipToPixel, dipToPixel, dipToPixel, dipToPixel);
        this.stickerList.setClipToPadding(false);
        this.stickerAdapter = new StickerAdapter(this, null);
        this.stickerAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onItemClick(View view, int position) {
                if (PatchProxy.isSupport(new Object[]{view, new Integer(position)}, this, quickRedirect, false, 885, new Class[]{View.class, Integer.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view, new Integer(position)}, this, quickRedirect, false, 885, new Class[]{View.class, Integer.TYPE}, Void.TYPE);
                } else {
                    StickerInfo stickerInfo = (StickerInfo) StickerClassifyFragment.this.stickerAdapter.getItem(position);
                    // TOPIC header items only label a group, so tapping one posts nothing.
                    if (!stickerInfo.mStickerId.equals("TOPIC")) {
                        EventBus.getDefault().post(new StickerEvent(1, stickerInfo));
                    }
                }
            }
        });
        this.stickerList.setAdapter(this.stickerAdapter);
        this.stickerList.addOnScrollListener(this.scrollListener);
        // Loading starts only after both adapters exist, because onPostExecute fills them
        // directly.
        loadStickers();
        return inflate;
    }

    @Override
    public void onResume() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 891, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 891, new Class[0], Void.TYPE);
            return;
        }
        super.onResume();
        // Makes the dialog window fill the screen, since -1 is MATCH_PARENT for both sizes. Flag 2
        // is FLAG_DIM_BEHIND, and with dimAmount 0 the content behind is not darkened.
        if (getDialog() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -1;
            attributes.dimAmount = 0.0f;
            attributes.flags |= 2;
            getDialog().getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onDestroyView() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 892, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 892, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroyView();
        // Cancels any request still running when the view goes away, so results are not fetched
        // for a dialog that is gone.
        if (this.sortRequest != null && !this.sortRequest.isFinished()) {
            this.sortRequest.cancel();
        }
        // This field holds only the request created last in the loading loop. Each earlier request
        // returned from execute before the next was built, so only this one can still be running.
        if (this.stickerInfoRequest != null && !this.stickerInfoRequest.isFinished()) {
            this.stickerInfoRequest.cancel();
        }
    }

    private void loadStickers() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 893, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 893, new Class[0], Void.TYPE);
        } else {
            // doInBackground collects everything into the task's own lists. onPostExecute then
            // hands those lists to the adapters in one step.
            AppContextHolder.execute(new AsyncTask<Void, Void, Boolean>() {
                public static ChangeQuickRedirect quickRedirect;
                // Written only by doInBackground and read only by onPostExecute. stickers is the
                // flat grid list with TOPIC headers mixed in among the stickers.
                private List<StickerSort> sortList = new ArrayList();
                private List<StickerInfo> stickers = new ArrayList();

                @Override

                public Boolean doInBackground(Void... params) {
                    if (PatchProxy.isSupport(new Object[]{params}, this, quickRedirect, false, 887, new Class[]{Void[].class}, Boolean.class)) {
                        return (Boolean) PatchProxy.accessDispatch(new Object[]{params}, this, quickRedirect, false, 887, new Class[]{Void[].class}, Boolean.class);
                    }
                    // The requests are kept in fragment fields so onDestroyView can cancel them.
                    // This request and each sticker request get a cache time of 86400.
                    StickerClassifyFragment.this.sortRequest = new StickerSortRequest();
                    StickerClassifyFragment.this.sortRequest.setCacheTime(86400);
                    StickerSortList stickerSortList = null;
                    try {
                        // An exception leaves stickerSortList null, and the next check turns that
                        // into a failed load.
                        stickerSortList = (StickerSortList) StickerClassifyFragment.this.sortRequest.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Having no sorts at all counts as a failure, which makes sortList.get(0) in
                    // onPostExecute always find an element.
                    if (stickerSortList == null || !stickerSortList.isSuccess() || stickerSortList.mStickerSorts == null || stickerSortList.mStickerSorts.isEmpty()) {
                        return false;
                    }
                    this.sortList.addAll(stickerSortList.mStickerSorts);
                    // Sorts are fetched one after another. If any sort's sticker request fails or
                    // comes back empty, the whole load stops with false and everything gathered so
                    // far is dropped.
                    for (int i = 0; i < this.sortList.size(); i++) {
                        StickerClassifyFragment.this.stickerInfoRequest = new StickerInfoRequest();
                        // Only the first page, of up to 150 stickers, is requested for each sort.
                        StickerClassifyFragment.this.stickerInfoRequest.setSortId(this.sortList.get(i).mSortId).setPage(1).setPageSize(150);
                        StickerClassifyFragment.this.stickerInfoRequest.setCacheTime(86400);
                        StickerInofList stickerInofList = null;
                        try {
                            stickerInofList = StickerClassifyFragment.this.stickerInfoRequest.execute();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (stickerInofList == null || !stickerInofList.isSuccess() || ListUtils.isEmpty(stickerInofList.getList())) {
                            return false;
                        }
                        // str holds the previous sticker's topic and is reset for each sort, so a
                        // sort's first sticker opens a new header even if its topic repeats the
                        // last topic of the previous sort. Example: topics Cats, Cats, Dogs give
                        // header Cats, sticker, sticker, header Dogs, sticker.
                        String str = "";
                        for (int i2 = 0; i2 < stickerInofList.getList().size(); i2++) {
                            StickerInfo stickerInfo = (StickerInfo) stickerInofList.getList().get(i2);
                            // Tags each sticker with its sort id. The scroll listener and sort
                            // taps use this id to match the two lists.
                            stickerInfo.mSortId = this.sortList.get(i).mSortId;
                            // a "TOPIC" header item goes before each new topic
                            if (!TextUtils.equals(str, stickerInfo.mStickerTopic)) {
                                String str2 = stickerInfo.mStickerTopic;
                                StickerInfo stickerInfo2 = new StickerInfo();
                                stickerInfo2.mStickerId = "TOPIC";
                                stickerInfo2.mStickerTopic = str2;
                                // Adding at size() appends, so the header lands directly before
                                // the sticker added next.
                                this.stickers.add(this.stickers.size(), stickerInfo2);
                                str = str2;
                            }
                            this.stickers.add(stickerInfo);
                        }
                    }
                    return true;
                }

                @Override

                protected void onPostExecute(Boolean aBoolean) {
                    if (PatchProxy.isSupport(new Object[]{aBoolean}, this, quickRedirect, false, 888, new Class[]{Boolean.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{aBoolean}, this, quickRedirect, false, 888, new Class[]{Boolean.class}, Void.TYPE);
                        return;
                    }
                    super.onPostExecute(aBoolean);
                    if (aBoolean.booleanValue()) {
                        StickerClassifyFragment.this.progressBar.setVisibility(View.GONE);
                        // On success the title starts as the first sort's name, which is also the
                        // first group in the grid, since stickers were gathered in sortList order.
                        StickerClassifyFragment.this.titleView.setText(this.sortList.get(0).mSortName);
                        StickerClassifyFragment.this.classifyAdapter.addAll(this.sortList);
                        StickerClassifyFragment.this.stickerAdapter.addAll(this.stickers);
                        return;
                    }
                    // Any failure closes the dialog and shows a toast asking the user to try
                    // again.
                    StickerClassifyFragment.this.dismiss();
                    ToastUtils.show("贴纸加载失败，请重试");
                }
            }, new Void[0]);
        }
    }




    /**
     * Use this instead of the constructor so the blurred bitmap reaches onCreateView through the
     * arguments bundle.
     */
    public static StickerClassifyFragment newInstance(Bitmap blurBitmap) {
        if (PatchProxy.isSupport(new Object[]{blurBitmap}, null, quickRedirect, true, 889, new Class[]{Bitmap.class}, StickerClassifyFragment.class)) {
            return (StickerClassifyFragment) PatchProxy.accessDispatch(new Object[]{blurBitmap}, null, quickRedirect, true, 889, new Class[]{Bitmap.class}, StickerClassifyFragment.class);
        }
        StickerClassifyFragment fragment = new StickerClassifyFragment();
        // Style 1 is DialogFragment.STYLE_NO_TITLE, used together with the app's no-action-bar
        // dialog theme.
        fragment.setStyle(1, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putParcelable("blur_bitmap", blurBitmap);
        fragment.setArguments(bundle);
        return fragment;
    }
}
