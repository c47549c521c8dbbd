/*
 * Shows the user's chat conversations and keeps them in step with the server and the IM service.
 * On creation it binds IMService, requests the recent-contact list and listens on EventBus and for
 * connectivity changes. The recent-contact result becomes ChatConversation rows written to
 * ConversationDao, whose chatter ids are then sent in a ContactsRequest so each contact's profile
 * can be stored too. Most paths end in refreshEmptyState, which asks the adapter to
 * reloadConversations and shows or hides the empty view. ConversationDao is the state shared
 * between the network callbacks and the adapter, and onDestroyView undoes each registration made
 * in onCreateView and onServiceConnected.
 */
package com.obterel.yuerbao.message.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.obterel.yuerbao.im.IMContactStore;
import com.obterel.yuerbao.im.IQParkets.RecentContactDeleteIQ;
import com.obterel.yuerbao.im.IQParkets.RecentContactReceiver;
import com.obterel.yuerbao.im.activity.ChatActivity;
import com.obterel.yuerbao.im.event.IntStringEvent;
import com.obterel.yuerbao.im.model.C2CContact;
import com.obterel.yuerbao.im.model.C2CContactList;
import com.obterel.yuerbao.im.model.IMShieldUser;
import com.obterel.yuerbao.im.model.RecentContactReqResult;
import com.obterel.yuerbao.im.request.ContactsRequest;
import com.obterel.yuerbao.im.request.RecentContactRequest;
import com.obterel.yuerbao.im.service.IMService;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.adapter.ChatConversationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.im.xmppsdk.IMEvent;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.IQ.IQReceiverManagner;
import com.valsaro.im.xmppsdk.IQ.IQResponseListener;
import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.exception.IMException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalyseSkip
public class ChatConversationFragment extends BaseFragment {
    private final String title = "消息中心";

    private ChatConversationAdapter adapter;

    private PullToRefreshRecyclerView refreshList;
    private EmptyView emptyView;

    private IMService imService;

    /**
     * Starts empty, is replaced by IMContactStore's list in onCreateView, and is then edited in
     * place by IntStringEvent handling.
     */
    private List<String> contactIds = new ArrayList<>();

    // 查询最近联系人server返回receiver
    private RecentContactReceiver contactQueryReceiver;

