/*
 * Displays one moment, looked up by the id passed in the launching intent, and lets the user like,
 * comment on, share, edit or delete it. loadMoment asks the MomentLoader's service for the record,
 * and bindMoment fills the toolbar and bottom bar and gives the adapter two rows: a date header at
 * index 0 and the moment at index 1. The bottom bar switches between a like/share strip and a
 * comment input with an emoji panel, driven by keyboard callbacks. Likes and comments are network
 * requests; on success the local moment is changed, dataChanged is set and a MomentChangedEvent is
 * posted, which this activity also receives to refresh row 1. EventBus registration starts in
 * onCreate and ends in onDestroy.
 */
package com.obterel.yuerbao.tool.time.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.share.event.ShareResultEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.keyboard.util.KeyboardHelper;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelLinearLayout;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.tool.time.emojifaces.Emoji;
import com.obterel.yuerbao.tool.time.emojifaces.EmojiClickListener;
import com.obterel.yuerbao.tool.time.emojifaces.EmojiPageLayout;
import com.obterel.yuerbao.tool.time.emojifaces.EmojiUtil;
import com.obterel.yuerbao.tool.time.home.adapter.MomentDetailAdapter;
import com.obterel.yuerbao.tool.time.home.model.Comment;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.home.model.MomentDate;
import com.obterel.yuerbao.tool.time.home.model.Photo;
import com.obterel.yuerbao.tool.time.home.model.SendCommentResult;
import com.obterel.yuerbao.tool.time.home.request.CommentRequest;
import com.obterel.yuerbao.tool.time.home.request.LikeRequest;
import com.obterel.yuerbao.tool.time.post.db.MomentQueryCallback;
import com.obterel.yuerbao.tool.time.post.event.MomentChangedEvent;
import com.obterel.yuerbao.tool.time.post.event.PostEvent;
import com.obterel.yuerbao.tool.time.post.helper.MomentLoader;
import com.obterel.yuerbao.tool.time.post.service.MomentPostService2;
import com.obterel.yuerbao.tool.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.obterel.yuerbao.utils.ShareTracker;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.materialdialogs.DialogAction;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.menudrop.MenuDrop;
import com.valsaro.android.menudrop.MenuDropItem;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.minebex.imageloader.ImageSuffix;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The router annotation maps this screen to the route "yb/tool/feed_detail" and marks it as
 * requiring login.
 */
