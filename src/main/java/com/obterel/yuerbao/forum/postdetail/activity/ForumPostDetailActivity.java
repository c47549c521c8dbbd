/*
 * Shows one forum post in detail: a header with subject, author and pins, an HTML body hosted in a
 * web fragment, and a comment list from BasePostDetailActivity. PostDetailPresenter, built in
 * createPresenter, pushes data in through showPost, bindGroup and bindUser, and holds the collect
 * state that the top-bar icon mirrors. Events arriving on the main thread patch the post's pins
 * and the cached comments in place rather than reloading them. After comment changes and after a
 * post load, the activity calls JavaScript functions in the body's WebView so the page script
 * stays in step.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.event.CommentActionEvent;
import com.obterel.yuerbao.forum.event.GroupPostRefreshEvent;
import com.obterel.yuerbao.forum.helper.PinViewHelper;
import com.obterel.yuerbao.forum.helper.PostViewBinder;
import com.obterel.yuerbao.forum.home.model.Pins;
import com.obterel.yuerbao.forum.model.ForumCommentResult;
import com.obterel.yuerbao.forum.model.UserModel;
import com.obterel.yuerbao.forum.postdetail.model.CommentModel;
import com.obterel.yuerbao.forum.postdetail.model.GroupModel;
import com.obterel.yuerbao.forum.postdetail.model.PostModel;
import com.obterel.yuerbao.forum.postdetail.presenter.PostDetailCallback;
import com.obterel.yuerbao.forum.postdetail.presenter.PostDetailPresenter;
import com.obterel.yuerbao.forum.sendpost.activity.ForumEditPostActivity;
import com.obterel.yuerbao.forum.views.SimpleTopBar;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.hbhybrid.BaseWebFragment;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTag(value = "帖子详情页", report = true)
@Router(bundleName = "Forum", value = {"bb/forum/post_detail"})
public class ForumPostDetailActivity extends BasePostDetailActivity
        implements PostDetailPresenter.PostDetailView, BaseWebFragment.TitleListener {

    private PostDetailPresenter presenter;
    private ImageView collectImage;

    private TextView subjectView;
    private ImageView avatarView;
    private ImageView authIcon;
    private TextView nickView;
    private LinearLayout iconLayout;
    private TextView lifeCycleView;
    private TextView updateTimeView;
    // Both group views are looked up in setupTopBar, not in initHeaderView, so bindGroup relies on
    // the top bar having been set up first.
    private TextView groupNameView;
    private TextView groupCountView;

    // Stays 0 until bindGroup runs; openGroup compares it with fromGroupId.
    private int groupId;
    private int fromGroupId;
    // Null until showPost runs, and addPin and removePin do nothing while it is null.
    private PostModel post;
    // Holds the body fragment whose transaction could not run yet; it is committed on resume.
    private BaseWebFragment pendingContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the intent carries no "from_origin_group" extra.
        fromGroupId = getIntent().getIntExtra("from_origin_group", 0);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingContentFragment != null) {
            try {
                // pendingContentFragment is cleared only when this call chain succeeds; if it
                // throws again, the fragment stays pending for the next resume.
                f_().a().b(R.id.fl_content, pendingContentFragment).b();
                pendingContentFragment = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forum_activity_post_detail;
    }

    @Override
    protected PostDetailCallback createPresenter(BasePostDetailActivity activity) {
        // A typed reference is kept because this class later calls isNightMode, isCollected,
        // toggleCollect and syncCollected on it, and setupTopBar dereferences it, so it needs
        // createPresenter to have run first.
        presenter = new PostDetailPresenter(this);
        return presenter;
    }

    @Override
    protected void initTopBar() {
        topBar = (SimpleTopBar) findViewById(R.id.top_bar);
        setupTopBar(topBar);
    }

    @Override
    protected void initHeaderView() {
        // Only the post header views are looked up here; the group name and count views belong to
        // the top bar's middle view.
        headerView = LayoutInflater.from(this).inflate(R.layout.forum_layout_post_list_detail, null);
        subjectView = (TextView) headerView.findViewById(R.id.tv_subject);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        authIcon = (ImageView) headerView.findViewById(R.id.iv_auth);
        nickView = (TextView) headerView.findViewById(R.id.tv_nick);
        iconLayout = (LinearLayout) headerView.findViewById(R.id.ll_icon_layout);
        lifeCycleView = (TextView) headerView.findViewById(R.id.tv_life_cycle);
        updateTimeView = (TextView) headerView.findViewById(R.id.tv_update_at);
    }

    @Override
    public void showPost(PostModel postModel) {
        // The header becomes visible only once a post has arrived.
        headerView.setVisibility(View.VISIBLE);
        post = postModel;

        PostViewBinder.bindSubject(this.context, postModel, subjectView);

        updateTimeView.setVisibility(View.VISIBLE);
        updateTimeView.setText(postModel.mUpdateAt);
        this.commentBar.setLike(postModel.mLiked);

        // The post body is rendered as HTML in a web fragment
        BaseWebFragment fragment = new BaseWebFragment();
        Bundle args = new Bundle();
        args.putString("content", postModel.mHtml);
        fragment.g(args);
        try {
            f_().a().b(R.id.fl_content, fragment).b();
            // Clearing any older pending fragment on success keeps onPostResume from later
            // committing a stale body over this one.
            pendingContentFragment = null;
        } catch (Exception e) {
            // If the call chain throws, the fragment is kept and onPostResume retries it.
            pendingContentFragment = fragment;
        }
    }

    @Override
    public void bindGroup(GroupModel groupModel) {
        this.groupNameView.setText(groupModel.mGroupName);
        this.groupCountView.setText(groupModel.mMemberCountDesc);
        // Kept for openGroup, which both compares it and passes it to the post list screen.
        this.groupId = groupModel.mGroupId;
    }

    @Override
    public void bindUser(final UserModel user) {
        ImageLoader.with(this).load(user.mAvatar).circle().placeholder(R.drawable.shequ_img_avatar).into(this.avatarView);
        this.nickView.setText(user.mNick);
        this.lifeCycleView.setText(user.mBabyLifeCycle);
        // Any positive verification type shows the icon; 0 or a negative value hides it.
        if (user.mVerificationType > 0) {
            this.authIcon.setVisibility(View.VISIBLE);
        } else {
            this.authIcon.setVisibility(View.GONE);
        }

        // Tags are added in order: the post-owner tag first, then at most one group tag, with the
        // group-owner flag winning over the vice-owner flag, so the list holds between 0 and 2
        // tags.
        List<PinViewHelper.PinTag> pins = new ArrayList();
        if (user.mIsPostOwner == 1) {
            PinViewHelper.PinTag tag = new PinViewHelper.PinTag();
            tag.text = "楼主";
            int color = getResources().getColor(R.color.color_ff4965);
            // Night mode swaps fill and text: night gives white text on the color_ff4965 fill, day
            // gives that color on a white fill; -1 as a color int is 0xFFFFFFFF, opaque white.
            if (this.themeHelper.isNightMode()) {
                tag.textColor = -1;
                tag.backgroundColor = color;
            } else {
                tag.backgroundColor = -1;
                tag.textColor = color;
            }

            tag.borderColor = color;
            // Only the post-owner tag gets a click listener; the group tags are passive.
            tag.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForumPostDetailActivity.this.showOwnerTip();
                    ForumPostDetailActivity.this.trackEvent("用户头像_楼主标识按钮点击");
                }
            };
            pins.add(tag);
        }
        if (user.mIsGroupOwner == 1) {
            PinViewHelper.PinTag tag = new PinViewHelper.PinTag();
            tag.text = "群主";
            tag.borderColor = Color.parseColor("#fda43e");
            tag.backgroundColor = -1;
            tag.textColor = tag.borderColor;
            pins.add(tag);
        } else if (user.mIsGroupViceOwner == 1) {
            PinViewHelper.PinTag tag;
            tag = new PinViewHelper.PinTag();
            tag.text = "副群主";
            tag.borderColor = Color.parseColor("#89d630");
            tag.backgroundColor = -1;
            tag.textColor = tag.borderColor;
            pins.add(tag);
        }
        PinViewHelper.setPins(this.iconLayout, pins);
        // The avatar and the nickname open the same user page and report the same event with the
        // uid, using the final user captured by the listener.
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumIntentHelper.openUserMain(ForumPostDetailActivity.this.context, String.valueOf(user.mUId));
                Map<String, Object> map = new HashMap();
                map.put("uid", user.mUId);
                ForumPostDetailActivity.this.trackEvent("帖子详情页_主楼_用户昵称与头像", map);
            }
        });
        this.nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumIntentHelper.openUserMain(ForumPostDetailActivity.this.context, String.valueOf(user.mUId));
                Map<String, Object> map = new HashMap();
                map.put("uid", user.mUId);
                ForumPostDetailActivity.this.trackEvent("帖子详情页_主楼_用户昵称与头像", map);
            }
        });
    }

    @Override
    public void updatePinStyle() {
        // Restyles only the first pin view and expects it to be a TextView with a GradientDrawable
        // background, reapplying bindUser's day/night rule from the presenter's night-mode flag.
        if (this.iconLayout != null && this.iconLayout.getChildCount() != 0) {
            TextView textView = (TextView) this.iconLayout.getChildAt(0);
            if (textView != null) {
                GradientDrawable drawable = (GradientDrawable) textView.getBackground();
                int color = getResources().getColor(R.color.color_ff4965);
                if (this.presenter.isNightMode()) {
                    textView.setTextColor(-1);
                    drawable.setColor(color);
                } else {
                    drawable.setColor(-1);
                    textView.setTextColor(color);
                }
                // The mutated drawable is set back so the view redraws with the new fill.
                textView.setBackgroundDrawable(drawable);
            }
        }
    }

    // Creates the pin list lazily, skips a pin already present by Pins equality, and rebinds the
    // subject only when the list actually changed.
    private void addPin(Pins pins) {
        if (this.post != null) {
            if (this.post.mPins == null) {
                this.post.mPins = new ArrayList();
            }
            if (!this.post.mPins.contains(pins)) {
                this.post.mPins.add(pins);
                PostViewBinder.bindSubject(this.context, this.post, this.subjectView);
            }
        }
    }

    // Removes only the first pin of the given type, and returning right after the removal also
    // stops the for-each loop from going on over a list it just changed.
    private void removePin(int pinType) {
        if (this.post != null && this.post.mPins != null) {
            for (Pins p : this.post.mPins) {
                if (p.mType == pinType) {
                    this.post.mPins.remove(p);
                    PostViewBinder.bindSubject(this.context, this.post, this.subjectView);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupPostRefreshEvent refreshEvent) {
        // A null event is ignored.
        if (refreshEvent != null) {
            switch (refreshEvent.getType()) {
                // Type 3 adds a pin of type 4, type 4 removes type 4 pins, and every other type is
                // ignored.
                case 3:
                    addPin(new Pins("精", 4));
                    return;
                case 4:
                    removePin(4);
                    return;
                default:
                    return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentActionEvent event) {
        switch (event.actionType) {
            case 0:
                // A child action finds the parent comment and bumps both child counters; an action
                // 0 without isChild is treated as removal of that comment.
                if (event.isChild) {
                    int i = 0;
                    // Adapter positions are offset by 1 when the adapter has a header: a match at
                    // list index 2 with a header notifies position 3.
                    int index = this.commentAdapter.hasHeader() ? 1 : 0;
                    for (CommentModel comment : this.commentAdapter.getComments()) {
                        if (comment.mCommentId == event.commentId) {
                            comment.changeChildCount(1);
                            comment.changeChildCountMore(1);
                            // The body page gets a partial refresh before the row is redrawn.
                            refreshPost(true);
                            this.commentAdapter.notifyItemChanged(index);
                            return;
                        }
                        i = index + 1;
                        index = i;
                    }
                    return;
                }
                onCommentRemoved(event.commentId);
                return;
            case 1:
                int index2 = this.commentAdapter.hasHeader() ? 1 : 0;
                for (CommentModel comment : this.commentAdapter.getComments()) {
                    if (comment.mCommentId == event.commentId) {
                        int i2;
                        // The stored count moves by one per event, while the displayed string is
                        // clamped at 0: a count of 0 followed by an unlike gives mLikecountInt -1
                        // and mLikecount "0".
                        comment.mLikecountInt += event.liked ? 1 : -1;
                        if (comment.mLikecountInt > 0) {
                            i2 = comment.mLikecountInt;
                        } else {
                            i2 = 0;
                        }
                        comment.mLikecount = String.valueOf(i2);
                        comment.setLike(event.liked);
                        this.commentAdapter.notifyItemChanged(index2);
                        return;
                    }
                    index2++;
                }
                return;
            default:
                return;
        }
    }

    public void showPostContent() {
        this.contentView.setupView(1);
    }

    public void setCommentBarStatus(boolean status) {
        // True maps to status 1 and false to 0.
        this.commentBar.setStatus(status ? 1 : 0, true);
    }

    private WebView getContentWebView() {
        // Returns null while no fragment has been committed into fl_content, for example while the
        // body is still pending, so the JavaScript calls below are skipped.
        BaseWebFragment fragment = (BaseWebFragment) f_().a(R.id.fl_content);
        return fragment != null ? fragment.getWebView() : null;
    }

    @Override
    public void setCommentEnabled(boolean enabled) {
    }

    @Override
    public void onCommentPosted(ForumCommentResult result) {
        super.onCommentPosted(result);
        refreshPost(true);
    }

    @Override
    public void onCommentRemoved(int commentId) {
        super.onCommentRemoved(commentId);
        refreshPost(false);
    }

    @Override
    Class getEditClass() {
        // The edit screen that the base activity opens for this post.
        return ForumEditPostActivity.class;
    }

    // Notifies the post page script that the comments changed
    public void refreshPost(boolean partialRefresh) {
        WebView webView = getContentWebView();
        if (webView != null) {
            // The boolean is concatenated into the script, giving for example
            // "javascript:updatePost(true)".
            webView.loadUrl("javascript:updatePost(" + partialRefresh + ")");
        }
    }

    @Override
    public void onTitleLoaded() {
        // The web fragment reporting its title is the trigger for reloading this screen's data.
        reloadData();
    }

    @Override
    public void onPostLoaded(PostModel postModel) {
        super.onPostLoaded(postModel);
        // Only an mLiked value of 1 counts as liked; any other value sends false.
        updateLikeJs(postModel.mLiked == 1);
    }

    // Notifies the post page script of the current like state
    public void updateLikeJs(boolean isLiked) {
        WebView webView = getContentWebView();
        if (webView != null) {
            webView.loadUrl("javascript:updateLike(" + isLiked + ")");
        }
    }

    public void setupTopBar(SimpleTopBar topBar) {
        // Starts from an empty bar so the items added below are the only ones.
        topBar.clearAll();
        topBar.setMiddleTuanLayoutVisible(true);
        topBar.setMiddleTextViewVisible(true);
        this.collectImage = new ImageView(this);
        // The collect icon is 21 dp square, converted to pixels for the layout params.
        int iconSize = DisplayUtils.dpToPx(21.0f);
        this.collectImage.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        this.collectImage.setImageResource(R.drawable.shequ_ic_navbar_collect);
        // This must come after collectImage is created, because setCollected sets its image.
        setCollected(this.presenter.isCollected());
        View middleView = LayoutInflater.from(this).inflate(R.layout.forum_post_detail_titie, null);
        this.groupNameView = (TextView) middleView.findViewById(R.id.tv_group_name);
        this.groupCountView = (TextView) middleView.findViewById(R.id.tv_group_count);
        topBar.setMiddleCustomView(middleView);
        middleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap();
                map.put("group_name", ForumPostDetailActivity.this.groupNameView.getText().toString());
                ForumPostDetailActivity.this.trackEvent("帖子上方_群组引导按钮点击", map);
                ForumPostDetailActivity.this.openGroup();
            }
        });
        // The ids 5, 1 and 2 given here are the ones onTopBarSelected dispatches on.
        topBar.addRightView(5, this.collectImage, R.color.transparent);
        topBar.addRightItem(1, R.drawable.shequ_ic_more, 0, R.drawable.shequ_home_btn_press_gray);
        topBar.addLeftItem(2, R.drawable.ic_actbar_back, 0, R.drawable.shequ_home_btn_press_gray);
    }

    // Goes back if we came from this group's post list, else opens the group
    private void openGroup() {
        // Finishes only when mode is 0 and the post's group is the group the screen was opened
        // from: opened from group 12 with a post in group 12 closes this screen, while a post in
        // group 30 opens the list with "30". With no extra and no bindGroup yet, both ids are 0
        // and mode 0 also finishes.
        if (this.mode != 0 || this.fromGroupId != this.groupId) {
            Intent intent = new Intent(this, ForumPostListActivity.class);
            intent.putExtra("group_id", String.valueOf(this.groupId));
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void onTopBarSelected(View v) {
        int id = v.getId();
        if (id == 2) {
            onBackPressed();
        } else if (id == 1) {
            showMoreMenu();
        } else if (id == 5 && ForumIntentHelper.ensureLoggedIn(this)) {
            this.presenter.toggleCollect();
        }
    }

    @Override
    public void setCollected(boolean isCollected) {
        // Pushes the state into the presenter before swapping the icon, so both agree;
        // collectImage must already exist.
        this.presenter.syncCollected(isCollected);
        if (isCollected) {
            this.collectImage.setImageResource(R.drawable.shequ_ic_navbar_collected);
        } else {
            this.collectImage.setImageResource(R.drawable.shequ_ic_navbar_collect);
        }
    }
}
