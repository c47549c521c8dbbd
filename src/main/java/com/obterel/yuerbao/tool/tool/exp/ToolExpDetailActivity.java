/*
 * Shows one experience post: its author, text, images and topic in a list header, with that post's
 * child comments in the list below, plus favorite, share and reply actions. onCreate reads the
 * comment id and starts loadDetail; the list strategy's createRequest builds the detail request,
 * and its first page is tagged so onRequestSuccess can fill the header through bindResult.
 * bindResult also stores the wiki id, share fields and favorite state that later taps rely on.
 * Replies go through showReplyBox, the send button, checkCommentInput and submitComment, and a
 * successful send reloads the detail.
 */
package com.obterel.yuerbao.tool.tool.exp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.badge.BadgeHelper;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.exp.adapter.ExpImageAdapter;
import com.obterel.yuerbao.tool.tool.exp.model.ToolExpDetailResult;
import com.obterel.yuerbao.tool.tool.exp.request.ToolExpDetailRequest;
import com.obterel.yuerbao.tool.tool.knowledge.ToolKnowledgeDetailActivity;
import com.obterel.yuerbao.tool.tool.knowledge.adapter.KnowledgeCommentAdapter;
import com.obterel.yuerbao.tool.tool.knowledge.model.ToolAddKnowledgeCommentResult;
import com.obterel.yuerbao.tool.tool.knowledge.model.ToolCommonUser;
import com.obterel.yuerbao.tool.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.obterel.yuerbao.tool.tool.knowledge.request.AddKnowledgeCommentRequest;
import com.obterel.yuerbao.tool.tool.knowledge.request.CollectKnowledgeRequest;
import com.obterel.yuerbao.tool.tool.knowledge.request.ToolShareRequest;
import com.obterel.yuerbao.tool.tool.knowledge.widget.KnowledgeCommentView;
import com.obterel.yuerbao.tool.tool.knowledge.widget.SoftKeyboardCatchLayout;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.obterel.yuerbao.tool.utils.MessageCenterHelper;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.analyse.annotations.PageParam;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.frame.FrameActivity;
import com.valsaro.android.frame.FrameRequest;
import com.valsaro.android.frame.reflect.RequestCallback;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.menudrop.DropMenu;
import com.valsaro.android.menudrop.MenuDropItem;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.android.net.model.CommonResult;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.HorizontalDividerDecoration;
import com.valsaro.minebex.imageloader.BImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PageName(value = "经验详情页", track = true)
@Router(bundleName = "Tool", value = {"bb/forum/experience_detail"})
public class ToolExpDetailActivity extends FrameActivity implements SoftKeyboardCatchLayout.OnKeyboardHideListener {
    // Id of the main comment; it drives every request here (detail pages, share, favorite) and is
    // the default reply target.
    @PageParam(value = "comment_id")
    private String commentId;
    // Filled only by bindResult from the main comment; it is the target of new comments and the
    // extra passed when opening the knowledge page.
    private String wikiId;
    // True when opened from the knowledge page, so tapping the topic goes back instead of opening
    // a new knowledge screen.
    private boolean fromWiki;

    // Mirrors the favorite icon; only setFavorited and the favorite request's success path change
    // it.
    private boolean favorited;
    private MenuItem favMenuItem;

    private View subjectContainer;
    private TextView wikiSubjectView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView babyTimeView;
    private TextView contentView;
    private FrameLayout imgContainer;
    private ImageView singleImageView;
    private RecyclerView multipleImageList;
    private View hotTagView;
    private View emptyListView;

    private KnowledgeCommentView commentView;
    private View editContainer;
    private EditText commentEdit;
    private Button sendButton;
    private InputMethodManager inputMethodManager;

    private LinearLayout frameContainer;

    // Replaced by showImageGrid each time a multi-image post is bound.
    private ExpImageAdapter imageAdapter;

    // Built once and reused so it can be removed before it is added again.
    private ExpImageSpacingDecoration imageSpacingDecoration;

    // 分享信息
    private String shareUrl;
    // The four share fields stay null until bindResult has seen a main comment, and
    // onShareItemClick passes them as they are.
    private String shareImg;
    private String shareSummary;
    private String subject;

    // Parent id for the next comment; set by showReplyBox and read when the send button is
    // pressed.
    private String replyCommentId;

