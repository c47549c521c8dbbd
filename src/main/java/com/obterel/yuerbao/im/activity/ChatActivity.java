/*
 * Runs a one-to-one chat screen for the peer whose id arrives in the intent, and finishes at once
 * when that id is empty. It binds IMService for sending and connection state, and registers itself
 * both as that service's event listener and as an EventBus subscriber. Messages are shown through
 * ChatListAdapter. Older messages come from MessageDao, or from HistoryMsgRequest when a loaded
 * message carries the flag; server results are stored locally before the list is refreshed. A side
 * drawer shows the peer's profile with switches for pinning and shielding, and images chosen
 * before the service binds are queued until it connects.
 */
package com.obterel.yuerbao.im.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.obterel.yuerbao.im.IMContactStore;
import com.obterel.yuerbao.im.event.IntEvent;
import com.obterel.yuerbao.im.event.IntStringEvent;
import com.obterel.yuerbao.im.model.C2CContact;
import com.obterel.yuerbao.im.model.C2CContactList;
import com.obterel.yuerbao.im.model.IMHistoryMsg;
import com.obterel.yuerbao.im.model.IMHistoryMsgResponse;
import com.obterel.yuerbao.im.model.IMShieldUser;
import com.obterel.yuerbao.im.request.ContactsRequest;
import com.obterel.yuerbao.im.request.HistoryMsgRequest;
import com.obterel.yuerbao.im.request.ShieldOperateRequest;
import com.obterel.yuerbao.im.service.IMService;
import com.obterel.yuerbao.keyboard.util.EmojiPanelBinder;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelLinearLayout;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.utils.CameraIntentHelper;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.im.xmppsdk.IMEvent;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.Headline;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.util.DateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * Handles clicks on its own views, and through IMEventListener receives the connection changes the
 * service reports. Its onTouch always returns false, so touches pass on.
 */
