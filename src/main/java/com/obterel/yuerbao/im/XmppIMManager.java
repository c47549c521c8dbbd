/*
 * Links IMService to the XMPP layer. It logs in through BXmppManager, sends chat messages and IQ
 * packets, and turns incoming packets into stored messages, conversation updates, notifications
 * and unread-count events. Outgoing messages are saved as INPROGRESS and attached to their
 * conversation first, and image messages are uploaded before sending. Each send is tracked in two
 * static maps keyed by message unique id, so an unacknowledged message is resent on a timer until
 * a receipt arrives or retries run out. The Handler is created during construction, so the manager
 * must be built on a thread with a Looper.
 */
package com.obterel.yuerbao.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.im.IQParkets.RecentContactReceiver;
import com.obterel.yuerbao.im.service.IMService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.IMEvent;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.IQ.IQReceiverManagner;
import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.smack.Smack;
import com.valsaro.im.xmppsdk.util.MessageReceiver;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class XmppIMManager implements Smack {

    private Context context;
    private IMService imService;
    private BXmppManager xmppManager;
    private MessageDao messageDao;

    /**
     * Delay before each resend check, in milliseconds.
     */
    private final int timeoutMillis = 5000;

    private ConversationDao conversationDao;

    /**
     * Bound to the constructing thread's Looper; resend timers and upload results run on it.
     */
    private Handler handler = new Handler();
    private UploadManager uploader;

    /**
     * Retry state for one outgoing message: up to three resends after the first send before it is
     * marked FAIL.
     */
    private class PendingMessage {
        final int maxRetries = 3;
        int retriesLeft = maxRetries;
        ChatMessage message;

        public PendingMessage(ChatMessage message) {
            this.message = message;
        }
    }

    /**
     * Static, so pending resends are shared by every instance; both maps are emptied together on
     * receipt or final failure.
     */
    private static ConcurrentHashMap<String, Runnable> pendingResends = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, PendingMessage> pendingMessages = new ConcurrentHashMap<>();


    public XmppIMManager(final IMService service) {
        this.context = service.getApplicationContext();
        this.imService = service;

        this.xmppManager = BXmppManager.getInstance(context);
        this.messageDao = MessageDao.getInstant(context);
        this.conversationDao = ConversationDao.getInstant(context);
        // The message listener and IQ receiver are registered at construction, so packets are
        // handled as soon as the manager exists.
        setReceiveMessageListener();
        registerIQReceiver();
    }

    private void registerIQReceiver() {
        //query recent contact
        IQReceiverManagner.addReceiver(RecentContactReceiver.getInstance("query", "recentContact", context));
    }

    @Override
    public boolean login(String username, String password, String token, String resource, String serverName) {
        if (LogUtils.debugEnabled){
            // Debug builds use the SDK's test server and ignore the serverName argument.
            xmppManager.setServerName(xmppManager.getTestServer());
        }else{
            xmppManager.setServerName(serverName);
        }
        // The resource set on the manager gets an "ayeb" prefix, while login receives the
        // unprefixed value.
        xmppManager.setResorce("ayeb" + resource);
        xmppManager.login(username, password, token, resource, TimeUtils.getServerTimeOffset());
        return false;
    }

    @Override
    public boolean logout() {
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        return xmppManager.isAuthenticated();
    }

    @Override
    public void sendMessage(final ChatMessage message) {
        final String uniqueId = message.getmUniqueId();
        // Only the first send of an id starts tracking; another send of a pending id goes out
        // without resetting its retries. For example, the first send goes at 0 s, resends at 5, 10
        // and 15 s leave retriesLeft at 2, 1 and 0, and at 20 s the message is marked FAIL and
        // both entries are removed.
        if (!pendingResends.containsKey(uniqueId)) {
            pendingMessages.put(uniqueId, new PendingMessage(message));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    PendingMessage pendingMessage = pendingMessages.get(uniqueId);
                    // Null once a receipt has removed the entry; the runnable then stops without
                    // reposting.
                    if (pendingMessage != null) {
                        ChatMessage pendingChatMessage = pendingMessage.message;
                        // resend
                        if (pendingMessage.retriesLeft > 0) {
                            pendingMessage.retriesLeft--;
                            xmppManager.sendMessage(pendingChatMessage);
                            com.orhanobut.logger.Logger.t("IM resend").d("这是消息 id:" + uniqueId + "的重试，还有" + pendingMessage.retriesLeft + "重发机会");
                            // Reposts itself, so the next check comes another timeoutMillis later.
                            handler.postDelayed(this, timeoutMillis);
                        } else {
                            com.orhanobut.logger.Logger.t("IM resend").d("这是消息 id:" + uniqueId + "已经发送失败");
                            //set fail
                            messageDao.updateMessageStatus(uniqueId, ChatMessage.Status.FAIL);
                            pendingResends.remove(uniqueId);
                            pendingMessages.remove(uniqueId);
                        }
                    }
                }
            };
            pendingResends.put(uniqueId, runnable);
            handler.postDelayed(runnable, timeoutMillis);
        }
        // The message goes out immediately on every call; the timer only covers later resends.
        xmppManager.sendMessage(message);
    }

    @Override
    public void sendIQParket(IQ iq) {
        xmppManager.sendIQ(iq);
    }

    @Override
    public void setReceiveMessageListener() {
        xmppManager.setMessageListener(messageReceiver);
    }

    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void messageArrive(Message packet) {
            // If parsing fails, the exception message is shown as a toast and message stays null,
            // so the packet is dropped.
            ChatMessage message = null;
            try {
                message = IMXmlParseHelper.parseReceiveMessageToMsg(packet);
            } catch (IMException e) {
                ToastUtils.showShortToast(e.getMessage());
                ThrowableExtension.printStackTrace(e);
            }
            if (message != null) {
                // A receipt clears the pending entry and cancels its timer before the stored
                // message is updated, which ends resends for that id.
                if (message.isReceipt()) {
                    String uniqueId = message.getmUniqueId();
                    if (!TextUtils.isEmpty(uniqueId)) {
                        pendingMessages.remove(uniqueId);
                        Runnable removed = pendingResends.remove(uniqueId);
                        if (removed != null) {
                            handler.removeCallbacks(removed);
                        }
                        messageDao.upDateMessageByReceipt(uniqueId, message);
                    }
                } else {
                    com.orhanobut.logger.Logger.t("IM").d("收到消息：from: " + message.getFrom() + " msgType: " + message.getMsgType());
                    //收到消息处理
                    String remoteId = null;
                    // Group messages are keyed by group id and direct messages by participant;
                    // this id selects the conversation, the notification and the open-session
                    // check.
                    if (message.isGroup()) {
                        remoteId = message.getGroupId();
                    } else {
                        remoteId = message.getParticipant();
                    }
                    // Incoming messages are stored as SUCCESS with flag 0.
                    message.setStatus(ChatMessage.Status.SUCCESS);
                    message.setFlag(0);
                    updateConversation(remoteId, message.getParticipant(), message);
                    imService.handleMessage(remoteId, message);
                    // No system notification is shown while the app is in front or for shielded
                    // conversations.
                    if (!ActivityHelper.isAppOnForeground(context) && !imService.isShielded(remoteId)) {
                        notifyReceiver(remoteId, message);
                    }
                    //更新正在聊天的人的消息显示
                    String sessionId = imService.getSessionId();
                    //if current view has been create
                    if (sessionId != null && TextUtils.equals(sessionId, remoteId)) {
                        // Written to the message table here only when this conversation is the
                        // open session.
                        messageDao.insertMessage(message, message.getStatus(), true);
                    }
                    //fire unread count changed event
                    EventBus.getDefault().post(new IMEvent(4));
                    // The badge shows the unread total recounted over all conversations after this
                    // update.
                    BadgeManager.setLocalMessageCount(conversationDao.countAllUnreadCount());
                }
            }
        }
    };

    @Override
    public void setReceiveIQMessageLisener() {

    }

    @Override
    public void disconnect() {
        if (xmppManager != null) {
            xmppManager.disConnect();
        }
    }

    //public interface
    public void saveAndSend(ChatMessage message) {
        // The message is stored as INPROGRESS and its conversation updated before the first
        // network send.
        ChatMessage chatMessage = saveMessage(message);
        sendMessage(chatMessage);
    }

    public void sendImageMessage(ChatMessage message) {
        // Saved first, so the message appears as INPROGRESS while its image uploads.
        ChatMessage chatMessage = saveMessage(message);
        uploadImageAndSend(chatMessage);
    }

    public void resendMessage(ChatMessage message) {
        // The status goes back to INPROGRESS and the recipient is recomputed. If the id is no
        // longer pending, sendMessage starts a fresh set of three retries.
        messageDao.updateMessageStatus(message.getmUniqueId(), ChatMessage.Status.INPROGRESS);
        String to = null;
        if (!message.isGroup()) {
            to = message.getParticipant();
        } else {
            to = message.getGroupId();
        }
        message.setTo(to);
        sendMessage(message);
    }

    public void resendImageMessage(ChatMessage message) {
        // Same steps as resendMessage, except the image is uploaded again before sending.
        messageDao.updateMessageStatus(message.getmUniqueId(), ChatMessage.Status.INPROGRESS);
        String to = null;
        if (!message.isGroup()) {
            to = message.getParticipant();
        } else {
            to = message.getGroupId();
        }
        message.setTo(to);
        uploadImageAndSend(message);
    }

    private void uploadImageAndSend(final ChatMessage message) {
        // The remark holds the local image path to upload. When it is empty, a toast is shown
        // and the stored message is marked UPLOADINGFAIL.
        if (TextUtils.isEmpty(message.getRemark())) {
            ToastUtils.showShortToast("您要发送的图片已经不存在");
            messageDao.updateMessageStatus(message.getmUniqueId(), ChatMessage.Status.UPLOADINGFAIL);
            return;
        }
        // Created on first use and reused for every later upload.
        if (uploader == null) {
            uploader = new UploadManager();
        }
        // The upload runs on the shared executor. Success and error are posted back to handler, so
        // the database updates and sendMessage run on the handler's thread.
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                uploader.upload("bbim", message.getRemark(), new UploadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onSuccess(final UploadResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("IM Upload", result.mShortUrl);
                                Log.d("IM Upload", "图片上传成功： " + result.mRemoteUrl);
                                // The remote URL is written into the message body together with
                                // the local path from remark, then the body is saved and sent.
                                message.updateImageUrl(result.mRemoteUrl, message.getRemark());
                                messageDao.updateMessageBody(message);
                                sendMessage(message);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed upload is never sent, so no resend timer starts for it.
                                messageDao.updateMessageStatus(message.getmUniqueId(), ChatMessage.Status.UPLOADINGFAIL);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    private ChatMessage saveMessage(ChatMessage message) {
        String remoteId;
        if (!message.isGroup()) {
            remoteId = message.getParticipant();
        } else {
            remoteId = message.getGroupId();
        }
        // The conversation id is the participant for direct chats and the group id for groups.
        message.setTo(remoteId);
        messageDao.insertMessage(message, ChatMessage.Status.INPROGRESS, true);
        updateConversation(remoteId, message.getFrom(), message);
        return message;
    }

    private void notifyReceiver(String remoteId, ChatMessage message) {
        String messageStr = IMXmlParseHelper.getMessageStr(message);
        notifyIMService(remoteId, messageStr);
    }

    /**
     * 在这里调用IMService处理消息推送到通知中心
     *
     * @param messageStr
     */
    private void notifyIMService(String remoteId, String messageStr) {
        ChatContact contact = conversationDao.getContact(remoteId);
        if (contact != null) {
            String name = contact.getmNick();
            String iconUrl = contact.getmAvatar();
            // loadSync blocks until the avatar is loaded at 100x100; any result other than a
            // BitmapDrawable gives a notification without a bitmap.
            Object drawable = ImageLoader.with(context).load(iconUrl).resize(100, 100).loadSync();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                imService.notifyMessage(remoteId, name, messageStr, bitmap, iconUrl);
            } else {
                imService.notifyMessage(remoteId, name, messageStr, null, iconUrl);
            }
        } else {
            // Unknown contacts still get a notification, with no name or icon.
            imService.notifyMessage(remoteId, null, messageStr, null, null);
        }
    }

    /**
     * synchronized serializes the find-then-insert, so two messages for a new session cannot both
     * insert a conversation through this instance.
     */
    private synchronized void updateConversation(String sessionId, String participant, ChatMessage message) {
        //会话是否已经存在的标识
        long conversationId = conversationDao.findConversationId(sessionId);
        String newestMsgContent = IMXmlParseHelper.getMessageStr(message);
        boolean isSend = message.getmDirect() == ChatMessage.Direct.SEND;
        // A value of -1 means no conversation exists. A new one gets unread 1 and mDirect 1 for a
        // received message, or unread 0 and mDirect 0 for a sent one.
        if (conversationId == -1) {
            //没有会话，新建一个
            ChatConversation conversation = new ChatConversation(sessionId);
            conversation.setmDirect(isSend ? 0 : 1);
            //设置最新消息
            conversation.setmNewestMsgContent(newestMsgContent);
            //设置是否为群聊
            conversation.setIsGroup(message.getChatType() == ChatMessage.ChatType.GroupChat);
            conversation.setmUreadCount(isSend ? 0 : 1);
            conversation.setmNewestSenderId(participant);
            //消息Id
            conversation.setmNewestMsgId(message.getmUniqueId());
            conversation.setmNewestMsgTime(message.getMsgTime());
            conversationDao.insertConversation(conversation);
            //notify
            EventBus.getDefault().post(new IMEvent(3));
        } else {
            String sessionId1 = imService.getSessionId();
            boolean needUnreadCount = true;
            // needUnreadCount is false for shielded sessions and the currently open one; a message
            // for the open chat updates the preview without asking for an unread increment.
            if (imService.isShielded(sessionId) ||(sessionId1 != null && TextUtils.equals(sessionId1, sessionId))) {
                needUnreadCount = false;
            }
            //更新会话的内容
            conversationDao.addANewMsgInConversation(sessionId, message,
                    newestMsgContent, participant, needUnreadCount);
        }
    }
}
