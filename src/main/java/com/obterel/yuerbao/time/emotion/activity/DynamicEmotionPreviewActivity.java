/*
 * Lists the dynamic emotion templates in a three-column grid and starts the making flow from a
 * tap. loadTemplates fetches the template list and flattens each template into a full-width header
 * entry followed by one entry per image. It hands that mixed list to PreviewAdapter, and the span
 * lookup and the item decoration read the same view types (1 header, 2 image) to lay it out.
 * Tapping any cell stores that cell's template id in templateId and opens the album picker, whose
 * result is forwarded with that id to DynamicEmotionMakeActivity.
 */
package com.obterel.yuerbao.time.emotion.activity;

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
import com.obterel.yuerbao.time.emotion.model.DynamicEmotionTemplate;
import com.obterel.yuerbao.time.emotion.model.DynamicEmotionTemplateListResult;
import com.obterel.yuerbao.time.emotion.request.DynamicEmotionTemplateRequest;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.tool.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@AnalysePage(pageName = "表情预览页")
@Router(value = {"yb/tool/emotion_list"}, bundleName = "Tool")
public class DynamicEmotionPreviewActivity extends SwipeBackActivity {
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;

    private DynamicEmotionTemplateRequest templateRequest;
    private PreviewAdapter adapter;

    // Template of the last tapped cell; it stays 0 until a tap or a restore, and it is the value
    // onActivityResult sends on.
    private int templateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_dynamic_expression_preview);
        setCenterTitle("宝宝专属表情包");
        // Restoring here keeps the tapped template across recreation, because the picker result
        // can arrive after a fresh onCreate.
        if (savedInstanceState != null) {
            templateId = savedInstanceState.getInt("template_id");
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("template_id", templateId);
    }

    private void initViews() {
        initRefresh();
        initRecyclerView();
        initEmptyView(refreshLayout);
    }

    private PullToRefreshRecyclerView initRefresh() {
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.prt_recycler);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadTemplates();
            }
        });
        return refreshLayout;
    }

    private void initRecyclerView() {
        recyclerView = refreshLayout.getRefreshableView();
        // Starts with no items; loadTemplates fills it after a successful fetch.
        adapter = new PreviewAdapter(this, null);
        // Three columns; headers claim all three through the span lookup set in
        // PreviewAdapter.onAttachedToRecyclerView.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                applyItemOffset(parent, view, outRect);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // Headers get no spacing. Images get 12dp right and 16dp bottom, plus 12dp left only for the
    // first image after a header. Other view types keep the default offsets.
    private void applyItemOffset(RecyclerView parent, View view, Rect outRect) {
        int pos = parent.getChildAdapterPosition(view);
        int type = adapter.getItemViewType(pos);
        if (type == 1) {
            outRect.set(0, 0, 0, 0);
        } else if (type == 2) {
            // The adapter position counts the header view when one exists, while isFirstInGroup
            // indexes items, so one is taken off. For example, with a header, adapter position 2
            // maps to items index 1.
            int headerCount = adapter.hasHeader() ? 1 : 0;
            int itemPos = pos - headerCount;
            // For items [template, image, image, template, image], indices 1 and 4 get the 12dp
            // left inset and index 2 does not.
            outRect.set(adapter.isFirstInGroup(itemPos) ? ScreenUtils.dpToPx(12) : 0, 0,
                    ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(16));
        }
    }

    private void initEmptyView(PullToRefreshRecyclerView refreshLayout) {
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        // Loading is reached through the fetch-start callback; onFetchEnd does nothing.
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                loadTemplates();
            }

            @Override
            public void onFetchEnd() {

            }
        });
        emptyView.showLoading();
    }

    // Shared by pull to refresh, the empty view's fetch callback and both error retry buttons.
    private void loadTemplates() {
        // A request still running is left alone. The pull spinner is stopped so it does not hang,
        // and no second request is queued.
        if (templateRequest != null && !templateRequest.isFinished()) {
            refreshLayout.onRefreshComplete();
            return;
        }

        templateRequest = new DynamicEmotionTemplateRequest();
        templateRequest.setCallback(new ResultCallback<DynamicEmotionTemplateListResult>() {
            @Override
            public void onFinish() {
                // Ends the pull-to-refresh animation once the request finishes.
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onSuccess(DynamicEmotionTemplateListResult listResult) {
                // The callback can arrive after the screen is closed, and its views must not be
                // touched then.
                if (AndroidUtils.isActivityDestroyed(DynamicEmotionPreviewActivity.this)) {
                    return;
                }
                if (listResult.isSuccess()) {
                    // A successful but empty list only switches the empty view to the no-data
                    // text; the adapter is not touched on this path.
                    if (CollectionUtils.isEmpty(listResult.getList())) {
                        emptyView.showEmptyText(R.string.yb_no_data, -1);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Clearing first makes a refresh replace the list instead of appending to
                        // it.
                        adapter.clearItems();
                        List<Object> objects = new ArrayList<>();
                        // Templates A with 2 URLs and B with 3 become [A, a1, a2, B, b1, b2, b3],
                        // seven entries, with each image carrying its template's id.
                        for (int index = 0; index < listResult.getList().size(); index++) {
                            DynamicEmotionTemplate template = listResult.getList().get(index);
                            objects.add(template);
                            for (int i = 0; i < template.getImageUrls().size(); i++) {
                                final TemplateImage templateImage =
                                        new TemplateImage(template.templateId, template.getImageUrls().get(i));
                                objects.add(templateImage);
                            }
                        }
                        adapter.addItems(objects);
                    }
                } else {
                    // A reply that reports failure shows the error state, with a retry that calls
                    // loadTemplates again.
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTemplates();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                if (AndroidUtils.isActivityDestroyed(DynamicEmotionPreviewActivity.this)) {
                    return;
                }
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTemplates();
                    }
                });
            }
        });
        addRequestToQueue(templateRequest);
    }


    // Holds a mixed list of DynamicEmotionTemplate headers and TemplateImage cells; the class of
    // an entry alone decides its view type.
    private class PreviewAdapter extends LoadMoreRecyclerAdapter<Object> {
        PreviewAdapter(Activity activity, List<Object> list) {
            super(activity, list);
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == 1 ?
                                ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return viewType == 1 ? new HeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.time_dynamic_emotion_header, parent, false))
                    : new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.time_dynamic_emotion_item, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            int templateId;
            // Header and image cells both end with their template's id in templateId for the
            // shared click handler below.
            if (getViewType(position) == 1) {
                DynamicEmotionTemplate template = (DynamicEmotionTemplate) items.get(position);
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.titleView.setText(template.title);
                headerHolder.newBadge.setVisibility(template.isNew() ? View.VISIBLE : View.GONE);
                templateId = template.templateId;
                // The divider is hidden above the first header, so it appears only between groups.
                headerHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            } else {
                TemplateImage templateImage = (TemplateImage) items.get(position);
                ImageHolder imageHolder = (ImageHolder) holder;
                ImageLoader.with(DynamicEmotionPreviewActivity.this).load(templateImage.imageUrl).into(imageHolder.image);
                templateId = templateImage.templateId;
            }
            // Copied to a final local because the listener outlives this call.
            final int clickedTemplateId = templateId;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the activity field so onActivityResult can read it when the picker
                    // returns.
                    DynamicEmotionPreviewActivity.this.templateId = clickedTemplateId;
                    analyse("表情包制作按钮");
                    openImagePicker();
                }
            });
        }

        @Override
        public int getViewType(int position) {
            // Type 1 for template headers and 2 for every other entry, which loadTemplates fills
            // only with TemplateImage objects.
            return items.get(position) instanceof DynamicEmotionTemplate ? 1 : 2;
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        /**
         * True only for a TemplateImage directly after a template header; index 0, out-of-range
         * indices and headers give false.
         */
        boolean isFirstInGroup(int position) {
            if (position <= 0 || position >= items.size() || !(items.get(position) instanceof TemplateImage)) {
                return false;
            }
            return position - 1 >= 0 && items.get(position - 1) instanceof DynamicEmotionTemplate;
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView image;

            ImageHolder(View itemView) {
                super(itemView);
                // The inflated item layout is itself the ImageView, so no child lookup is needed.
                image = (ImageView) itemView;
            }
        }

        class HeaderHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView newBadge;
            ImageView makeButton;
            View divider;

            HeaderHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_template_name);
                newBadge = (ImageView) itemView.findViewById(R.id.iv_new_template);
                makeButton = (ImageView) itemView.findViewById(R.id.iv_make_template);
                divider = itemView.findViewById(R.id.divider_template);
            }
        }
    }

    // Pairs one image URL with its template's id so an image cell knows which template it belongs
    // to.
    private class TemplateImage {
        public int templateId;
        public String imageUrl;

        public TemplateImage(int templateId, String imageUrl) {
            this.templateId = templateId;
            this.imageUrl = imageUrl;
        }
    }

    // Album picker limited to one image with face checking; its result comes back under request
    // code 301.
    private void openImagePicker() {
        Intent intent = new Intent(mContext, TimeAlbumDetailsActivity.class);
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.maxCount", 1);
        intent.putExtra("com.valsaro.android.title", "选择一张图片制作表情");
        intent.putExtra("type", 1);
        intent.putExtra("faceCheck", true);
        intent.putExtra("com.valsaro.android.emotion", true);
        startActivityForResult(intent, 301);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or missing data end here without starting the maker.
        if (Activity.RESULT_OK != resultCode || null == data) {
            return;
        }
        switch (requestCode) {
            case 301:
                ArrayList<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                List<PicTemplateItem.FaceInfo> faceInfos = data.getParcelableArrayListExtra("face_infos");
                // Both the chosen path and its face data are required; only the first of each is
                // used, in line with the one-image limit set on the picker.
                if (CollectionUtils.isEmpty(paths) || CollectionUtils.isEmpty(faceInfos)) {
                    return;
                }
                String path = paths.get(0);
                Intent intent = new Intent(this, DynamicEmotionMakeActivity.class);
                intent.putExtra("avatar_path", path);
                // Either the id stored by the last tap or the value restored after recreation.
                intent.putExtra("template_id", templateId);
                intent.putExtra("face_info", faceInfos.get(0));
                startActivity(intent);
                break;
        }
    }
}