    // Kept so toggleFavorite can drop taps while a favorite request is still running.
    private CollectKnowledgeRequest collectRequest;
    // Kept so submitComment sends no second comment while one is in flight.
    private AddKnowledgeCommentRequest addCommentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("经验详情");

        // A restored state wins over the launching intent; both use the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            commentId = savedInstanceState.getString("comment_id");
            fromWiki = savedInstanceState.getBoolean("key_is_come_from_wiki", false);
        } else {
            commentId = getIntent().getStringExtra("comment_id");
            fromWiki = getIntent().getBooleanExtra("key_is_come_from_wiki", false);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a comment id no detail request is made, so the screen stays empty after the
        // toast.
        if (TextUtils.isEmpty(commentId)) {
            ToastUtils.show("数据有误");
        } else {
            loadDetail();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tool_menu_exp_detail_menu, menu);
        favMenuItem = menu.findItem(R.id.menu_fav);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The favorite request is asynchronous, so favorited still holds the old state here;
        // next_flag is 1 when the tap aims to favorite and 0 when it aims to unfavorite. This
        // branch then falls through to super.
        if (id == R.id.menu_fav) {
            toggleFavorite();
            Map<String, Object> map = new HashMap<>();
            map.put("next_flag", favorited ? 0 : 1);
            trackEventWithParams("经验详情页_收藏", map);
        } else if (id == R.id.menu_more) {
            showMoreMenu();
            trackEvent("经验详情页_导航栏菜单按钮");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("comment_id", commentId);
        outState.putString("wiki_id", wikiId);
        outState.putBoolean("key_is_come_from_wiki", fromWiki);
    }

    // Position 0 is the message entry carrying the message badge and position 1 is share; the
    // click switch depends on this order.
    private void showMoreMenu() {
        List<MenuDropItem> menuItems = new ArrayList<>();
        MenuDropItem item = new MenuDropItem(R.drawable.shequ_ic_more_xq_message, "消息");
        item.badge = BadgeHelper.getMessageBadge();
        menuItems.add(item);
        menuItems.add(new MenuDropItem(R.drawable.shequ_ic_more_xq_share, "分享"));
        new DropMenu().setType(1)
                .setItems(menuItems)
                .setOnItemClickListener(new DropMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, MenuDropItem item) {
                        switch (position) {
                            case 0:
                                MessageCenterHelper.openMessageCenter(context);
                                trackEvent("经验详情页_导航栏菜单_消息中心");
                                break;
                            case 1:
                                requestShareInfo();
                                trackEvent("经验详情页_导航栏菜单_分享");
                                break;
                        }
                    }
                })
                .show(ToolExpDetailActivity.this, anchorView);
    }

    // The share dialog opens at once with the stored share fields; the share request runs
    // alongside it and its result is not used.
    private void requestShareInfo() {
        showShareDialog(ToolExpDetailActivity.this, null);
        ToolShareRequest shareRequest = new ToolShareRequest(commentId);
        sendRequest(shareRequest, new ApiRequestListener<CommonResult>() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(CommonResult result) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // Uses the share fields stored by bindResult, so sharing before the detail has loaded passes
    // nulls.
    @Override
    public void onShareItemClick(int platform) {
        shareToPlatform(platform, shareSummary, shareUrl, shareImg, subject, null);
        super.onShareItemClick(platform);
    }

    // Needs favMenuItem, which onCreateOptionsMenu assigns, so it must not run before the options
    // menu is built.
    private void setFavorited(boolean favorited) {
        this.favorited = favorited;
        if (this.favorited) {
            favMenuItem.setIcon(R.drawable.shequ_ic_navbar_collected);
        } else {
            favMenuItem.setIcon(R.drawable.shequ_ic_navbar_collect);
        }
    }

    // While a previous favorite request is unfinished the tap is ignored, which keeps favorited
    // and the server from drifting apart.
    private void toggleFavorite() {
        if (collectRequest != null && !collectRequest.isFinished()) {
            return;
        }
        // Asks for the opposite of the current state; for example favorited false sends true, and
        // only a successful result flips the flag and icon.
        collectRequest = new CollectKnowledgeRequest(!favorited, commentId, 3);
        sendRequest(collectRequest, new ApiRequestListener<CommonResult>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(CommonResult result) {
                if (result.isSuccess()) {
                    // The flag is flipped here and setFavorited then writes the same value and
                    // swaps the icon; a failed result or an error leaves both unchanged.
                    favorited = !favorited;
                    setFavorited(favorited);
                    if (!TextUtils.isEmpty(result.mMessage)) {
                        ToastUtils.show(result.mMessage);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });

    }

    // Builds a comment list whose header shows the main post and whose content view wraps the
    // framework list inside this screen's own layout.
    @Override
    protected ViewStrategy createViewStrategy() {
        return new ListViewStrategy<ToolKnowledgeCommentBean, ToolExpDetailResult>() {
            @Override
            protected BaseRecyclerAdapter<ToolKnowledgeCommentBean> createAdapter() {
                return new KnowledgeCommentAdapter(ToolExpDetailActivity.this.context);
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(ToolExpDetailActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // The divider is added to the list when the layout manager is created, so each
                // comment row is separated.
                recyclerView.addItemDecoration(new HorizontalDividerDecoration(ToolExpDetailActivity.this.context, R.drawable.divider_horizontal));
                return layoutManager;
            }

            @Override
            protected FrameRequest<ToolExpDetailResult> createRequest(int page) {
                // Every page asks for the same comment id; only the page number differs.
                ToolExpDetailRequest api = new ToolExpDetailRequest(commentId);
                if (page == 1) {
                    // Only page one gets this tag, which has the same string as the
                    // @RequestCallback on onRequestSuccess, so the header is bound from the first
                    // page alone.
                    api.setRequestTag("forum_exp_detail_first");
                }
                api.setPage(page);
                return api;
            }

            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                // The header views found here are the ones bindResult fills; they stay null until
                // the strategy calls this method.
                View mHeaderView = inflater.inflate(R.layout.tool_layout_exp_detail_header, container, false);
                avatarView = (ImageView) mHeaderView.findViewById(R.id.iv_avatar);
                userNameView = (TextView) mHeaderView.findViewById(R.id.tv_user_name);
                babyTimeView = (TextView) mHeaderView.findViewById(R.id.tv_baby_time);
                contentView = (TextView) mHeaderView.findViewById(R.id.tv_content);
                hotTagView = mHeaderView.findViewById(R.id.tv_hot_tag);
                imgContainer = (FrameLayout) mHeaderView.findViewById(R.id.fl_img_container);
                singleImageView = (ImageView) mHeaderView.findViewById(R.id.iv_single_img);
                multipleImageList = (RecyclerView) mHeaderView.findViewById(R.id.rv_multiple_img);
                emptyListView = mHeaderView.findViewById(R.id.empty_list);
                return mHeaderView;
            }

            @Override
            public View createContentView(LayoutInflater inflater, ViewGroup container) {
                // This layout holds the topic bar, the comment bar, the reply box and the
                // container into which the framework list is inserted below.
                View view = LayoutInflater.from(ToolExpDetailActivity.this).inflate(R.layout.tool_activity_exp_detail, container, false);
                subjectContainer = view.findViewById(R.id.rl_subject_container);
                wikiSubjectView = (TextView) view.findViewById(R.id.tv_wiki_subject);
                subjectContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Coming from the knowledge page, going back returns to it; otherwise a
                        // knowledge page for wikiId is opened and this screen is closed.
                        if (fromWiki) {
                            onBackPressed();
                        } else {
                            Intent intent = new Intent(ToolExpDetailActivity.this.context, ToolKnowledgeDetailActivity.class);
                            intent.putExtra("wiki_id", wikiId);
                            startActivity(intent);
                            finish();
                        }
                        trackEvent("经验详情页_所属知识");
                    }
                });

                commentView = (KnowledgeCommentView) view.findViewById(R.id.v_comment);
                // Only records the tap; the like itself is handled by KnowledgeCommentView.
                commentView.setExtraLikeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("next_flag", favorited ? 0 : 1);
                        trackEventWithParams("经验详情页_点赞", map);
                    }
                });
                commentView.setReplyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null user name leaves the hint as it was, and the main comment id
                        // becomes the parent of the reply.
                        showReplyBox(null, commentId);
                        trackEvent("经验详情页_回复");
                    }
                });
                editContainer = view.findViewById(R.id.ll_edit_container);
                commentEdit = (EditText) view.findViewById(R.id.edt_comment);
                sendButton = (Button) view.findViewById(R.id.btn_send);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sending happens only when checkCommentInput accepts the text and a
                        // parent id, while the event is tracked on every tap.
                        if (checkCommentInput(commentEdit.getText(), replyCommentId)) {
                            submitComment(commentEdit.getText().toString(), replyCommentId);
                        }
                        trackEvent("经验详情页_回复工具栏_发布");
                    }
                });

                frameContainer = (LinearLayout) view.findViewById(R.id.ll_frame_container);
                // The framework's own list view is placed inside frameContainer at full size, so
                // the list sits within this screen's layout.
                View frameView = super.createContentView(inflater, container);
                frameContainer.addView(frameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        };
    }

    // Called for the first-page request only, because that request alone carries this tag.
    @RequestCallback(value = "forum_exp_detail_first")
    public void onRequestSuccess(ToolExpDetailResult result) {
        bindResult(result);
        // The empty view in the header shows when the main comment has no child comments.
        if (CollectionUtils.isEmpty(result.mChildCommentList)) {
            emptyListView.setVisibility(View.VISIBLE);
        } else {
            emptyListView.setVisibility(View.GONE);
        }
    }

    // Fills the header and the comment bar from the main comment and stores the ids and share data
    // later taps need.
    private void bindResult(ToolExpDetailResult result) {
        ToolKnowledgeCommentBean commentBean = result.mMainComment;
        // With no main comment nothing is bound, so wikiId, share fields and the favorite icon
        // keep their earlier values.
        if (commentBean == null) {
            return;
        }

        wikiId = commentBean.mWikiId;

        final ToolCommonUser user = commentBean.mUser;
        if (user != null) {
            BImageLoader.with(this)
                    .load(user.mAvatar)
                    .circle()
                    .into(avatarView);

            ActivityUtils.setText(user.mNickName, userNameView);

            // Avatar and name are tappable only when the comment has a user; the name tap reuses
            // the avatar's click so both open the same profile route.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HBRouter.open(context, "yuerbao://yb/user/main?user_id=" + user.mUid);
                }
            });

            userNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatarView.performClick();
                }
            });
        }

        // The topic bar shows only when a wiki is attached and ActivityUtils.setText reports that
        // it set the subject.
        if (commentBean.mWiki != null) {
            subjectContainer.setVisibility(View.VISIBLE);
            if (!ActivityUtils.setText(commentBean.mWiki.mSubject, wikiSubjectView)) {
                subjectContainer.setVisibility(View.GONE);
            }
        } else {
            subjectContainer.setVisibility(View.GONE);
        }

        ActivityUtils.setText(commentBean.mLifeCycleAt, babyTimeView);
        ActivityUtils.setText(commentBean.mContent, contentView);
        if (commentBean.isHot()) {
            hotTagView.setVisibility(View.VISIBLE);
        } else {
            hotTagView.setVisibility(View.GONE);
        }

        // One image is shown on its own; 2 or 4 images go in a 2-column grid and any other count
        // in a 3-column grid, with the adapter given 1 or 2 alongside.
        if (!CollectionUtils.isEmpty(commentBean.mImgs)) {
            imgContainer.setVisibility(View.VISIBLE);
            final int size = commentBean.mImgs.size();
            if (size == 1) {
                singleImageView.setVisibility(View.VISIBLE);
                multipleImageList.setVisibility(View.GONE);
                // Width is two thirds of the screen less 24dp; for example a 1080px screen at
                // density 3 gives (1080 - 72) * 2 / 3 = 672px before adjustImageSize runs.
                singleImageView.getLayoutParams().width = UiUtils.getScreenWidth(context) - UiUtils.dp2px(24);
                singleImageView.getLayoutParams().width = singleImageView.getLayoutParams().width * 2 / 3;
                final String imgUrl = commentBean.mImgs.get(0);
                ActivityUtils.adjustImageSize(singleImageView, imgUrl);
                BImageLoader.with(this)
                        .load(imgUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(singleImageView);
            } else if (size == 2 || size == 4) {
                showImageGrid(new GridLayoutManager(this, 2), commentBean.mImgs, 1);
            } else {
                showImageGrid(new GridLayoutManager(this, 3), commentBean.mImgs, 2);
            }
        } else {
            imgContainer.setVisibility(View.GONE);
        }

        // Comes after the header binding and needs the options menu to be built, since
        // setFavorited sets the menu icon.
        setFavorited(result.mMainComment.isFavorited());

        shareImg = commentBean.mShareImg;
        shareSummary = commentBean.mShareSummary;
        shareUrl = commentBean.mShareUrl;
        // The share title is the wiki subject, or null when no wiki is attached.
        subject = commentBean.mWiki != null ? commentBean.mWiki.mSubject : null;

        // The comment bar gets the main comment's id, praise state and both numeric and text forms
        // of its like and child counts.
        commentView.bind(commentBean.mCommentId, commentBean.hasPraised(), commentBean.mLikeCountInt, commentBean.mChildCountInt,
                commentBean.mLikeCount, commentBean.mChildCount);
    }

    // Shows the grid in place of the single image; each call sets a new layout manager and a new
    // adapter for the given list.
    private void showImageGrid(GridLayoutManager layoutManager, List<String> list, int colCount) {
        singleImageView.setVisibility(View.GONE);
        multipleImageList.setVisibility(View.VISIBLE);
        multipleImageList.setLayoutManager(layoutManager);
        if (imageSpacingDecoration == null) {
            imageSpacingDecoration = new ExpImageSpacingDecoration(UiUtils.dp2px(5), UiUtils.dp2px(5));
        }
        // Removing before adding keeps one copy of the spacing when a post is bound again; adding
        // alone would stack the spacing on each bind.
        multipleImageList.removeItemDecoration(imageSpacingDecoration);
        multipleImageList.addItemDecoration(imageSpacingDecoration);
        imageAdapter = new ExpImageAdapter(this, list, colCount);
        multipleImageList.setAdapter(imageAdapter);
    }

    // Swaps the comment bar for the reply box, clears any old text and opens the keyboard on the
    // edit field.
    public void showReplyBox(String userName, String replyCommentId) {
        editContainer.setVisibility(View.VISIBLE);
        commentView.setVisibility(View.INVISIBLE);

        commentEdit.setText(null);
        commentEdit.requestFocus();
        this.replyCommentId = replyCommentId;
        // The hint is changed only for a non-empty name, so a call with null keeps whatever hint
        // the field had before.
        if (!TextUtils.isEmpty(userName)) {
            commentEdit.setHint("回复 " + userName + ":");
        }
        inputMethodManager.showSoftInput(commentEdit, 0);
    }

    // The reply box becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
    private void hideReplyBox() {
        commentView.setVisibility(View.VISIBLE);

        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        editContainer.setVisibility(View.INVISIBLE);
    }

    // The loading dialog opens before the in-flight check; when a previous request is still
    // running nothing new is sent and that request's onComplete dismisses the dialog.
    private void submitComment(String content, String replyCommentId) {
        showLoadingDialog("正在评论");

        if (addCommentRequest == null || addCommentRequest.isFinished()) {
            // The comment goes to wikiId, and replyCommentId is its parent.
            addCommentRequest = new AddKnowledgeCommentRequest(wikiId, content, replyCommentId);
            sendRequest(addCommentRequest, new ApiRequestListener<ToolAddKnowledgeCommentResult>() {
                @Override
                public void onError(Exception e) {
                    // The edit field still holds the text, so reopening the box lets it be sent again.
                    editContainer.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onSuccess(ToolAddKnowledgeCommentResult result) {
                    if (result.isSuccess()) {
                        ToastUtils.show("评论成功");
                        // A successful comment reloads the detail, and with it the header and the
                        // list.
                        loadDetail();
                    } else {
                        ToastUtils.show(result.mMessage);
                    }
                }

                @Override
                public void onComplete() {
                    dismissLoadingDialog();
                }
            });

            // The box is hidden as soon as the request is sent, before any response; onError
            // reopens it.
            hideReplyBox();
        }
    }

    // Returns true only when the text is non-empty and a parent id is set; replyCommentId stays
    // null until showReplyBox has run.
    private boolean checkCommentInput(Editable text, String replyCommentId) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("内容不能为空");
        } else if (TextUtils.isEmpty(replyCommentId)) {
            ToastUtils.show("数据有误");
        } else {
            return true;
        }
        return false;
    }

    // Called by SoftKeyboardCatchLayout when the keyboard closes, so dismissing the keyboard also
    // closes the reply box.
    @Override
    public void onKeyboardHidden() {
        hideReplyBox();
    }
}
