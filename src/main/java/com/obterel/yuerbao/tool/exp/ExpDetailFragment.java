/*
 * Loads one item's detail for the id passed in through newInstance and shows it as a list. The
 * main comment fills a header view, and the child comments and recommended items fill the rows
 * below it. The host activity must implement ExpDetailCallback and must call refresh; until then
 * only the loading state is shown. Each refresh result is handed to the host through that
 * callback. A like tap sends a CommentLikeRequest and then updates the count and icon locally.
 */
package com.obterel.yuerbao.tool.exp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.adapter.ExpImageAdapter;
import com.obterel.yuerbao.tool.exp.model.ExpCountHint;
import com.obterel.yuerbao.tool.exp.model.ExpDetailList;
import com.obterel.yuerbao.tool.exp.model.ToolExpDetailResult;
import com.obterel.yuerbao.tool.exp.request.ExpDetailRequest;
import com.obterel.yuerbao.tool.knowledge.adapter.ExpDetailAdapter;
import com.obterel.yuerbao.tool.knowledge.model.TitleItem;
import com.obterel.yuerbao.tool.knowledge.model.ToolCommonUser;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeLikeResult;
import com.obterel.yuerbao.tool.knowledge.request.CommentLikeRequest;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * The host activity must implement ExpDetailCallback, because onCreateView casts getActivity() to
 * it.
 */
public class ExpDetailFragment extends BaseFragment implements View.OnClickListener {

    private ExpDetailAdapter commentAdapter;
    private TextView likeView;
    /**
     * Copied from mainComment.hasPraised() in refreshLikeState; it picks the like operation type,
     * the analytics flag and whether the local count goes up or down.
     */
    private boolean isLiked;
    /**
     * Read from the arguments in onCreateView and sent with the detail request, the like request,
     * the analytics event and the adapter's setExpId.
     */
    private String commentId;
    private CommentLikeRequest likeRequest;
    private ExpDetailRequest detailRequest;
    /**
     * Null until bindData runs; the like code and the analytics params read and change it in
     * place.
     */
    private ToolKnowledgeCommentBean mainComment;
    private FrameLayout imageContainer;

    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private View hotTagView;
    private ImageView singleImageView;
    private RecyclerView multiImageView;
    private Context context;
    /**
     * Created on the first multi-image bind and then reused, so setupImages can remove the same
     * instance before adding it again.
     */
    private GridSpacingDecoration imageDecoration;
    private RecyclerView recyclerView;
    private EmptyView emptyView;

    /**
     * The host activity, cast in onCreateView; refresh checks it for null before each call.
     */
    private ExpDetailCallback callback;

