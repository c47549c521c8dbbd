/*
 * Shows a grid of expression-pack templates, each as a full-width header row followed by its
 * preview images, and starts the making flow when a row is tapped. loadEmotionList fetches the
 * templates and is reached from the empty view's fetching listener, from pull-to-refresh and from
 * the error retry buttons. The result is flattened into one mixed list of DynamicEmotionTemplate
 * and EmotionItem objects, which the adapter, the span lookup and the item decoration all read by
 * type. A tap stores the row's template id in the templateId field and opens the album picker with
 * request code 301; onActivityResult then combines that id with the chosen path and face info to
 * start DynamicEmotionMakeActivity. Most methods first ask PatchProxy whether to forward the call
 * elsewhere and, if so, skip their own body.
 */
package com.obterel.yuerbao.time.dynamic.emotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.dynamic.emotion.model.DynamicEmotionTemplate;
import com.obterel.yuerbao.time.dynamic.emotion.model.DynamicEmotionTemplateListResult;
import com.obterel.yuerbao.time.dynamic.emotion.request.EmotionTemplateRequest;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.tool.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情制作流程之一：
 * 表情预览页面
 */
@PageTitle("表情预览页")
@Router(bundleName = "Tool", value = {"yb/tool/emotion_list"})
public class DynamicEmotionPreviewActivity extends BaseActivity {
    // Pull-to-refresh container whose refreshable view is the grid; setupViews assigns it first
    // because the grid setup and the empty view both depend on it.
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private EmotionPreviewAdapter adapter;
    private EmptyView emptyView;
    // Kept between loads so loadEmotionList can tell whether a fetch is still running and avoid
    // starting a second one.
    private EmotionTemplateRequest request;
    // Template chosen by the last tap, written by the row click listener just before the picker
    // opens and read back in onActivityResult; it stays 0 until a row is tapped.
    private int templateId;

    // Static hook consulted by PatchProxy.isSupport; the activity, its adapter and each anonymous
    // class declare their own.
    public static ChangeQuickRedirect quickRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If PatchProxy.isSupport returns true for these arguments, accessDispatch handles the
        // call and the body below does not run; the same guard opens the other methods with their
        // own numbers.
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, quickRedirect, false, 5913, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, quickRedirect, false, 5913, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because every findViewById call below looks up
        // views in it.
        setContentView(R.layout.time_activity_dynamic_expression_preview);
        setCenterTitle("宝宝专属表情包");