@AnalysePage(pageName = "IM聊天界面")
@Router(bundleName = "Message", isPublic = false, value = "yb/im/chat")
public class ChatActivity extends SwipeBackActivity
        implements View.OnClickListener, View.OnTouchListener, IMEventListener {

    /**
     * Both DAOs are obtained in onCreate and serve unread counts, contact records and local
     * history pages.
     */
    private MessageDao messageDao;
    private ConversationDao conversationDao;

    /**
     * Peer profile. onNewIntent resets it to null so that setupContent asks the server again. Each
     * contact response replaces it, and setupContent reloads it from ConversationDao at its end.
     */
    private ChatContact contact;
    /**
     * Saved in onSaveInstanceState, so a camera result can still find the file after the activity
     * is recreated.
     */
    private File cameraFile;//相机创建的图片文件
    /**
     * Passed unchanged to the adapter and to the local history query; nothing in this class
     * changes it.
     */
    private boolean reversed = false;
    /**
     * Set from the KeyboardUtils callbacks. hideInputPanels uses it to decide whether to hide the
     * soft input, and also returns it when nothing else is open.
     */
    private boolean keyboardShown = false;

    /**
     * Image paths waiting for the service. sendImageMessage fills it while imService is null, and
     * sendPendingImages drains it front to back. It is saved across recreation under
     * un_send_camera_file.
     */
    private ArrayList<String> pendingImages;
    /**
     * Returned by KeyboardUtils.attach and handed back to detach in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private IMService imService;//服务
    /**
     * At most one history request is queued at a time; the requestHistory overloads replace it
     * only after it has finished.
     */
    private HistoryMsgRequest historyRequest;
    /**
     * A newer shield toggle cancels an unfinished request, so only the latest switch position is
     * sent.
     */
    private ShieldOperateRequest shieldRequest;
    /**
     * True while a pull-to-refresh page is being requested from the server. historyCallback then
     * appends older messages instead of reloading the latest ones.
     */
    private static boolean loadingHistory = false;

    private TextView titleView;
    private TextView unreadCountView;
    private DrawerLayout drawerLayout;
    private RoundedImageView avatarView;
    private ImageView verifiedIcon;
    private TextView nameView;
    private TextView signatureView;
    private SwitchCompat stickSwitch;
    private SwitchCompat rejectSwitch;
    private PullToRefreshRecyclerView pullRefreshView;
    private RecyclerView recyclerView;
    private ChatListAdapter adapter;
    private EditText inputView;
    private SwitchPanelLinearLayout morePanel;
    private ImageView moreButton;
    private TextView sendButton;
    private RelativeLayout warnPane;
    private TextView headlineView;

    private String userId;
    private String avatarUrl;
    private String nickName;
    private String selfId;

    /**
     * Compared with the trimmed text, so 300 characters plus surrounding spaces still pass.
     */
    private final int maxMessageLength = 300;//最大消息长度
    /**
     * historyCallback compares each parsed page with this size. A page of 20 or more marks its
     * first message, so the next pull asks the server for more.
     */
    private final int historyPageSize = 20;//历史消息页大小

    /**
     * imService is cleared only in unbindIMService; onServiceDisconnected leaves it set.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {//获取服务
            // The cast relies on the service handing back its LocalBinder.
            imService = ((IMService.LocalBinder) service).getService();
            imService.setSessionId(userId);//告知会话号
            // unbindIMService removes the listener with the same getLocalClassName key, so both
            // calls must use that key.
            imService.addEventListener(getLocalClassName(), ChatActivity.this);//注册事件

            // When not logged in, the title shows the logging-in text and a connection starts
            // unless one is already under way. Connect errors are only printed.
            if (!imService.isAuthenticated()) {//根据登录情况启动
                titleView.setText(getString(R.string.im_logining));
                if (!imService.isConnecting()) {
                    try {
                        imService.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                titleView.setText(nickName);//设置标题
                // When logged in, hasSession keeps the same peer from being recorded twice.
                if (!imService.hasSession(userId)) {//会话管理器
                    imService.recordSession(userId);
                }
            }

            // Passing the inverse of the login state picks the delayed path whenever the service
            // is not yet authenticated.
            sendPendingImages(!imService.isAuthenticated());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Sends every queued image whose file still exists, taking each path from the front so order
     * is kept; paths whose files are gone are dropped. With delay, the same loop runs 300 ms later
     * on the send button's handler. It returns early, leaving the queue intact, if the activity is
     * destroyed, the service is unbound or login has still not finished.
     */
    private void sendPendingImages(boolean delay) {
        if (!CollectionUtils.isEmpty(pendingImages)) {
            if (!delay) {
                while (!CollectionUtils.isEmpty(pendingImages)) {
                    String path = pendingImages.remove(0);
                    if (new File(path).exists()) {
                        ChatMessage message = ChatMessage.createSendImageMessage(null, path, selfId, userId);
                        imService.sendAck(message);
                    }
                }
            } else {
                sendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AndroidUtils.isActivityDestroyed(mContext) || imService == null || !imService.isAuthenticated()) return;
                        while (!CollectionUtils.isEmpty(pendingImages)) {
                            String path = pendingImages.remove(0);
                            if (new File(path).exists()) {
                                ChatMessage message = ChatMessage.createSendImageMessage(null, path, selfId, userId);
                                imService.sendAck(message);
                            }
                        }
                    }
                }, 300L);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. imService is set only when onServiceConnected
     * runs, so code that needs it checks for null.
     */
    private void bindIMService() {
        bindService(new Intent(this, IMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * With a live service, the listener and session id are cleared before unbinding. Without one,
     * unbinding is still tried because a bind may be pending. unbindService throws
     * IllegalArgumentException when nothing is bound, and the catch blocks absorb that.
     */
    private void unbindIMService() {
        if (imService != null) {
            try {
                imService.removeEventListener(getLocalClassName());
                imService.clearSessionId();
                unbindService(serviceConnection);
                imService = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: DAOs and restored state come first, then the intent params. Views are looked
     * up only after a valid userId is found, and setupContent needs both the views and the DAOs.
     * With an empty id the activity finishes before binding or registering with EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity);

        messageDao = MessageDao.getInstant(this);
        conversationDao = ConversationDao.getInstant(this);

        // Restores the camera target and the unsent queue written by onSaveInstanceState.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("camera_file");
            if (!TextUtils.isEmpty(cameraPath)) {
                cameraFile = new File(cameraPath);
            }

            ArrayList<String> pending = savedInstanceState.getStringArrayList("un_send_camera_file");
            if (!CollectionUtils.isEmpty(pending)) {
                pendingImages = pending;
            }
        }

        readIntentParams();
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShortToast(getString(R.string.user_id_error));
            finish();
            return;
        }

        findViews();
        bindIMService();//启动消息服务
        setupContent();//加载消息
        initKeyboard();
        EventBus.getDefault().register(this);//注册消息事件
    }

    /**
     * Showing the keyboard or the emoji panel scrolls to the last message, and the more button's
     * icon swaps between two drawables as the keyboard shows or hides.
     */
    private void initKeyboard() {
        layoutListener = KeyboardUtils.attach(this, morePanel, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                keyboardShown = true;
                scrollToBottom();
                moreButton.setImageResource(R.drawable.chat_btn_setmore_drawable);
            }

            @Override
            public void onKeyboardHidden() {
                keyboardShown = false;
                moreButton.setImageResource(R.drawable.chat_aio_keyboard);
            }
        });

        EmojiPanelBinder.bind(morePanel, moreButton, inputView, new EmojiPanelBinder.PanelListener() {
            @Override
            public void onPanelVisibilityChanged(boolean visible) {
                if (visible) {
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * Reuses this screen for another peer. It closes the drawer and forgets the old contact so
     * setupContent fetches it again and rebuilds the list. Only then does it check the connection
     * and request the latest history.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        drawerLayout.closeDrawer(Gravity.END);
        contact = null;
        readIntentParams();
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShortToast(getString(R.string.user_id_error));
            finish();
        } else {
            setupContent();
            refreshConnectionStatus();
        }
    }

    /**
     * Reads peer id, avatar and nick from the extras, and derives selfId from the account's mUId
     * by string concatenation. When neither nick nor avatar arrived, contact info is requested
     * from the server.
     */
    private void readIntentParams() {
        userId = getIntent().getStringExtra("param_uid");
        avatarUrl = getIntent().getStringExtra("param_avatar");
        nickName = getIntent().getStringExtra("param_nick");
        selfId = "" + AccountManager.getInstance().getUserInfo().mUId;
        if (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(avatarUrl) && !TextUtils.isEmpty(userId)) {
            requestContactInfo(userId);
        }
    }

    /**
     * Copies nick and avatar from a contact into the fields, keeping the old values when the new
     * ones are empty, and pushes them to the adapter if it exists.
     */
    private void updateContact(ChatContact contact) {
        if (contact != null) {
            this.contact = contact;
            String nick = this.contact.getmNick();
            String avatar = this.contact.getmAvatar();
            if (!TextUtils.isEmpty(nick))
                nickName = nick;
            if (!TextUtils.isEmpty(avatar))
                avatarUrl = avatar;
            if (adapter != null) {
                adapter.setSessionId(nickName);
                adapter.setPeerAvatar(avatarUrl);
            }
        }
    }

    /**
     * Fills the title and drawer from the contact; the local names shadow the fields, so nickName
     * and avatarUrl are not changed here. An empty nick leaves the title as it was, and an empty
     * signature clears the text. The verified icon shows only when the verification type is above
     * zero.
     */
    private void refreshHeader() {
        if (contact != null) {
            String nickName = contact.getmNick();
            String avatarUrl = contact.getmAvatar();
            String signature = contact.getSignature();
            if (!TextUtils.isEmpty(nickName)) {
                titleView.setText(nickName);
                nameView.setText(nickName);
            }
            if (!TextUtils.isEmpty(signature)) {
                signatureView.setText(signature);
            } else {
                signatureView.setText("");
            }
            ImageLoader.with(this).load(avatarUrl).centerCrop().placeholder(R.drawable.shequ_img_avatar).into(avatarView);

            ChatContact.Verification verbose = contact.getmVerification();
            if (verbose != null && verbose.getvType() > 0) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after onNewIntent. When bound it repeats the login handling of onServiceConnected;
     * otherwise it binds again. In both cases it asks for the latest server history.
     */
    private void refreshConnectionStatus() {
        if (imService != null) {
            if (!imService.isAuthenticated()) {
                titleView.setText(getString(R.string.im_logining));
                if (!imService.isConnecting()) {
                    try {
                        imService.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                titleView.setText(nickName);
                if (!imService.hasSession(userId)) {
                    imService.recordSession(userId);
                }
            }
        } else {
            bindIMService();
        }
        requestLatestHistory();
    }

    /**
     * Looks up views and sends clicks to onClick. Touching the list hides the keyboard and panels
     * but returns false so scrolling still works. The text watcher shows the send button only
     * while the input holds text.
     */
    private void findViews() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        avatarView = (RoundedImageView) findViewById(R.id.iv_drawer_avatar);
        verifiedIcon = (ImageView) findViewById(R.id.iv_drawer_daren_v);
        nameView = (TextView) findViewById(R.id.tv_drawer_name);
        signatureView = (TextView) findViewById(R.id.tv_drawer_signature);
        stickSwitch = (SwitchCompat) findViewById(R.id.switch_stick_contact);
        rejectSwitch = (SwitchCompat) findViewById(R.id.switch_reject_notify);
        sendButton = (TextView) findViewById(R.id.tv_send);

        titleView = (TextView) findViewById(R.id.tvTitle);
        unreadCountView = (TextView) findViewById(R.id.tvUnreadCount);
        warnPane = (RelativeLayout) findViewById(R.id.rl_warn_pane);
        headlineView = (TextView) findViewById(R.id.tv_headline);

        inputView = (EditText) findViewById(R.id.et_edit);
        moreButton = (ImageView) findViewById(R.id.iv_set_mode_more);

        morePanel = (SwitchPanelLinearLayout) findViewById(R.id.ll_more_container);

        pullRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);
        pullRefreshView.setKeyboardIngore(true);

        findViewById(R.id.ll_drawer_oppsite_intraduce).setOnClickListener(this);
        findViewById(R.id.chat_more_album).setOnClickListener(this);
        findViewById(R.id.chat_more_camera).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btnOpenDrawer).setOnClickListener(this);
        findViewById(R.id.btnCloseDrawer).setOnClickListener(this);
        findViewById(R.id.btn_closePane).setOnClickListener(this);
        findViewById(R.id.btnReport).setOnClickListener(this);
        sendButton.setOnClickListener(this);

        recyclerView = pullRefreshView.getRefreshableView();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputPanels();
                return false;
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Prepares the conversation for userId: clears its unread count and publishes the new total to
     * BadgeManager, refreshes the header or fetches the contact, and creates a new empty adapter
     * before loading and scrolling to the latest messages.
     */
    private void setupContent() {
        if (!TextUtils.isEmpty(userId)) {
            // Clearing before recounting keeps this conversation out of the new badge total.
            conversationDao.clearUnreadCount(userId);
            BadgeManager.setLocalMessageCount(conversationDao.countAllUnreadCount());
        }
        updateUnreadBadge();

        if (contact != null) {
            refreshHeader();
        } else {
            requestContactInfo(userId);
        }

        ArrayList<ChatMessage> list = new ArrayList<>();
        // A new adapter on each call means onNewIntent drops the previous peer's list.
        adapter = new ChatListAdapter(userId, nickName, this, list, reversed);
        recyclerView.setAdapter(adapter);

        // Own avatar from the account, peer avatar from the intent or the contact.
        adapter.setAvatars(AccountManager.getInstance().getUserInfo().mAvatar, avatarUrl);

        // Pulling the list down fetches older messages through loadMoreHistory.
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMoreHistory();
            }
        });

        adapter.loadPreviousMessages();
        scrollToBottom();//会话留置底部
        // Listeners are removed before setChecked, so restoring the stored state does not run the
        // add or remove handlers and post events.
        stickSwitch.setOnCheckedChangeListener(null);
        rejectSwitch.setOnCheckedChangeListener(null);
        stickSwitch.setChecked(IMContactStore.isStickContact(this, userId));//连接置顶
        rejectSwitch.setChecked(IMContactStore.isShieldUser(this, userId));//连接通知
        stickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {//消息置顶开关处理
                    IMContactStore.addStickContact(ChatActivity.this, userId);
                    EventBus.getDefault().post(new IntStringEvent(0, userId));
                } else {
                    IMContactStore.removeStickContact(ChatActivity.this, userId);
                    EventBus.getDefault().post(new IntStringEvent(1, userId));
                }
            }
        });
        // Each change sends a server request and updates both local storage and the service. When
        // imService is null, toggling changes only the switch itself.
        rejectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//消息屏蔽开关
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (imService != null) {
                    if (checked) {
                        requestShieldUpdate(1);
                        IMContactStore.addShieldUser(ChatActivity.this, new IMShieldUser(userId));
                        imService.addShieldUser(new IMShieldUser(userId));
                    } else {
                        requestShieldUpdate(2);
                        IMContactStore.removeShieldUser(ChatActivity.this, new IMShieldUser(userId));
                        imService.removeShieldUser(new IMShieldUser(userId));
                    }
                    EventBus.getDefault().post(new IntEvent(1));
                }
            }
        });
        // Assigned after the header step has already chosen between refreshHeader and a server
        // request, so a stored contact here serves later calls.
        contact = conversationDao.getContact(userId);
    }

    /**
     * Caps the label: 0 shows the plain message text, 57 shows message_count with "57", and 100 or
     * more uses max_message_count_str.
     */
    private void updateUnreadBadge() {
        int count = BadgeManager.getTotalCount();
        if (count == 0) {
            unreadCountView.setText(R.string.message);
        } else if (count < 100) {
            unreadCountView.setText(getString(R.string.message_count, "" + count));
        } else {
            unreadCountView.setText(getString(R.string.message_count, getString(R.string.max_message_count_str)));
        }
    }

    /**
     * Returns true when something was closed, so back handling stops there. If the panel, send
     * button and more button are already idle, the result is keyboardShown, which is true only
     * when the keyboard was just hidden. Otherwise all three are reset and true is returned, and
     * the send button is hidden even if text remains.
     */
    private boolean hideInputPanels() {
        if (keyboardShown) {
            KeyboardUtils.hideSoftInput(inputView);
            inputView.clearFocus();
        }
        if (morePanel.getVisibility() == View.GONE && sendButton.getVisibility() == View.GONE && moreButton.getVisibility() == View.VISIBLE) {
            return keyboardShown;
        }
        morePanel.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Length is checked before emptiness, both on the trimmed text: "   " fails as empty, and 301
     * characters fail as too long.
     */
    private void sendTextMessage() {
        String text = inputView.getText().toString().trim();
        if (text.length() > maxMessageLength) {
            ToastUtils.showShortToast(getString(R.string.message_too_long));
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShortToast(getString(R.string.message_empty));
            return;
        }

        ChatMessage message = ChatMessage.createSimpleMessage(text, selfId, userId);
        if (imService != null) {
            imService.sendMessage(message);
        }

        inputView.setText(null);
        hideInputPanels();
    }

    /**
     * Opens the app's own picker by an action limited to this package. The chosen path returns in
     * onActivityResult under request code 12.
     */
    private void pickImageFromGallery() {
        if (!FileUtils.isExternalStorageMounted()) {
            ToastUtils.showShortToast(getString(R.string.sdcard_unavailable));
            return;
        }

        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.setPackage(getPackageName());
        startActivityForResult(intent, 12);
        overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    /**
     * Builds IMG_yyyyMMdd_HHmmss.jpg under DCIM/Camera, creating the folder first. The camera
     * starts with request code 10 only when CameraIntentHelper returns an intent.
     */
    public void openCamera() {
        if (!FileUtils.isExternalStorageMounted()) {
            ToastUtils.showShortToast(getString(R.string.sdcard_unavailable));
        } else {
            File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            cameraFile = new File(camera.getAbsolutePath() + "/Camera",
                    "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg");
            cameraFile.getParentFile().mkdirs();
            Intent intent = CameraIntentHelper.createCameraIntent(mContext, cameraFile);
            if (intent != null) {
                startActivityForResult(intent, 10);
            }
        }
    }

    /**
     * Explains why the camera is needed, then proceeds with or cancels the pending
     * PermissionRequest depending on the button chosen.
     */
    void showCameraRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this).content(R.string.string_permission_takecamera_rationale)
                .positiveText(R.string.button_allow).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                request.proceed();
            }
        }).negativeText(R.string.button_deny).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                request.cancel();
            }
        }).show();
    }

    /**
     * Both refusal cases show the same helper dialog, each with its own message.
     */
    void onCameraDenied() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_takecamera_denied);
    }

    void onCameraNeverAsk() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_takecamera_never_ask);
    }

    /**
     * ChatActivityPermissions receives the request code and grant results; the permissions array
     * is not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChatActivityPermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Without a bound service, the path is queued and a bind started, and onServiceConnected sends
     * it later. Otherwise the image message goes straight to sendAck.
     */
    private void sendImageMessage(String imagePath) {
        if (imService == null) {
            if (pendingImages == null) {
                pendingImages = new ArrayList<>();
            }
            pendingImages.add(imagePath);
            bindIMService();
            return;
        }
        ChatMessage message = ChatMessage.createSendImageMessage(null, imagePath, selfId, userId);
        imService.sendAck(message);
    }

    /**
     * Asks before resending. On confirm, a type 1 message in UPLOADINGFAIL state goes through
     * sendReadReceipt and any other through sendNotice. Nothing happens if the service is unbound.
     */
    public void resendMessage(final ChatMessage message) {
        new MaterialDialog.Builder(this).content(R.string.message_resend)
                .positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (imService != null) {
                    if (message.getMsgType() == 1 && message.getStatus() == ChatMessage.Status.UPLOADINGFAIL) {
                        imService.sendReadReceipt(message);
                    } else {
                        imService.sendNotice(message);
                    }
                }
            }
        }).negativeText(R.string.cancel).show();
    }

    /**
     * Runs on the main thread. Type 0 reloads the list and scrolls, type 2 shows the banner for a
     * Headline whose business is notice, and type 4 refreshes the unread label; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMEvent event) {
        if (event == null) return;

        switch (event.getType()) {
            case 0:
                adapter.loadPreviousMessages();
                scrollToBottom();
                break;
            case 2:
                Object o = event.getObj();
                if (o instanceof Headline) {
                    Headline headline = (Headline) o;
                    if (TextUtils.equals("notice", headline.getmBusiness())) {
                        showHeadline(headline.getText());
                    }
                }
                break;
            case 4:
                updateUnreadBadge();
                break;
            default:
                break;
        }
    }

    /**
     * Any badge update refreshes the unread label in the title bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeMessage message) {
        if (message == null) return;
        updateUnreadBadge();
    }

    /**
     * The session id is set while the screen is visible and cleared in onStop. If the service has
     * not connected yet, onServiceConnected sets it instead. Each start also requests the latest
     * server history once the adapter exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (imService != null && !TextUtils.isEmpty(userId)) {
            imService.setSessionId(userId);
        }
        if (adapter != null) {
            requestLatestHistory();
        }
    }

    @Override
    protected void onStop() {
        if (imService != null) {
            imService.clearSessionId();
        }
        super.onStop();
    }

    /**
     * Releases what onCreate set up: unbinds the service, detaches the keyboard listener and
     * unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        unbindIMService();
        KeyboardUtils.detach(this, layoutListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Saves the camera target and any queued images so a recreated activity can still send them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (cameraFile != null) outState.putString("camera_file", cameraFile.getAbsolutePath());
        if (!CollectionUtils.isEmpty(pendingImages))
            outState.putStringArrayList("un_send_camera_file", pendingImages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLogining() {

    }

    /**
     * Restores the title once login completes and records the session if it is new.
     */
    @Override
    public void onAuthenticated() {
        if (!TextUtils.isEmpty(nickName)) {
            titleView.setText(nickName);
        }
        if (!imService.hasSession(userId)) {
            imService.recordSession(userId);
        }
    }

    @Override
    public void onConnect() {
    }

    /**
     * These connection callbacks change only the title text.
     */
    @Override
    public void onDisconnect() {
        titleView.setText(R.string.disconnect);
    }

    @Override
    public void onExceptionDisconnect() {
        titleView.setText(R.string.connection_exception);
    }

    @Override
    public void onReconnecting() {
        titleView.setText(R.string.reconnecting);
    }

    @Override
    public void tokenIsDisable() {

    }

    /**
     * Shows the banner; btn_closePane hides it again.
     */
    private void showHeadline(String text) {
        warnPane.setVisibility(View.VISIBLE);
        headlineView.setText(text);
    }

    /**
     * The message from getFirstSuccessMessage decides where older messages come from. If its flag
     * is set, a full server page started there and the server is asked; otherwise local storage is
     * used. With no such message the spinner stops at once.
     */
    public void loadMoreHistory() {
        ChatMessage firstMessage = adapter.getFirstSuccessMessage();
        if (firstMessage != null) {
            if (firstMessage.isFlag()) {
                showHistoryFrom(firstMessage);
            } else {
                loadMessagesBefore(firstMessage);
            }
        } else {
            pullRefreshView.onRefreshComplete();
        }
    }

    /**
     * Queues a lookup for a single id; contactCallback handles the result.
     */
    private void requestContactInfo(String id) {
        ContactsRequest request = new ContactsRequest();
        request.setContacts(new String[]{id});
        request.setCallback(contactCallback);
        addRequestToQueue(request);
    }

    /**
     * Uses the current server time as the starting point.
     */
    private void requestLatestHistory() {
        requestHistory(userId, TimeUtils.getServerTimeMillis());
    }

    /**
     * Requests server history from the first message's time as converted by
     * DateUtils.chatTimeToTime. An unfinished request or a failed conversion only stops the
     * spinner. loadingHistory is set after queuing, so historyCallback appends the page instead of
     * reloading.
     */
    private void showHistoryFrom(ChatMessage firstMessage) {
        if (historyRequest != null && !historyRequest.isFinished()) {
            pullRefreshView.onRefreshComplete();
            return;
        }
        if (firstMessage != null) {
            String time = DateUtils.chatTimeToTime(firstMessage.getMsgTime());
            if (time != null) {
                requestHistory(userId, time);
            } else {
                pullRefreshView.onRefreshComplete();
                return;
            }
        } else {
            requestHistory(userId, TimeUtils.getServerTimeMillis());
        }
        loadingHistory = true;
    }

    /**
     * Reads the local messages before the given message's time, hands them to the adapter, then
     * stops the spinner.
     */
    private void loadMessagesBefore(ChatMessage firstMessage) {
        List<ChatMessage> histories = messageDao.getMsgBeforeSpecialId(userId, firstMessage.getMsgTime(), reversed, false);
        adapter.addMessages(histories);
        pullRefreshView.onRefreshComplete();
    }

    /**
     * Both overloads ignore the call while an earlier history request is unfinished.
     */
    private void requestHistory(String targetId, long latestTime) {
        if (historyRequest == null || historyRequest.isFinished()) {
            historyRequest = new HistoryMsgRequest();
            historyRequest.setContacts(targetId);
            historyRequest.setBeginTime(latestTime);
            historyRequest.setCallback(historyCallback);
            addRequestToQueue(historyRequest);
        }
    }

    private void requestHistory(String targetId, String latestTime) {
        if (historyRequest == null || historyRequest.isFinished()) {
            historyRequest = new HistoryMsgRequest();
            historyRequest.setContacts(targetId);
            historyRequest.setBeginTime(latestTime);
            historyRequest.setCallback(historyCallback);
            addRequestToQueue(historyRequest);
        }
    }

    /**
     * The type is sent as given: the reject switch passes 1 when turned on and 2 when turned off.
     */
    private void requestShieldUpdate(int type) {
        if (shieldRequest != null && !shieldRequest.isFinished()) {
            shieldRequest.cancel();
        }
        shieldRequest = new ShieldOperateRequest();
        shieldRequest.setShieldUid(userId);
        shieldRequest.setType(type);
        shieldRequest.setCallback(blacklistCallback);
        addRequestToQueue(shieldRequest);
    }

    /**
     * Routes clicks by view id. Album and camera start image capture, the camera through the
     * permission check. The profile link opens the user page with user_id, and the drawer buttons
     * open or close the end drawer. Report opens the complaint page with the peer id and
     * reportType 1.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.chat_more_album) {
            pickImageFromGallery();
        } else if (id == R.id.chat_more_camera) {
            ChatActivityPermissions.checkCameraPermission(this);
        } else if (id == R.id.ll_back) {
            // Back leaves only when hideInputPanels had nothing to close.
            if (!hideInputPanels()) {
                finish();
            }
        } else if (id == R.id.tv_send) {
            sendTextMessage();
        } else if (id == R.id.tvTitle || id == R.id.ll_drawer_oppsite_intraduce) {
            if (!TextUtils.isEmpty(userId)) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                HBRouter.open(mContext, "yuerbao://yb/user/main", bundle);
            }
        } else if (id == R.id.btnOpenDrawer) {
            hideInputPanels();
            drawerLayout.openDrawer(Gravity.END);
        } else if (id == R.id.btnCloseDrawer) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (id == R.id.btn_closePane) {
            warnPane.setVisibility(View.GONE);
        } else if (id == R.id.btnReport) {
            Bundle b = new Bundle();
            b.putString("correlationID", userId);
            b.putString("reportType", "1");
            HBRouter.open(mContext, "yuerbao://bb/forum/complain", b);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Only RESULT_OK is handled, and the panels are hidden first. Code 12 reads the picker's
     * output path. Codes 10 and 13 send cameraFile if it exists, which depends on cameraFile
     * surviving recreation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            hideInputPanels();
            switch (requestCode) {
                case 12:
                    String outputPath = data.getStringExtra("com.valsaro.android.OutputPath");
                    if (!TextUtils.isEmpty(outputPath)) {
                        sendImageMessage(outputPath);
                    }
                    break;

                case 10:
                    if (cameraFile != null && cameraFile.exists()) {
                        sendImageMessage(cameraFile.getAbsolutePath());
                    }
                    break;

                case 13:
                    if (cameraFile != null && cameraFile.exists()) {
                        sendImageMessage(cameraFile.getAbsolutePath());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!hideInputPanels()) {
            super.onBackPressed();
        }
    }

    /**
     * Jumps to the last item, and is skipped when the adapter is missing or empty.
     */
    private void scrollToBottom() {
        if (recyclerView != null && adapter != null && !adapter.isEmpty()) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Builds and stores a ChatContact for each returned user; when several come back, the last
     * becomes this.contact. updateContact and refreshHeader run even for an empty list, using the
     * current contact.
     */
    private ResultCallback<C2CContactList> contactCallback = new ResultCallback<C2CContactList>() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(C2CContactList result) {
            if (result.mUsers != null && result.mUsers.size() > 0) {
                for (C2CContact c2CContact : result.mUsers) {
                    ChatContact contact = new ChatContact();
                    ChatContact.Verbose verbose = new ChatContact.Verbose();
                    contact.setmUid(c2CContact.mUid);
                    contact.setmNick(c2CContact.mNick);
                    contact.setmAvatar(c2CContact.mAvatar);
                    // officialType 1 marks the contact as official.
                    contact.setIsOfficial(c2CContact.officialType == 1);
                    contact.setsType(c2CContact.mUserType);

                    verbose.setmOpenChildAccount(c2CContact.mOpenChildAccount);
                    contact.setmVerbose(verbose);
                    contact.setSignature(c2CContact.mIntroduce);

                    ChatActivity.this.contact = contact;
                    conversationDao.replaceContact(contact);
                }
            }
            updateContact(ChatActivity.this.contact);
            refreshHeader();
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * onFinish clears loadingHistory and stops the spinner.
     */
    private ResultCallback<IMHistoryMsgResponse> historyCallback = new ResultCallback<IMHistoryMsgResponse>() {
        @Override
        public void onFinish() {
            loadingHistory = false;
            pullRefreshView.onRefreshComplete();
        }

        // Parses each XML entry, skipping any that fail, sorts the result and stores it through
        // insertHistoryMsgs. A page of 20 or more flags its first message, so loadMoreHistory
        // keeps asking the server beyond it. Without loadingHistory the list reloads and scrolls
        // to the bottom; with it, messages before the last stored one are appended. An empty or
        // missing list changes nothing.
        @Override
        public void onSuccess(IMHistoryMsgResponse result) {
            List<IMHistoryMsg> xmls = result.historyMsgList;
            if (xmls != null && xmls.size() != 0) {
                ArrayList<ChatMessage> messages = new ArrayList<>();
                for (IMHistoryMsg historyMsg : xmls) {
                    String xml = historyMsg.xml;
                    try {
                        messages.add(IMXmlParseHelper.parseReceiveHistoryMsg(xml, selfId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Collections.sort(messages);
                if (messages.size() >= historyPageSize) {
                    messages.get(0).setFlag(1);
                }
                List<ChatMessage> saveded = messageDao.insertHistoryMsgs(messages);
                if (!loadingHistory) {
                    adapter.loadPreviousMessages();
                    scrollToBottom();
                } else {
                    loadMessagesBefore(saveded.get(saveded.size() - 1));
                }
            }
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * Any failed shield request, whether by result flag or by exception, shows the same failure
     * toast.
     */
    private ResultCallback<ApiError> blacklistCallback = new ResultCallback<ApiError>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(ApiError result) {
            if (!result.isSuccess()) {
                ToastUtils.showToastById(R.string.add_contact_to_black_list_failed);
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            ToastUtils.showToastById(R.string.add_contact_to_black_list_failed);
        }
    };
}