    /**
     * These are kept so that a new ContactsRequest or RecentContactRequest is built only when none
     * exists or the previous one has finished.
     */
    private ContactsRequest contactsRequest;
    private RecentContactRequest recentContactRequest;
    private ConversationDao conversationDao;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment_message_state, container, false);
        initViews(view);
        // The DAO is fetched before the first request goes out, because both network callbacks
        // write to it.
        conversationDao = ConversationDao.getInstant(getContext());
        contactIds = IMContactStore.getStickContacts(getActivity());
        // Looked up from IQReceiverManagner by the query/recentContact pair; it may be null, which
        // showDeleteDialog checks.
        contactQueryReceiver = (RecentContactReceiver) IQReceiverManagner.getReceiver("query", "recentContact");
        // bindService connects later through serviceConnection. On a first creation,
        // requestContactList below therefore runs with imService null and sends the request with a
        // null token.
        bindImService();
        requestContactList();
        // The loading state stays until refreshEmptyState first runs.
        emptyView.showLoading();
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, intentFilter);
        return view;
    }

    private void initViews(View view) {
        refreshList = (PullToRefreshRecyclerView) view.findViewById(R.id.pull_list);
        RecyclerView rv = refreshList.getRefreshableView();
        rv.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        this.adapter = new ChatConversationAdapter(this);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past the item count are ignored, so only positions backed by an
                // item open a chat.
                if (position < adapter.getItems().size()) {
                    ChatConversation conversation = adapter.getItemAt(position);
                    ChatContact contact = conversation.getOpposite();
                    String chatterId = conversation.getmChatterId();
                    // Nick and avatar come from the stored contact when the conversation has one,
                    // and from the conversation's own fields otherwise.
                    String nick = contact != null ? contact.getmNick() : conversation.getNick();
                    String avatar = contact != null ? contact.getmAvatar() : conversation.getAvatar();
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("param_uid", chatterId);
                    intent.putExtra("param_nick", nick);
                    intent.putExtra("param_avatar", avatar);
                    startActivity(intent);
                    analyse("消息中心_聊天信息_点击");
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // A long press on a conversation row offers deletion; the listener returns false
                // in every case.
                if (position < adapter.getItems().size()) {
                    String chatterId = adapter.getItemAt(position).getmChatterId();
                    showDeleteDialog(chatterId);
                }
                return false;
            }
        });

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-to-refresh re-requests the recent-contact list and the badge count. The
                // spinner is stopped by recentContactCallback.onFinish or by the empty-token path
                // in requestContactList.
                requestContactList();
                BadgeManager.fetchBadgeCount();
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeMessage msg) {
        // A badge change only redraws the rows; it doesn't reload the conversations.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imService != null) {
            // Removed under the same key, the activity's local class name, that onServiceConnected
            // used when adding it.
            imService.removeEventListener(getActivity().getLocalClassName());
        }
        // unbindService throws IllegalArgumentException when the connection was never bound;
        // unbindImService catches it so the rest of the teardown still runs.
        unbindImService();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(networkReceiver);
    }

    public List<String> getStickContacts() {
        // Returns the field itself, so callers see later pin changes.
        return contactIds;
    }

    public List<IMShieldUser> getShieldUsers() {
        // Null until the IM service is bound.
        return imService != null ? imService.getShieldUsers() : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMEvent event) {
        if (event != null) {
            // Type 1 only reloads from the store. Type 3 first re-reads the stored conversations
            // and asks the server for their contacts. Other types and null events are ignored.
            switch (event.getType()) {
                case 1:
                    refreshEmptyState();
                    break;
                case 3:
                    loadConversations();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the adapter to reloadConversations. It then shows the no-messages image and text when
     * the adapter has no items, and hides the empty view otherwise.
     */
    private void refreshEmptyState() {
        adapter.reloadConversations();
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            emptyView.showEmptyWithResources(R.drawable.img_message, R.string.load_no_messages, -1, 0, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 置顶和移除置顶消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntStringEvent event) {
        // The field is null if IMContactStore returned null, so a new list is made before editing.
        if (contactIds == null) {
            contactIds = new ArrayList<>();
        }
        if (event != null) {
            // Code 0 pins: the id goes to the front unless it is already present, so this path
            // never adds a duplicate. Code 1 removes the first match. Any other code changes
            // nothing but still triggers the refresh.
            switch (event.code) {
                case 0:
                    if (!contactIds.contains(event.text)) {
                        contactIds.add(0, event.text);
                    }
                    break;
                case 1:
                    contactIds.remove(event.text);
                    break;
            }

            refreshEmptyState();
        }
    }

    private void bindImService() {
        com.orhanobut.logger.Logger.t("消息中心").d("消息中心", new Object[]{"try bindService"});
        // The service is found by its action, and setPackage restricts the match to this app's own
        // package.
        Intent service = new Intent();
        service.setAction("com.obterel.yuerbao.imservice");
        service.setPackage(getActivity().getPackageName());
        try {
            // Exceptions from bindService are printed and swallowed, which leaves imService null.
            getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbindImService() {
        com.orhanobut.logger.Logger.t("消息中心").d("try unbindService");
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On any connectivity broadcast, a reconnect is tried only when a network is up, the
            // service is bound and the session isn't authenticated.
            if (NetworkUtils.isNetworkAvailable(context) && imService != null && !imService.isAuthenticated()) {
                try {
                    imService.connect();
                } catch (IMException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type is only reported as a stat event, and imService stays as it
            // was.
            if (!(service instanceof IMService.LocalBinder)) {
                if (getActivity() != null) {
                    StatUtils.trackEventWithLabel("kImServiceBindClassCastException", " IM服务绑定失败");
                }
            } else {
                imService = ((IMService.LocalBinder) service).getService();
                // Registering imEventListener makes every later authentication re-request the
                // contact list.
                imService.addEventListener(getActivity().getLocalClassName(), imEventListener);
                // A connect is started only if the service is neither authenticated nor already
                // connecting; its exceptions are printed and ignored.
                if (!imService.isAuthenticated() && !imService.isConnecting()) {
                    try {
                        imService.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (adapter != null) {
                    refreshEmptyState();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Of these callbacks only onAuthenticated acts: it re-requests the recent-contact list, so the
     * list follows each successful login.
     */
    private IMEventListener imEventListener = new IMEventListener() {

        @Override
        public void onLogining() {
        }

        @Override
        public void onAuthenticated() {
            requestContactList();
        }

        @Override
        public void onReconnecting() {

        }

        @Override
        public void onExceptionDisconnect() {
        }

        @Override
        public void onDisconnect() {

        }

        @Override
        public void onConnect() {

        }

        @Override
        public void tokenIsDisable() {

        }
    };

    /**
     * 加载正在进行中的聊天会话
     */
    private void loadConversations() {
        // Each stored conversation's chatter id is collected in list order, so for ids a and b it
        // sends {a, b}. An empty store sends nothing and leaves the view as it was.
        List<ChatConversation> conversations = conversationDao.getConversationList();
        if (!conversations.isEmpty()) {
            String[] ids = new String[conversations.size()];
            for (int i = 0; i < conversations.size(); ++i) {
                ids[i] = conversations.get(i).getmChatterId();
            }
            requestContacts(ids);
        }
    }

    /**
     * 请求会话联系人信息
     *
     * @param ids 聊天用户的联系人ID
     */
    private void requestContacts(String[] ids) {
        // While an earlier ContactsRequest is still running, this call is dropped together with
        // its ids.
        if (contactsRequest == null || contactsRequest.isFinished()) {
            contactsRequest = new ContactsRequest();
            contactsRequest.setContacts(ids);
            contactsRequest.setCallback(contactListCallback);
            addRequest(contactsRequest);
        }
    }

    private ResultCallback<C2CContactList> contactListCallback = new ResultCallback<C2CContactList>() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(final C2CContactList result) {
            // Each returned user is converted to a ChatContact and written with replaceContact,
            // and officialType 1 marks it official. An absent or empty user list skips the
            // refresh.
            if (result.mUsers != null && result.mUsers.size() > 0) {
                for (C2CContact c2CContact : result.mUsers) {
                    ChatContact contact = new ChatContact();
                    ChatContact.Verbose verbose = new ChatContact.Verbose();
                    contact.setmUid(c2CContact.mUid);
                    contact.setmNick(c2CContact.mNick);
                    contact.setmAvatar(c2CContact.mAvatar);
                    contact.setIsOfficial(c2CContact.officialType == 1);
                    contact.setsType(c2CContact.mUserType);
                    verbose.setmOpenChildAccount(c2CContact.mOpenChildAccount);
                    contact.setmVerbose(verbose);
                    contact.setSignature(c2CContact.mIntroduce);
                    conversationDao.replaceContact(contact);
                }
                // A single refresh runs after all the writes, rather than one per contact.
                refreshEmptyState();
            }
        }

        @Override
        public void onError(Exception e) {
            // On failure the list is reloaded from the store and the empty view follows its state.
            refreshEmptyState();
        }
    };

    private void requestContactList() {
        if (recentContactRequest == null || recentContactRequest.isFinished()) {
            String uid = "" + AccountManager.getInstance().getUserInfo().mUId;
            String token = null;
            // With no service bound, the token stays null and the request is still sent. With a
            // bound service, an empty token marks the token as disabled, stops the spinner and
            // sends nothing.
            if (imService != null) {
                token = imService.getImToken();
                if (token == null || TextUtils.isEmpty(token)) {
                    com.orhanobut.logger.Logger.t("IM").e("requestContactList: token 为空", new Object[0]);
                    imService.tokenIsDisable();
                    stopRefreshing();
                    return;
                }
            }
            recentContactRequest = new RecentContactRequest(uid, token);
            recentContactRequest.setCallback(recentContactCallback);
            addRequest(recentContactRequest);
        }
    }

    private ResultCallback<RecentContactReqResult> recentContactCallback = new ResultCallback<RecentContactReqResult>() {
        // Stops the pull-to-refresh spinner when the request finishes.
        @Override
        public void onFinish() {
            com.orhanobut.logger.Logger.t("消息中心").d("zhazha");
            stopRefreshing();
        }

        @Override
        public void onSuccess(RecentContactReqResult result) {
            if (!result.isSuccess()) {
                // Codes 1001 and 1002 report the token to the service as disabled, and other
                // failures show a toast. In both cases the method goes on to process any contacts
                // in the result.
                if (result.mCode == 1001 || result.mCode == 1002) {
                    if (imService != null) {
                        imService.tokenIsDisable();
                    }
                } else {
                    ToastUtils.showShortToast("联系人请求失败");
                }
            }
            String uid;
            // If reading the uid throws, the method shows a toast and returns before storing
            // anything.
            try {
                uid = String.valueOf(AccountManager.getInstance().getUserInfo().mUId);
            } catch (Exception e) {
                ToastUtils.showShortToast("用户信息有误");
                return;
            }
            List<ChatConversation> conversations = new ArrayList<>();
            ChatMessage msg;
            List<RecentContactReqResult.Contact> contacts = result.mContacts;
            // When the result has no contacts, nothing is stored and no refresh happens here.
            if (contacts != null && !contacts.isEmpty()) {
                for (RecentContactReqResult.Contact contact : contacts) {
                    // Every contact yields a conversation, even when its message is missing or
                    // fails to parse. In that case the conversation carries only what the
                    // constructor set from contact.uid.
                    ChatConversation conversation = new ChatConversation(contact.uid);
                    if (contact.message != null) {
                        msg = null;
                        String msgXml = contact.message.xml;
                        if (!TextUtils.isEmpty(msgXml)) {
                            try {
                                // A parse failure is printed and leaves msg null, so the
                                // conversation gets no newest-message fields.
                                msg = IMXmlParseHelper.parseReceiveHistoryMsg(msgXml, uid);
                            } catch (IMException e) {
                                e.printStackTrace();
                            }
                        }
                        ChatMessage.Direct d = null;
                        if (msg != null) {
                            d = msg.getmDirect();
                            // The direction is stored as its enum ordinal.
                            conversation.setmDirect(d.ordinal());
                            String msgStr = IMXmlParseHelper.getMessageStr(msg);
                            String sendUid = uid;
                            // The newest sender is the current user for sent messages and the
                            // message's participant otherwise.
                            if (msg.getmDirect() == ChatMessage.Direct.SEND) {
                                sendUid = uid;
                            } else {
                                sendUid = msg.getParticipant();
                            }
                            conversation.setmNewestMsgContent(msgStr);
                            conversation.setIsGroup(msg.getChatType() == ChatMessage.ChatType.GroupChat);
                            conversation.setmNewestSenderId(sendUid);
                            conversation.setmNewestMsgId(msg.getmUniqueId());
                            conversation.setmNewestMsgTime(msg.getMsgTime());
                        }
                    }
                    conversations.add(conversation);
                }

                if (!conversations.isEmpty()) {
                    // Conversations are refreshed or inserted before loadConversations reads them
                    // back and asks for their contacts' details.
                    conversationDao.refreshOrInsertConversations(conversations);
                }

                loadConversations();
            }
        }

        @Override
        public void onError(Exception e) {
            // On failure, the list is reloaded from whatever the store already holds.
            refreshEmptyState();
        }
    };

    private void stopRefreshing() {
        refreshList.onRefreshComplete();
    }

    /**
     * 删除会话
     */
    private void showDeleteDialog(final String chatterId) {
        new MaterialDialog.Builder(getActivity()).items(new CharSequence[]{"删除"}).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // The dialog has one item, so any selection means delete; an empty chatter id does
                // nothing.
                if (!TextUtils.isEmpty(chatterId)) {
                    RecentContactDeleteIQ deleteIQ = new RecentContactDeleteIQ(chatterId);
                    if (contactQueryReceiver != null) {
                        // The receiver is told to expect the reply to this IQ's request id and is
                        // given a listener that refreshes the list. Registering before sendIQ
                        // means the receiver already knows the id when the reply comes. If
                        // imService is null, nothing is sent.
                        contactQueryReceiver.addPendingRequest(deleteIQ.getRequestId(), 1);
                        contactQueryReceiver.registerListener(new UiRefreshListener(), 1);
                    }
                    if (imService != null) {
                        imService.sendIQ(deleteIQ);
                    }
                }
            }
        }).show();

    }

    private class UiRefreshListener implements IQResponseListener {
        @Override
        public void onReceive() {
            // Skips the refresh when the fragment has no activity. Otherwise refreshEmptyState
            // runs on the main thread, because it touches views.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshEmptyState();
                    }
                });
            }
        }
    }

}