        setupViews();
    }

    private void setupViews() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5914, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5914, new Class[0], Void.TYPE);
            return;
        }
        // Order matters: initRecyclerView takes the grid from refreshLayout, and initEmptyView
        // starts the first fetch, which needs the adapter to exist already.
        initRefreshLayout();
        initRecyclerView();
        initEmptyView(refreshLayout);
    }

    // Looks up the pull-to-refresh container, stores it in the field and makes a pull gesture
    // reload the list; the same view is returned for callers that want it.
    private PullToRefreshRecyclerView initRefreshLayout() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5915, new Class[0], PullToRefreshRecyclerView.class)) {
            return (PullToRefreshRecyclerView) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5915, new Class[0], PullToRefreshRecyclerView.class);
        } else {
            refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.prt_recycler);
            refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                public static ChangeQuickRedirect quickRedirect;

                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    if (PatchProxy.isSupport(new Object[]{refreshView}, this, quickRedirect, false, 5897, new Class[]{PullToRefreshBase.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{refreshView}, this, quickRedirect, false, 5897, new Class[]{PullToRefreshBase.class}, Void.TYPE);
                        return;
                    }
                    // A pull made while a request is still running is ignored by the guard inside
                    // loadEmotionList.
                    loadEmotionList();
                }
            });

            return refreshLayout;
        }
    }

    private void initRecyclerView() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5916, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5916, new Class[0], Void.TYPE);
            return;
        }
        // The RecyclerView is owned by the refresh container, so it is fetched from there rather
        // than by id.
        recyclerView = refreshLayout.getRefreshableView();
        // The adapter starts with no data; rows arrive only when a successful response calls
        // addAll.
        adapter = new EmotionPreviewAdapter(this, null);

        // Three columns: each preview image fills one cell and header rows get a wider span from
        // the lookup installed in the adapter's onAttachedToRecyclerView.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (PatchProxy.isSupport(new Object[]{outRect, view, parent, state}, this, quickRedirect, false, 5898, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{outRect, view, parent, state}, this, quickRedirect, false, 5898, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE);
                    return;
                }
                super.getItemOffsets(outRect, view, parent, state);
                // Margins depend on the item's type and position in its group, so the decoration
                // hands off to updateItemOffsets, which reads the adapter field.
                updateItemOffsets(parent, view, outRect);
            }
        });
        // setAdapter comes after setLayoutManager because attaching the adapter runs
        // onAttachedToRecyclerView, which installs the span lookup only if a GridLayoutManager is
        // already present.
        recyclerView.setAdapter(adapter);
    }

    // Headers get no margins; every image gets 12dp on the right and 16dp below, plus 12dp on the
    // left only when it opens its group. For data [A, a1, a2, B, b1], a1 and b1 get the left
    // margin while a2 does not.
    private void updateItemOffsets(RecyclerView parent, View itemView, Rect outRect) {
        if (PatchProxy.isSupport(new Object[]{parent, itemView, outRect}, this, quickRedirect, false, 5917, new Class[]{RecyclerView.class, View.class, Rect.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{parent, itemView, outRect}, this, quickRedirect, false, 5917, new Class[]{RecyclerView.class, View.class, Rect.class}, Void.TYPE);
            return;
        }
        int adapterPosition = parent.getChildAdapterPosition(itemView);
        int itemType = adapter.getItemViewType(adapterPosition);
        if (itemType == 1) { // Header
            outRect.set(0, 0, 0, 0);
        } else if (itemType == 2) { // EmotionItem
            // isGroupStart indexes the adapter's data list directly, so one is subtracted when the
            // adapter reports an extra header view at the front.
            int displayIndex = adapterPosition - (adapter.hasHeaderView() ? 1 : 0);
            // 每组第一张图片左侧留出间隔
            int left = adapter.isGroupStart(displayIndex) ? DensityUtils.dp2px(12) : 0;
            outRect.set(left, 0, DensityUtils.dp2px(12), DensityUtils.dp2px(16));
        }
    }

    // Wires the empty view so that its fetching callback loads the list, then starts fetching;
    // nothing else in onCreate calls loadEmotionList.
    private void initEmptyView(PullToRefreshRecyclerView refreshLayout) {
        if (PatchProxy.isSupport(new Object[]{refreshLayout}, this, quickRedirect, false, 5918, new Class[]{PullToRefreshRecyclerView.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{refreshLayout}, this, quickRedirect, false, 5918, new Class[]{PullToRefreshRecyclerView.class}, Void.TYPE);
            return;
        }
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        emptyView.setFetchingListener(new EmptyView.OnFetchingListener() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onFetching() {
                if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5899, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5899, new Class[0], Void.TYPE);
                    return;
                }
                loadEmotionList();
            }

            @Override
            public void onFetchingComplete() {
            }
        });
        // Nothing else in onCreate calls loadEmotionList, so the first load depends on
        // startFetching leading to the onFetching callback set above.
        emptyView.startFetching();
    }

    // Builds a new request and runs it asynchronously; the response either fills the adapter or
    // switches the empty view to its no-data or error state.
    private void loadEmotionList() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5919, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5919, new Class[0], Void.TYPE);
            return;
        }
        // A new request is made only when none exists or the previous one has finished, so a pull
        // and a retry during a running fetch do not overlap.
        if (request == null || request.isFinished()) {
            request = new EmotionTemplateRequest();
            request.setRequestListener(new RequestListener<DynamicEmotionTemplateListResult>() {
                        public static ChangeQuickRedirect quickRedirect;

                        @Override
                        public void onRequestSuccess(DynamicEmotionTemplateListResult data) {
                            handleTemplateList(data);
                        }

                        public void handleTemplateList(DynamicEmotionTemplateListResult data) {
                            if (PatchProxy.isSupport(new Object[]{data}, this, quickRedirect, false, 5902, new Class[]{DynamicEmotionTemplateListResult.class}, Void.TYPE)) {
                                PatchProxy.accessDispatch(new Object[]{data}, this, quickRedirect, false, 5902, new Class[]{DynamicEmotionTemplateListResult.class}, Void.TYPE);
                                return;
                            }
                            // The response can arrive after the user has left, so nothing is
                            // touched once the activity is finishing.
                            if (isFinishing()) {
                                return;
                            }

                            if (data.isSuccess()) {
                                // An empty template list shows the no-data message and leaves the
                                // adapter's current contents as they are.
                                if (ListUtils.isEmpty(data.getList())) {
                                    emptyView.showEmpty(R.string.yb_no_data, -1);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    // Clearing before addAll makes each successful load replace
                                    // the rows instead of appending to them.
                                    adapter.clear();
                                    List<Object> items = new ArrayList<>();
                                    // Each template is followed by one EmotionItem per image.
                                    // Template A with two images and B with one give [A, a1, a2,
                                    // B, b1], and the adapter tells them apart by class.
                                    for (int i = 0; i < data.getList().size(); i++) {
                                        DynamicEmotionTemplate templateItem = data.getList().get(i);
                                        items.add(templateItem);
                                        for (int j = 0; j < templateItem.getImages().size(); j++) {
                                            items.add(new EmotionItem(templateItem.id, templateItem.getImages().get(j)));
                                        }
                                    }
                                    adapter.addAll(items);
                                }
                            } else {
                                // The server answered but reported failure; the error view's retry
                                // button runs loadEmotionList again through the same in-flight
                                // guard.
                                emptyView.showError(new View.OnClickListener() {
                                    public static ChangeQuickRedirect quickRedirect;

                                    @Override
                                    public void onClick(View v) {
                                        if (PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 5900, new Class[]{View.class}, Void.TYPE)) {
                                            PatchProxy.accessDispatch(new Object[]{v}, this, quickRedirect, false, 5900, new Class[]{View.class}, Void.TYPE);
                                            return;
                                        }
                                        loadEmotionList();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRequestFailed(Exception e) {
                            if (PatchProxy.isSupport(new Object[]{e}, this, quickRedirect, false, 5903, new Class[]{Exception.class}, Void.TYPE)) {
                                PatchProxy.accessDispatch(new Object[]{e}, this, quickRedirect, false, 5903, new Class[]{Exception.class}, Void.TYPE);
                                return;
                            }
                            // Same guard as on success: no view changes once the activity is
                            // finishing.
                            if (isFinishing()) {
                                return;
                            }

                            // A failed request also offers a retry that reloads through
                            // loadEmotionList.
                            emptyView.showError(new View.OnClickListener() {
                                public static ChangeQuickRedirect quickRedirect;

                                @Override
                                public void onClick(View v) {
                                    if (PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 5901, new Class[]{View.class}, Void.TYPE)) {
                                        PatchProxy.accessDispatch(new Object[]{v}, this, quickRedirect, false, 5901, new Class[]{View.class}, Void.TYPE);
                                        return;
                                    }
                                    loadEmotionList();
                                }
                            });
                        }

                        @Override
                        public void onRequestComplete() {
                            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5904, new Class[0], Void.TYPE)) {
                                PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5904, new Class[0], Void.TYPE);
                                return;
                            }
                            refreshLayout.d();
                        }
                    }).executeAsync();
        }
    }

    /**
     * 打开相册
     */
    private void openAlbumPicker() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5920, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5920, new Class[0], Void.TYPE);
            return;
        }
        // Opens the album screen as a picker limited to a single image, with the extras below
        // setting its options.
        Intent intent = new Intent(mContext, TimeAlbumDetailsActivity.class);
        // 配置为多选
        intent.putExtra("com.valsaro.android.multiSelect", true);
        // 配置最大张数
        intent.putExtra("com.valsaro.android.maxCount", 1);
        // 配置选择器的标题
        intent.putExtra("com.valsaro.android.title", "选择一张图片制作表情");
        intent.putExtra("type", 1);
        intent.putExtra("faceCheck", true);
        // 配置是否是制作表情
        intent.putExtra("com.valsaro.android.emotion", true);
        // Request code 301 is what onActivityResult checks to recognise the picker's answer.
        startActivityForResult(intent, 301);
    }

    // Handles the picker's answer: it needs at least one output path and face info, then forwards
    // the first path, the stored templateId and the face info to DynamicEmotionMakeActivity.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, quickRedirect, false, 5921, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, quickRedirect, false, 5921, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing result Intent does nothing.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == 301) {
                List<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                PicTemplateItem.FaceInfo faceInfo = (PicTemplateItem.FaceInfo) data.getParcelableExtra("face_info");
                // Both a path and face info are required; if either is missing the flow stops
                // silently.
                if (ListUtils.isEmpty(paths) || null == faceInfo) {
                    return;
                }
                String fileName = paths.get(0); //只取第一张
                Intent intent = new Intent(this, DynamicEmotionMakeActivity.class);
                intent.putExtra("avatar_path", fileName);
                // Uses the field written by the row click that opened the picker, so the click
                // must update it before openAlbumPicker runs.
                intent.putExtra("template_id", templateId);
                intent.putExtra("face_info", faceInfo);
                startActivity(intent);
            }
        }
    }

    // Adapter over the flattened mixed list, where type 1 is a DynamicEmotionTemplate header and
    // type 2 is an EmotionItem preview image.
    private class EmotionPreviewAdapter extends BaseRecyclerAdapter<Object> {
        public static ChangeQuickRedirect quickRedirect;

        EmotionPreviewAdapter(Activity activity, List<Object> data) {
            super(activity, data);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (PatchProxy.isSupport(new Object[]{recyclerView}, this, quickRedirect, false, 5907, new Class[]{RecyclerView.class}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{recyclerView}, this, quickRedirect, false, 5907, new Class[]{RecyclerView.class}, Void.TYPE);
                return;
            }
            super.onAttachedToRecyclerView(recyclerView);

            // The span lookup is installed only when the grid manager is already set on the
            // RecyclerView; other layout managers keep their default spans.
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    public static ChangeQuickRedirect quickRedirect;

                    @Override
                    public int getSpanSize(int position) {
                        if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, quickRedirect, false, 5905, new Class[]{Integer.TYPE}, Integer.TYPE)) {
                            return ((Integer) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, quickRedirect, false, 5905, new Class[]{Integer.TYPE}, Integer.TYPE)).intValue();
                        }
                        int viewType = getItemViewType(position);
                        if (viewType == 1) {
                            // Header rows return the value taken from the layout manager as their
                            // span size, while images take a single cell, so with three columns
                            // each image row holds up to three previews.
                            return ((GridLayoutManager) layoutManager).b();
                        } else {
                            return 1;
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup viewGroup, int viewType) {
            if (PatchProxy.isSupport(new Object[]{viewGroup, new Integer(viewType)}, this, quickRedirect, false, 5908, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class)) {
                return (RecyclerView.ViewHolder) PatchProxy.accessDispatch(new Object[]{viewGroup, new Integer(viewType)}, this, quickRedirect, false, 5908, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class);
            } else if (viewType == 1) { // Header
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.time_dynamic_emotion_header, viewGroup, false);
                return new HeaderViewHolder(view);
            } else {    // EmotionItem
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.time_dynamic_emotion_item, viewGroup, false);
                return new ImageViewHolder(view);
            }
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder basicHolder, int position) {
            if (PatchProxy.isSupport(new Object[]{basicHolder, new Integer(position)}, this, quickRedirect, false, 5909, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{basicHolder, new Integer(position)}, this, quickRedirect, false, 5909, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE);
                return;
            }
            // A final local is needed so the anonymous click listener can capture the id chosen by
            // whichever branch runs.
            final int templateId;
            int type = getBasicItemType(position);
            if (type == 1) { // Header data
                DynamicEmotionTemplate headerItem = (DynamicEmotionTemplate) mData.get(position);
                HeaderViewHolder headerHolder = (HeaderViewHolder) basicHolder;
                headerHolder.nameView.setText(headerItem.name);
                headerHolder.newBadge.setVisibility(headerItem.isNew() ? View.VISIBLE : View.GONE);
                templateId = headerItem.id;
                // The divider is shown on every header except the one at position 0, separating
                // groups without a line above the first.
                headerHolder.divider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            } else { // Emotion item data
                EmotionItem imageItem = (EmotionItem) mData.get(position);
                ImageViewHolder imageHolder = (ImageViewHolder) basicHolder;
                ImageLoaderBuilder.with(DynamicEmotionPreviewActivity.this).load(imageItem.imagePath).into(imageHolder.imageView);
                templateId = imageItem.templateId;
            }
            // The listener is set again on every bind, so a recycled view always points at the
            // template of the item now shown in it.
            basicHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 5906, new Class[]{View.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{v}, this, quickRedirect, false, 5906, new Class[]{View.class}, Void.TYPE);
                        return;
                    }
                    // The id is stored on the activity before the picker opens because
                    // onActivityResult reads it from there.
                    DynamicEmotionPreviewActivity.this.templateId = templateId;
                    // Records an analytics event for the tap before the picker opens.
                    analyse("表情包制作按钮");
                    openAlbumPicker();
                }
            });
        }

        @Override
        public int getBasicItemCount() {
            if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 5911, new Class[0], Integer.TYPE)) {
                return ((Integer) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 5911, new Class[0], Integer.TYPE)).intValue();
            }
            return mData.size();
        }

        @Override
        public int getBasicItemType(int position) {
            if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, quickRedirect, false, 5910, new Class[]{Integer.TYPE}, Integer.TYPE)) {
                return ((Integer) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, quickRedirect, false, 5910, new Class[]{Integer.TYPE}, Integer.TYPE)).intValue();
            }
            return mData.get(position) instanceof DynamicEmotionTemplate ? 1 : 2;
        }

        // 是否为模版分组中的第一张图片
        boolean isGroupStart(int position) {
            if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, quickRedirect, false, 5912, new Class[]{Integer.TYPE}, Boolean.TYPE)) {
                return ((Boolean) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, quickRedirect, false, 5912, new Class[]{Integer.TYPE}, Boolean.TYPE)).booleanValue();
            }
            if ((position > 0 && position < mData.size())
                    && mData.get(position) instanceof EmotionItem
                    && position - 1 >= 0
                    && mData.get(position - 1) instanceof DynamicEmotionTemplate) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Holds the views of a template header row, looked up once when the row is created.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView newBadge;
            ImageView makeButton;
            View divider;

            HeaderViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_template_name);
                newBadge = (ImageView) itemView.findViewById(R.id.iv_new_template);
                makeButton = (ImageView) itemView.findViewById(R.id.iv_make_template);
                divider = itemView.findViewById(R.id.divider_template);
            }
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            /**
             * The image item layout's root view must itself be an ImageView, because it is cast
             * directly rather than searched for by id.
             */
            ImageViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }
        }
    }

    // One preview image, tagged with the id of the template it came from, so a tap on an image
    // starts the same template as its header.
    private class EmotionItem {
        public int templateId;
        public String imagePath;

        public EmotionItem(int templateId, String imagePath) {
            this.templateId = templateId;
            this.imagePath = imagePath;
        }
    }
}