    public static ExpDetailFragment newInstance(String expId) {
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreateView.
        bundle.putString("comment_id", expId);
        ExpDetailFragment fragment = new ExpDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToolResources.LayoutRes.fragment_exp_detail, container, false);
        // Expects the arguments set by newInstance.
        commentId = getArguments().getString("comment_id");
        initViews(view);
        // Stays visible until bindData hides the empty view; a failed or unsuccessful load leaves
        // it showing.
        emptyView.showLoading();
        callback = (ExpDetailCallback) getActivity();
        return view;
    }

    /**
     * Reloads the detail. A call while an earlier request is still active is ignored, so repeated
     * calls never stack requests.
     */
    public void refresh() {
        if (!ViewHelper.isRequestActive(detailRequest)) {
            detailRequest = new ExpDetailRequest(commentId, false);
            detailRequest.setCallback(new ResultCallback<ToolExpDetailResult>() {
                @Override
                public void onSuccess(ToolExpDetailResult result) {
                    // A reply that is not a success binds nothing and does not reach onResult, but
                    // onFinish below still reaches the host.
                    if (result.isSuccess()) {
                        bindData(result);
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {
                    // onFinish runs last, after onSuccess/onError, so the host's onFinish ends its refresh.
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
            addRequest(detailRequest);
        }
    }

    /**
     * Public, so the host can also bind a result it obtained itself; each call fills the header
     * again and rebuilds the list rows from scratch.
     */
    public void bindData(ToolExpDetailResult result) {
        // Enabled here, once there is content to scroll.
        recyclerView.setNestedScrollingEnabled(true);
        emptyView.setVisibility(View.GONE);
        mainComment = result.mMainComment;
        ToolCommonUser user = mainComment.mUser;
        ImageLoader.with(this).load(user.mAvatar).circle().avatarPlaceholder().into(avatarView);
        ToolUtils.setText(user.mNickName, nameView);
        // Stored as a tag on both the avatar and the name, so onClick opens the same profile route
        // from either view.
        String url = "yuerbao://yb/user/main?user_id=" + user.mUid;
        avatarView.setTag(ToolResources.IdRes.view_target_url_id, url);
        nameView.setTag(ToolResources.IdRes.view_target_url_id, url);
        // Shows the two fields joined by a single space.
        timeView.setText(mainComment.mLifeCycleAt + " " + mainComment.mCreatedAt);
        ViewHelper.setTextOrHide(contentView, mainComment.mContent);
        if (mainComment.isHot()) {
            hotTagView.setVisibility(View.VISIBLE);
        } else {
            hotTagView.setVisibility(View.GONE);
        }
        if (CollectionUtils.isEmpty(mainComment.mImgs)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            // One image uses the single ImageView; 2 or 4 images use a 2-column grid with style 1;
            // 3, 5 or more use a 3-column grid with style 2. For example, 4 images give a 2×2
            // grid.
            int size = mainComment.mImgs.size();
            if (size == 1) {
                // On a 1080px-wide screen at density 3, 24dp is 72px, so the width set below is
                // 2*(1080-72)/3 = 672px.
                singleImageView.setVisibility(View.VISIBLE);
                multiImageView.setVisibility(View.GONE);
                // a single image takes two thirds of the width left beside the 24dp margins
                singleImageView.getLayoutParams().width = (2 * (AndroidUtils.getScreenWidth(context) - AndroidUtils.dp2px(24.0F))) / 3;
                String imgUrl = mainComment.mImgs.get(0);
                ToolUtils.bindImagePreview(singleImageView, imgUrl);
                ImageLoader.with(this).load(imgUrl)
                    .fitCenter().imagePlaceholder()
                    .into(singleImageView);
            } else if (size == 2 || size == 4) {
                setupImages(new GridLayoutManager(context, 2), mainComment.mImgs, 1);
            } else {
                setupImages(new GridLayoutManager(context, 3), mainComment.mImgs, 2);
            }
        }
        // Must run after mainComment is replaced so the like text and icon match the new data.
        refreshLikeState();
        // Clearing first keeps repeated refreshes from adding the rows twice.
        commentAdapter.clearItems();
        List<ToolKnowledgeCommentBean> childCommentList = result.mChildCommentList;
        if (CollectionUtils.isEmpty(childCommentList)) {
            // With no child comments, a single ExpDetailList row is added in place of the count
            // header.
            commentAdapter.addItem(new ExpDetailList());
        } else {
            // With three child comments, the header reads 评论（3）.
            commentAdapter.addItem(new ExpCountHint("评论（" + childCommentList.size() + "）"));
            commentAdapter.addItems(childCommentList);
        }
        if (!CollectionUtils.isEmpty(result.mRecommendList)) {
            // A TitleItem row goes before the recommended items, and only when there are any.
            commentAdapter.addItem(new TitleItem("", 0));
            commentAdapter.addItems(result.mRecommendList);
        }
        commentAdapter.setWikiId(mainComment.mWikiId);
        commentAdapter.setExpId(commentId);
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(ToolResources.IdRes.recycler_view);
        // context is already set, because onAttach runs before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        emptyView = (EmptyView) rootView.findViewById(ToolResources.IdRes.tv_empty_view);
        // Inflated with the list as parent to get its layout params but not attached; the adapter
        // shows it as its header.
        View headerView = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.exp_detail_content_header, recyclerView, false);
        avatarView = (ImageView) headerView.findViewById(ToolResources.IdRes.iv_avatar);
        nameView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_user_name);
        timeView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_baby_time);
        contentView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_content);
        hotTagView = headerView.findViewById(ToolResources.IdRes.tv_hot_tag);
        imageContainer = (FrameLayout) headerView.findViewById(ToolResources.IdRes.fl_img_container);
        singleImageView = (ImageView) headerView.findViewById(ToolResources.IdRes.iv_single_img);
        multiImageView = (RecyclerView) headerView.findViewById(ToolResources.IdRes.rv_multiple_img);
        likeView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_add_like);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        likeView.setOnClickListener(this);

        commentAdapter = new ExpDetailAdapter(this);
        commentAdapter.setHeaderView(headerView);
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * A count of 5 shows 5个赞; zero or less shows just 赞.
     */
    private void refreshLikeState() {
        isLiked = mainComment.hasPraised();
        String likeText = mainComment.mLikeCountInt > 0 ? mainComment.mLikeCountInt + "个赞" : "赞";
        int drawableResId = isLiked ? ToolResources.Drawable2.exp_detail_ic_support_sel : ToolResources.Drawable2.exp_detail_ic_support_nor;
        likeView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        likeView.setText(likeText);
    }

    /**
     * A tap while a like request is still active is ignored.
     */
    private void requestLike() {
        if (!ViewHelper.isRequestActive(likeRequest)) {
            // 2 takes an existing like back, 1 adds one
            int operationType = isLiked ? 2 : 1;
            likeRequest = new CommentLikeRequest(commentId, operationType);
            likeRequest.setCallback(new ResultCallback<ToolKnowledgeLikeResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ToolKnowledgeLikeResult result) {
                    if (result.isSuccess()) {
                        // Uses the isLiked value that chose the operation: a taken-back like sets
                        // status 0 and, for example, drops the count from 5 to 4.
                        mainComment.mLikeStatus = isLiked ? 0 : 1;
                        if (isLiked) {
                            --mainComment.mLikeCountInt;
                        } else {
                            ++mainComment.mLikeCountInt;
                        }
                        refreshLikeState();
                        // isLiked here is the value refreshLikeState just recomputed, not the one
                        // that chose the operation.
                        if (isLiked && !TextUtils.isEmpty(result.mMessage)) {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
            addRequest(likeRequest);
        }
    }

    private void setupImages(GridLayoutManager gridLayoutManager, List<String> imgs, int style) {
        singleImageView.setVisibility(View.GONE);
        multiImageView.setVisibility(View.VISIBLE);
        multiImageView.setLayoutManager(gridLayoutManager);
        // Removing the decoration before adding it again keeps repeated binds from stacking the
        // 5dp spacing.
        if (imageDecoration == null) {
            imageDecoration = new GridSpacingDecoration(AndroidUtils.dp2px(5.0F), AndroidUtils.dp2px(5.0F));
        }
        multiImageView.removeItemDecoration(imageDecoration);
        multiImageView.addItemDecoration(imageDecoration);
        // style is 1 for the 2-column grid and 2 for the 3-column grid, as chosen in bindData.
        ExpImageAdapter expImageAdapter = new ExpImageAdapter(context, imgs, style);
        multiImageView.setAdapter(expImageAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the avatar and name carry this tag, set in bindData; for the like view it is not
        // used.
        String value = (String) view.getTag(ToolResources.IdRes.view_target_url_id);
        if (id == ToolResources.IdRes.iv_avatar || id == ToolResources.IdRes.tv_user_name) {
            HBRouter.open(context, value);
            return;
        }
        if (id == ToolResources.IdRes.tv_add_like) {
            ArrayMap<String, Object> params = new ArrayMap<>();
            // flag is 1 when the tap adds a like and 0 when it takes one back, matching the
            // operation type in requestLike.
            params.put("flag", isLiked ? 0 : 1);
            params.put("id", commentId);
            params.put("wiki_id", mainComment.mWikiId);
            analyse("育儿_经验详情_点赞点击", params);
            requestLike();
        }
    }

    /**
     * onResult runs only for a successful result, before onFinish; onFinish runs at the end of
     * every detail request.
     */
    interface ExpDetailCallback {

        void onFinish();

        void onResult(ToolExpDetailResult result);
    }

    /**
     * Returned for the host; the views exist only after onCreateView has run.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }
}