@PageName(value = "feed详情页")
@Router(bundleName = "Tool", login = true, value = "yb/tool/feed_detail")
public class MomentDetailActivity extends BaseActivity implements View.OnClickListener, EmojiClickListener {
    /**
     * Robust hot-patch hook: every method and callback below first asks PatchProxy whether an
     * installed patch replaces it, and if so dispatches to the patch and returns without running
     * the body. While no patch is loaded this field is null and the guards do nothing.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Tags on the drop-down menu items; showMoreMenu matches the clicked item's tag against these
     * to pick delete or edit.
     */
    private static String MENU_OF_DELETE = "menu_of_delete";
    private static String MENU_OF_EDIT = "menu_of_edit";
    private MomentLoader postHelper;
    private TextView subTitleView;
    private RecyclerView recyclerView;
    private View deleteView;
    private TextView shareView;
    private TextView likeView;
    private ImageView emojiSwitchIcon;
    private SwitchPanelLinearLayout switchPanel;
    private EmojiPageLayout emojiLayout;
    private TextView emojiIcon;
    private EditText commentEdit;
    private TextView sendView;
    private View commentContainer;
    private View likeAndShareLayout;
    private View sendAndEmojiLayout;
    /**
     * Null until the first load finishes; onClick and onShareClick check for null, while most
     * other methods assume it has been set.
     */
    private Moment moment;
    /**
     * Starts from KeyboardUtil's stored height in onCreate and is updated whenever the keyboard
     * listener reports a new height; it sizes the emoji panel and the reply scroll offset.
     */
    private int keyboardHeight;
    private int screenHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Target of the next comment: a tapped comment when replying, or a default top-level comment
     * built by showCommentPanel. hideCommentPanel resets it to null, and the send button does
     * nothing while it is null.
     */
    private Comment replyComment;
    private String momentId;
    /**
     * Set by the like and comment callbacks just before they post MomentChangedEvent, so the event
     * handler knows the change came from this screen and refreshes only the social area of row 1.
     */
    private boolean dataChanged;
    /**
     * Holds the value passed by the adapter's comment click and is used as a vertical pixel
     * coordinate in the reply scroll calculation.
     */
    private int commentPosition;
    private LinearLayoutManager layoutManager;
    private MomentDetailAdapter adapter;
    private ArrayList<MenuDropItem> menuItems;
    /**
     * True for the first load; the PostEvent handler clears it so that reloading under a new id
     * shows no loading dialog.
     */
    private boolean showLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2944)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2944);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.Layout.time_activity_moment_detail);
        // Cached once; the reply scroll offset is computed from it.
        screenHeight = UiUtils.getScreenHeight(context);
        // May be null or empty; checkMomentId deals with that before any load.
        momentId = getIntent().getStringExtra("moment_id");
        recyclerView = (RecyclerView) findViewById(ToolResources.Id.rv_time_record_detail);
        subTitleView = (TextView) findViewById(ToolResources.Id.toolbar_sub_title);
        switchPanel = (SwitchPanelLinearLayout) findViewById(ToolResources.Id.sl_emoji_container);
        sendView = (TextView) findViewById(ToolResources.Id.tv_comment_view_send);
        shareView = (TextView) findViewById(ToolResources.Id.tv_comment_view_share);
        emojiSwitchIcon = (ImageView) findViewById(ToolResources.Id.iv_show_emoji);
        likeAndShareLayout = findViewById(ToolResources.Id.ll_like_and_share);
        sendAndEmojiLayout = findViewById(ToolResources.Id.ll_send_and_emoji);
        commentEdit = (EditText) findViewById(ToolResources.Id.et_comment_edit);
        likeView = (TextView) findViewById(ToolResources.Id.tv_is_liked);
        emojiLayout = (EmojiPageLayout) findViewById(ToolResources.Id.native_emoji_container);
        deleteView = findViewById(ToolResources.Id.iv_delete);
        emojiIcon = (TextView) findViewById(ToolResources.Id.tv_emoji_icon);
        commentContainer = findViewById(ToolResources.Id.ll_comment_view);
        sendView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        emojiLayout.setmEmojiClickListener(this);
        emojiLayout.setmEmojiClickListener(this);
        // Vertical, not reversed; row 0 (date header) sits above row 1 (the moment).
        layoutManager = new FixedScrollerLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Reading the stored height before the listener fires lets the emoji panel be sized right
        // away on first use.
        keyboardHeight = KeyboardUtil.getKeyboardHeight(this);
        adapter = new MomentDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        // The load is asynchronous, so registering for events and setting listeners after this
        // call still happens before any result is delivered back on the main thread.
        checkMomentId();
        EventBus.getDefault().register(this);
        initCommentListener();
        initKeyboardListener();
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v, event}, this, changeQuickRedirect, false, 2926)) {
                    return (Boolean) PatchProxy.accessDispatch(new Object[]{v, event}, this, changeQuickRedirect, false, 2926);
                }
                // Lifting a finger on the list closes the comment input, the same as pressing
                // back.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideCommentPanel();
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and its
                // rows still get their clicks.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{menu}, this, changeQuickRedirect, false, 2945)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{menu}, this, changeQuickRedirect, false, 2945);
        }
        // Cleared each time because bindMoment calls invalidateOptionsMenu after each load, and
        // the menu has to be rebuilt from the current moment.
        menu.clear();
        if (moment == null) {
            return super.onCreateOptionsMenu(menu);
        }
        // No "more" button before the moment loads, for dbType 2, or when the moment cannot be
        // deleted.
        if (moment.getDbType() == 2) {
            return super.onCreateOptionsMenu(menu);
        }
        if (!moment.isCanDelete()) {
            return super.onCreateOptionsMenu(menu);
        }
        // Item id 1 is what onOptionsItemSelected checks to open the drop-down menu.
        menu.add(Menu.NONE, 1, 0, ToolResources.Strings.more_menu).setIcon(ToolResources.Drawable2.shequ_ic_more).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{item}, this, changeQuickRedirect, false, 2946)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{item}, this, changeQuickRedirect, false, 2946);
        }
        if (item.getItemId() == 1) {
            showMoreMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2947)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2947);
            return;
        }
        super.onDestroy();
        // postHelper is created only in loadMoment, so it can still be null if the activity is
        // destroyed early.
        if (postHelper != null) {
            postHelper.release();
        }
        // The listener object came from registerKeyboardListener in initKeyboardListener; it has
        // to be passed back here to remove it.
        if (layoutListener != null) {
            KeyboardUtil.unregisterKeyboardListener(this, layoutListener);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sizes the emoji panel to the given height and lays out the emoji grid. It does so only when
     * the height has changed or the grid has no emojis yet, so repeated keyboard callbacks at one
     * height do no work.
     */
    private void updateEmojiPanelHeight(int keyboardHeight) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyboardHeight}, this, changeQuickRedirect, false, 2948)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyboardHeight}, this, changeQuickRedirect, false, 2948);
            return;
        }
        if (switchPanel.getLayoutParams().height != keyboardHeight ||
                CollectionUtils.isEmpty(emojiLayout.getEmojis())) {
            switchPanel.getLayoutParams().height = keyboardHeight;
            switchPanel.requestLayout();
            int width = UiUtils.getScreenWidth(this);
            // Columns fit the screen width minus 40 px of margin; for a 1080 px wide screen and an
            // emojiSize of 100 this gives (1080 - 40) / 100 = 10 columns, with integer division
            // dropping the remainder.
            final int column = (width - 40) / EmojiPageLayout.emojiSize;
            // Rows come from the panel height less a 40 dp strip and another 40 px; for a 700 px
            // keyboard with 40 dp = 120 px and emojiSize 100, (700 - 120 - 40) / 100 = 5 rows, so
            // setup receives 10 columns and 50 emojis per page.
            int height = (keyboardHeight - UiUtils.dip2px(40.0F) - 40) / EmojiPageLayout.emojiSize;
            emojiIcon.setText(EmojiUtil.getEmojiStringByUnicode(128526));
            // The second argument is the number of emojis on one page: columns times rows.
            emojiLayout.setup(column, column * height);
        }
    }

    /**
     * Ties the comment input to the soft keyboard: when the keyboard appears the input strip
     * opens, and when it goes away the strip closes unless the emoji panel has taken the
     * keyboard's place.
     */
    private void initKeyboardListener() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2949)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2949);
            return;
        }
        // The returned global-layout listener is stored so onDestroy can unregister it.
        layoutListener = KeyboardUtil.registerKeyboardListener(this, switchPanel, new KeyboardUtil.KeyboardListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onKeyboardHeightChanged(int height) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{height}, this, changeQuickRedirect, false, 2927)) {
                    PatchProxy.accessDispatchVoid(new Object[]{height}, this, changeQuickRedirect, false, 2927);
                    return;
                }
                // Recording the new height first means updateEmojiPanelHeight and the reply scroll
                // use the current value.
                keyboardHeight = height;
                showCommentPanel();
                emojiSwitchIcon.setImageResource(ToolResources.Drawable2.social_ic_release_face);
                // A panel that is already laid out keeps its own height; before it has been
                // measured (height 0 or less) the keyboard height is used instead.
                updateEmojiPanelHeight(switchPanel.getHeight() <= 0 ? keyboardHeight : switchPanel.getHeight());
            }

            @Override
            public void onKeyboardHidden() {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2928)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2928);
                    return;
                }
                emojiSwitchIcon.setImageResource(ToolResources.Drawable2.shequ_ic_release_keyboard);
                // If the emoji panel is visible, the keyboard was hidden to show the emojis, so
                // the input stays open; otherwise the user dismissed the keyboard and the strip
                // goes back to like/share.
                if (switchPanel.getVisibility() != View.VISIBLE) {
                    hideCommentPanel();
                }
            }
        });
        // KeyboardHelper makes the icon toggle between keyboard and emoji panel for this edit
        // field.
        KeyboardHelper.bindSwitchPanel(switchPanel, emojiSwitchIcon, commentEdit);
    }

    private void initCommentListener() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2950)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2950);
            return;
        }
        // Tapping a comment row sets it up as a reply; the adapter's dismiss callback closes the
        // input.
        adapter.setOnCommentClickListener(new MomentDetailAdapter.CommentClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onCommentClick(Comment comment, int position) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{comment, position}, this, changeQuickRedirect, false, 2930)) {
                    PatchProxy.accessDispatchVoid(new Object[]{comment, position}, this, changeQuickRedirect, false, 2930);
                    return;
                }
                // Set before the keyboard opens, because the keyboard callback runs
                // showCommentPanel, which builds a default target only when replyComment is null.
                replyComment = comment;
                commentPosition = position;
                KeyboardUtil.showKeyboard(commentEdit);
                // scroll so that the tapped comment stays above the keyboard and the input bar
                final int scrollOffset = -(screenHeight - commentPosition - keyboardHeight - commentContainer.getHeight());
                // Runs 200 ms after the keyboard request. With screenHeight 1920, commentPosition
                // 1000, keyboardHeight 700 and a 100 px comment bar, the offset is -(1920 - 1000 -
                // 700 - 100) = -120, so the list is scrolled by -120 px.
                recyclerView.postDelayed(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2929)) {
                            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2929);
                            return;
                        }
                        recyclerView.scrollBy(0, scrollOffset);
                    }
                }, 200);
                // A nonzero parent id means the tapped comment is itself a reply, so the hint
                // names mParentCommentNick; otherwise the hint depends on the moment type.
                if (comment.mParentId != 0) {
                    commentEdit.setHint("回复 " + comment.mParentCommentNick);
                } else {
                    updateCommentHint();
                }
            }

            @Override
            public boolean onDismiss() {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2931)) {
                    return (Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2931);
                }
                // Gives the adapter the result of hideCommentPanel: true when the input strip was
                // open and is now closed, false when it was already closed.
                return hideCommentPanel();
            }
        });
    }

    /**
     * Posts the comment to the server, and on success appends it to the moment's comment list and
     * broadcasts the change. The input closes right away, without waiting for the response.
     */
    private void sendComment(Comment comment) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{comment}, this, changeQuickRedirect, false, 2951)) {
            PatchProxy.accessDispatchVoid(new Object[]{comment}, this, changeQuickRedirect, false, 2951);
            return;
        }
        // The copy is what ends up in the moment's list, so the appended comment is a separate
        // object from the reply target that hideCommentPanel resets.
        final Comment copy = new Comment(comment.mParentId, comment.mCurrentCommentPersonNick,
                comment.mParentCommentNick, comment.mUid, comment.mOriCommentContent);
        CommentRequest request = new CommentRequest(1);
        // The parent id from the target decides whether the server stores a top-level comment (0)
        // or a reply.
        request.setMomentId(moment.getMomentId())
                .setParentId(copy.mParentId)
                .setContent(copy.mOriCommentContent);

        addRequest(request, new NetCallback<SendCommentResult>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SendCommentResult result) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 2932)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 2932);
                    return;
                }
                if (result.isSuccess()) {
                    // Stores the id the server assigned, so the local entry matches the server
                    // record.
                    copy.mCommentId = result.mNewCommentID;
                    // A moment without comments can have a null list; an empty list is created
                    // before adding.
                    if (moment.getComments() == null) {
                        moment.setComments(new ArrayList<Comment>(0));
                    }
                    moment.getComments().add(copy);
                    dataChanged = true;
                    // This activity is subscribed too, so the event comes back to
                    // onEventMainThread(MomentChangedEvent), which uses dataChanged to refresh
                    // only the social area.
                    EventBus.getDefault().post(new MomentChangedEvent(moment));
                } else {
                    ToastUtils.show(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        hideCommentPanel();
    }

    /**
     * Flips the like state on the server and, on success, updates the local like flag and like
     * list and broadcasts the change.
     */
    private void toggleLike() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2952)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2952);
            return;
        }
        // Taps made while a like request is still running are ignored, so the server gets one
        // toggle at a time.
        if (ActivityUtils.isRequestRunning(likeRequest)) {
            return;
        }
        analyseEvent("详情页-赞");
        // Asks for the opposite of the current local state: liked becomes unliked and the reverse.
        likeRequest = new LikeRequest(momentId, !moment.getIsLike());
        addRequest(likeRequest, new NetCallback<BaseModel>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseModel result) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 2933)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 2933);
                    return;
                }
                if (result.isSuccess()) {
                    // The flag is read before it is flipped below, so it still describes the state
                    // from before the request.
                    if (!moment.getIsLike()) {
                        if (moment.getLikeUsers() == null) {
                            moment.setLikeUsers(new ArrayList<String>(0));
                        }
                        // The current user shows in the like list as the literal string 我;
                        // unliking removes the first entry equal to it.
                        moment.getLikeUsers().add("我");
                    } else {
                        moment.getLikeUsers().remove("我");
                    }
                    moment.setIsLike(!moment.getIsLike());
                    dataChanged = true;
                    EventBus.getDefault().post(new MomentChangedEvent(moment));
                } else {
                    ToastUtils.show(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Kept as a field so the next toggleLike can check whether this request is still running.
     */
    LikeRequest likeRequest;

    /**
     * Builds the drop-down entries once; showMoreMenu caches them in menuItems. Render type 6 gets
     * no edit entry, and delete is always added last.
     */
    private void buildMenuItems() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2953)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2953);
            return;
        }
        menuItems = new ArrayList<>();
        MenuDropItem item;
        if (moment.getRenderType() != 6) {
            item = new MenuDropItem(ToolResources.Drawable2.shequ_ic_more_xq_edit, "编辑");
            item.setTag(MENU_OF_EDIT);
            menuItems.add(item);
        }
        item = new MenuDropItem(ToolResources.Drawable2.social_ic_glo_delete_big_white, "删除");
        item.setTag(MENU_OF_DELETE);
        menuItems.add(item);
    }

    /**
     * Called from onCreate and again from the PostEvent handler after momentId has been replaced.
     */
    private void checkMomentId() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2954)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2954);
            return;
        }
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.show(ToolResources.Strings.moment_not_exist);
            finish();
        }
        loadMoment();
    }

    /**
     * Binds a fresh MomentLoader, and once its service is ready, queries the moment by momentId.
     * The result arrives through callbacks that either bind the moment or close the screen.
     */
    private void loadMoment() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2955)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2955);
            return;
        }
        if (showLoading) {
            showLoadingDialog(ToolResources.Strings.on_loading);
        }
        // postHelper is replaced on each load; confirmDelete later reuses the current one, and
        // onDestroy releases it.
        postHelper = new MomentLoader(this);
        postHelper.load(new MomentLoader.LoadCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onLoad(MomentPostService2 service) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{service}, this, changeQuickRedirect, false, 2936)) {
                    PatchProxy.accessDispatchVoid(new Object[]{service}, this, changeQuickRedirect, false, 2936);
                    return;
                }
                service.getMoment(momentId, new MomentQueryCallback<Moment>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onResult(Moment moment) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{moment}, this, changeQuickRedirect,
                                false, 2934)) {
                            PatchProxy.accessDispatchVoid(new Object[]{moment}, this, changeQuickRedirect, false, 2934);
                            return;
                        }
                        // The loading dialog is closed before the finishing check, so it never
                        // outlives the screen.
                        hideLoading();
                        if (isFinishing()) {
                            return;
                        }
                        // A null result means no stored moment has this id.
                        if (moment == null) {
                            ToastUtils.show(ToolResources.Strings.moment_not_exist);
                            finish();
                        } else {
                            // The callback parameter has the same name as the field, so the field
                            // is qualified explicitly.
                            MomentDetailActivity.this.moment = moment;
                            bindMoment();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false,
                                2935)) {
                            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2935);
                            return;
                        }
                        hideLoading();
                        // A failed query closes the screen without a message.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Fills the toolbar, like and share state, comment bar and list from the loaded moment, then
     * replaces all adapter rows.
     */
    private void bindMoment() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2956)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2956);
            return;
        }
        // Render type -1 is handled as a missing moment.
        if (moment.getRenderType() == -1) {
            ToastUtils.show(ToolResources.Strings.moment_not_exist);
            finish();
            return;
        }
        // The baby name and record count are shown only when the baby is known locally; only then
        // does tapping the title open that baby's page.
        Baby baby = BabyManager.getInstance().getBabyInfo(moment.getBabyId());
        if (baby != null) {
            setToolbarTitle(baby.name);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(getString(ToolResources.Strings.total_record_num, baby.recordCount));
            findViewById(ToolResources.Id.ll_toolbar_title).setOnClickListener(this);
        } else {
            setToolbarTitle("详情");
            subTitleView.setVisibility(View.GONE);
        }
        // Rebuilds the options menu now that onCreateOptionsMenu can see the moment.
        invalidateOptionsMenu();
        updateLikeState(moment.getIsLike());
        // Share is shown for render types 1, 2 and 6 unless dbType is 1; onShareClick accepts the
        // same three render types.
        if (moment.getDbType() != 1 &&
                (moment.getRenderType() == 1 || moment.getRenderType() == 2 ||
                        moment.getRenderType() == 6)) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }
        // dbType 1 moments get no comment bar at all.
        commentContainer.setVisibility(moment.getDbType() != 1 ? View.VISIBLE : View.GONE);
        updateCommentHint();
        adapter.clear();
        ArrayList<Object> data = new ArrayList<>();
        // Row order matters: index 0 is the date header and index 1 the moment; onEventMainThread
        // writes to both indexes directly.
        data.add(new MomentDate(moment.getRecordTime(), moment.getBabyAge(), null));
        data.add(moment);
        adapter.clear();
        adapter.setItems(data);
    }

    /**
     * Shows the drop-down menu under the toolbar and sends the chosen entry to delete confirmation
     * or to editing.
     */
    private void showMoreMenu() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2957)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2957);
            return;
        }
        if (menuItems == null) {
            buildMenuItems();
        }
        new MenuDrop().setStyle(1).setItems(menuItems).setOnItemClickListener(new MenuDrop.OnItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onItemClick(int index, MenuDropItem item) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{index, item}, this, changeQuickRedirect, false, 2937)) {
                    PatchProxy.accessDispatchVoid(new Object[]{index, item}, this, changeQuickRedirect, false, 2937);
                    return;
                }
                String tag = item.getTag();
                if (TextUtils.equals(tag, MENU_OF_DELETE)) {
                    confirmDelete();
                } else if (TextUtils.equals(tag, MENU_OF_EDIT)) {
                    // Edit is refused with a message for dbType 2.
                    if (moment.getDbType() == 2) {
                        ToastUtils.show(ToolResources.Strings.can_not_edit_api_moment_twice);
                    } else {
                        editMoment();
                    }
                }
            }
        }).show(this, toolbar);
    }

    /**
     * Render type 4 (height and weight) opens the weight/height editor with the current values, id
     * and record time; every other type opens MomentEditActivity with mode 2, a 20-photo limit and
     * the moment as a parcelable.
     */
    private void editMoment() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2958)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2958);
            return;
        }
        if (moment.getRenderType() == 4) {
            Intent intent = new Intent(context, EditWeightAndHeightActivity.class);
            intent.putExtra("height_value", Float.valueOf(moment.getHeight()));
            intent.putExtra("weight_value", Float.valueOf(moment.getWeight()));
            intent.putExtra("weight_height_moment_id", moment.getMomentId());
            intent.putExtra("record_time", moment.getRecordTime());
            startActivity(intent);
        } else {
            Intent editIntent = new Intent(context, MomentEditActivity.class);
            Bundle b = new Bundle();
            b.putInt("post_moment_mode", 2);
            b.putInt("post_moment_max_photo_count", 20);
            b.putParcelable("post_moment_item", moment);

            editIntent.putExtras(b);
            startActivity(editIntent);
        }
    }

    /**
     * Asks for confirmation and then deletes through the service, using the postHelper created by
     * loadMoment. On a result it shows a success message and closes the screen.
     */
    private void confirmDelete() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2959)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2959);
            return;
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.a(false);
        dialog.b(ToolResources.Strings.confirm_delete);
        dialog.g(ToolResources.Strings.cancel);
        dialog.f(ToolResources.Strings.confirm);
        dialog.a(new MaterialDialog.SingleButtonCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, which}, this, changeQuickRedirect, false, 2940)) {
                    PatchProxy.accessDispatchVoid(new Object[]{dialog, which}, this, changeQuickRedirect, false, 2940);
                    return;
                }
                dialog.dismiss();
                postHelper.load(new MomentLoader.LoadCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onLoad(MomentPostService2 service) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{service}, this, changeQuickRedirect, false, 2939)) {
                            PatchProxy.accessDispatchVoid(new Object[]{service}, this, changeQuickRedirect, false, 2939);
                            return;
                        }
                        // The baby id is passed along with the moment itself.
                        service.deleteMoment(moment, moment.getBabyId(), new MomentQueryCallback<Moment>() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onResult(Moment data) {
                                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 2938)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{data}, this, changeQuickRedirect, false, 2938);
                                    return;
                                }
                                ToastUtils.show(ToolResources.Strings.delete_success);
                                finish();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                });
            }
        });
        dialog.c();
    }

    /**
     * Applies changes to the displayed moment made here or elsewhere. Events for other ids are
     * ignored, and row 1 is replaced with the new object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentChangedEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 2960)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 2960);
            return;
        }
        if (event.moment == null || !TextUtils.equals(event.moment.getMomentId(), moment.getMomentId())) {
            return;
        }
        // Worked out before the field is replaced; otherwise both times would come from the new
        // moment.
        boolean sameDay = TimeUtils.isSameDay(moment.getRecordTime(), event.moment.getRecordTime());
        moment = event.moment;
        updateLikeState(moment.getIsLike());
        adapter.getItems().set(1, event.moment);
        // For a change from this screen's like or comment, only the social area of row 1 is
        // refreshed through the payload, and the flag is cleared for the next event.
        if (dataChanged) {
            // partial refresh of the like/comment area only
            adapter.notifyItemChanged(1, "socail_action");
            dataChanged = false;
        } else {
            adapter.notifyItemChanged(1);
            // Other changes rebind row 1 in full. If the record time moved to another day, the
            // date header in row 0 is rebuilt from the new time and age.
            if (!sameDay) {
                adapter.getItems().set(0, new MomentDate(moment.getRecordTime(), moment.getBabyAge(), null));
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * When both the shown moment and the first posted moment are render type 4, the screen
     * switches to the posted moment's id and reloads without the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 2961)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 2961);
            return;
        }
        if (event == null || CollectionUtils.isEmpty(event.moments)) {
            return;
        }
        Moment item = event.moments.get(0);
        if (moment.getRenderType() == 4 && item.getRenderType() == 4) {
            showLoading = false;
            momentId = item.getMomentId();
            checkMomentId();
        }
    }

    /**
     * Runs in POSTING mode with priority 2 because EventBus only allows an event to be cancelled
     * from a POSTING subscriber; the cancel stops lower-priority subscribers from receiving this
     * share result.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 2)
    public void onEventMainThread(ShareResultEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 2962)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 2962);
            return;
        }
        EventBus.getDefault().cancelEventDelivery(event);
        // Only result code 0 is tracked, and results from the platform named Sina are left out.
        if (event.resultCode == 0 && !TextUtils.equals(event.platform, "Sina")) {
            trackShare();
        }
    }

    /**
     * Sends the share to ShareTracker: code 3 for render type 6 and code 2 otherwise, with the
     * moment id converted to an int by UiUtils.parseInt.
     */
    private void trackShare() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2963)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2963);
            return;
        }
        if (moment.getRenderType() == 6) {
            ShareTracker.track(moment.getBabyId(), 3, UiUtils.parseInt(moment.getMomentId()));
        } else {
            ShareTracker.track(moment.getBabyId(), 2, UiUtils.parseInt(moment.getMomentId()));
        }
    }

    /**
     * For render types 1, 2 and 6, works out the share image URL (and for some share types a
     * bitmap) on a background thread, then calls share with the moment's share text, URL and
     * title.
     */
    @Override
    public void onShareClick(final int type) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{type}, this, changeQuickRedirect, false, 2964)) {
            PatchProxy.accessDispatchVoid(new Object[]{type}, this, changeQuickRedirect, false, 2964);
            return;
        }
        if (moment != null &&
                (moment.getRenderType() == 2 || moment.getRenderType() == 1 ||
                        moment.getRenderType() == 6)) {
            UiUtils.executeAsyncTask(new AsyncTask<Void, Void, Bitmap>() {
                public static ChangeQuickRedirect changeQuickRedirect;
                // Written in doInBackground and read in onPostExecute; AsyncTask makes background
                // writes visible to onPostExecute.
                String imageUrl = null;

                @Override
                protected void onPreExecute() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2941)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2941);
                        return;
                    }
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 2942)) {
                        return (Bitmap) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 2942);
                    }
                    // Video (render type 2) uses its thumbnail URL and loads a bitmap from it,
                    // except for types 3 and 4.
                    if (moment.getRenderType() == 2) {
                        imageUrl = moment.getVideo().getThumbUrlOrPath();
                        if (type != 4 && type != 3) {
                            return ActivityUtils.loadBitmapFromUrl(imageUrl);
                        }
                    } else if (moment.getRenderType() == 1) {
                        // Photo moments (render type 1) use the first photo's URL plus the photo
                        // suffix; only type 4 loads a bitmap, built from the whole photo list.
                        if (!CollectionUtils.isEmpty(moment.getPhotos())) {
                            imageUrl = ((Photo) moment.getPhotos().get(0)).getUrl() + ImageSuffix.SUFFIX_PHOTO;
                            if (type == 4) {
                                return ActivityUtils.loadBitmap(moment.getPhotos());
                            }
                        }
                    } else if (moment.getRenderType() == 6) {
                        // Album moments (render type 6) use the album image URL plus the album
                        // suffix and never load a bitmap.
                        imageUrl = moment.getAlbum().getAlbumImg() + ImageSuffix.SUFFIX_ALBUM;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{bitmap}, this, changeQuickRedirect, false, 2943)) {
                        PatchProxy.accessDispatchVoid(new Object[]{bitmap}, this, changeQuickRedirect, false, 2943);
                        return;
                    }
                    super.onPostExecute(bitmap);
                    hideLoading();
                    // Share type 3 uses the long title and every other type the regular title; the
                    // bitmap may be null.
                    if (type == 3) {
                        share(type, moment.shareContent, moment.shareUrl, imageUrl, moment.shareLongTitle, bitmap);
                    } else {
                        share(type, moment.shareContent, moment.shareUrl, imageUrl, moment.shareTitle, bitmap);
                    }
                    // Share type 4 is tracked here as soon as share is called; the other types are
                    // tracked when a ShareResultEvent arrives.
                    if (type == 4) {
                        trackShare();
                    }
                }
            }, new Void[0]);
            // Runs right after the task starts, not after it finishes.
            super.onShareClick(type);
        }
    }

    /**
     * Puts the bottom bar back to like/share, clearing the reply target, the text, the focus and
     * the emoji panel. It returns false when the like/share strip is already showing, so callers
     * such as onBackPressed know whether anything was closed.
     */
    private boolean hideCommentPanel() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2965)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2965);
        }
        if (likeAndShareLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        replyComment = null;
        emojiSwitchIcon.setImageResource(ToolResources.Drawable2.social_ic_release_face);
        commentEdit.setText("");
        commentEdit.clearFocus();
        KeyboardHelper.hideSwitchPanel(switchPanel);
        sendAndEmojiLayout.setVisibility(View.GONE);
        likeAndShareLayout.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Opens the comment input. It returns false if the input is already open; otherwise it makes
     * sure there is a reply target, swaps the strips and focuses an emptied edit field.
     */
    private boolean showCommentPanel() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2966)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2966);
        }
        if (sendAndEmojiLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        // With no tapped comment, the default target is a top-level comment (parent id 0) from the
        // current user, with the moment's getWhoSend as its parent nick.
        if (replyComment == null) {
            replyComment = new Comment(0L, "我", moment.getWhoSend(),
                    AccountManager.getInstance().getAccount().mUId);
        }
        analyseEvent("详情页-评论");
        emojiSwitchIcon.setImageResource(ToolResources.Drawable2.social_ic_release_face);
        likeAndShareLayout.setVisibility(View.GONE);
        sendAndEmojiLayout.setVisibility(View.VISIBLE);
        commentEdit.getEditableText().clear();
        commentEdit.requestFocus();
        return true;
    }

    /**
     * Sets the like button's text color and left icon from the given state.
     */
    private void updateLikeState(boolean isLike) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{isLike}, this, changeQuickRedirect, false, 2967)) {
            PatchProxy.accessDispatchVoid(new Object[]{isLike}, this, changeQuickRedirect, false, 2967);
            return;
        }
        if (isLike) {
            likeView.setTextColor(Color.parseColor("#ff91a2"));
            likeView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.social_ic_details_zan_nor, 0, 0, 0);
        } else {
            likeView.setTextColor(Color.parseColor("#999999"));
            likeView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.social_ic_details_zan_sel, 0, 0, 0);
        }
    }

    private void updateCommentHint() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2968)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2968);
            return;
        }
        // Render types 4 and 5 get the shorter hint; every other type gets the baby-specific one.
        if (moment.getRenderType() != 4 &&
                moment.getRenderType() != 5) {
            commentEdit.setHint("宝宝这么可爱说点什么吧");
        } else {
            commentEdit.setHint("说点什么吧");
        }
    }

    @Override
    public void onBackPressed() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2969)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2969);
            return;
        }
        // With the comment input open, the first back press only closes it; the next one leaves
        // the screen.
        if (!hideCommentPanel()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 2970)) {
            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 2970);
            return;
        }
        // Every click is ignored until a moment has loaded.
        if (moment == null) {
            return;
        }
        int id = v.getId();
        if (id == ToolResources.Id.tv_comment_view_send) {
            // Sending needs a reply target, which exists only while the comment input is open.
            if (replyComment == null) {
                return;
            }
            // Text that is empty or only whitespace is rejected with a message.
            if (TextUtils.isEmpty(commentEdit.getText()) ||
                    TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                ToastUtils.show("内容不能为空");
                return;
            }
            // The limit applies to the trimmed text: 241 characters after trimming is rejected,
            // 240 is accepted, and the trimmed text is what gets sent.
            if (commentEdit.getText().toString().trim().length() > 240) {
                ToastUtils.show("内容不能超过240个字");
                return;
            } else {
                replyComment.mOriCommentContent = commentEdit.getText().toString().trim();
            }
            sendComment(replyComment);
        } else if (id == ToolResources.Id.tv_is_liked) {
            toggleLike();
        } else if (id == ToolResources.Id.tv_comment_view_share) {
            analyseEvent("详情页-分享");
            showShareDialog(this, "timeline_weixin_qzone_qq_weibo_copy");
        } else if (id == ToolResources.Id.iv_delete) {
            // The delete key on the emoji panel removes text only while the comment field has
            // focus.
            if (commentEdit.hasFocus()) {
                EmojiUtil.deleteEmoji(commentEdit);
            }
        } else if (id == ToolResources.Id.ll_toolbar_title) {
            analyseEvent("详情页-宝宝小名");
            // Opens the tool home page for this moment's baby through the router.
            HBRouter.open(this, "yuerbao://yb/tool/index?baby_id=" + moment.getBabyId());
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{emoji}, this, changeQuickRedirect, false, 2971)) {
            PatchProxy.accessDispatchVoid(new Object[]{emoji}, this, changeQuickRedirect, false, 2971);
            return;
        }
        // The emoji text goes in at the cursor, and only while the comment field has focus.
        if (commentEdit.hasFocus()) {
            commentEdit.getText().insert(commentEdit.getSelectionStart(), emoji.getText());
        }
    }
}
