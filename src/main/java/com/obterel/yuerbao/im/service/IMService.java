/*
 * A bound Android service that keeps one XMPP chat connection for the signed-in user and relays
 * its events. Binding or rebinding cancels any pending disconnect and calls connect(). connect()
 * reads a cached server-address-and-token JSON from preferences, picks a random server address and
 * starts login on a background thread. If no usable token is cached, it requests one over the
 * network, and ipTokenCallback caches the reply and starts login. Connection callbacks from
 * IMBaseService are forwarded to a static listener map. onAuthenticated also drains the static
 * offline queue and loads the shield list, and notifyMessage builds chat notifications that open
 * ChatActivity.
 */
package com.obterel.yuerbao.im.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.im.IMContactStore;
import com.obterel.yuerbao.im.XmppIMManager;
import com.obterel.yuerbao.im.activity.ChatActivity;
import com.obterel.yuerbao.im.event.IntEvent;
import com.obterel.yuerbao.im.model.IMIpToken;
import com.obterel.yuerbao.im.model.IMShieldUser;
import com.obterel.yuerbao.im.model.IMShieldUserList;
import com.obterel.yuerbao.im.request.IMIpTokenRequest;
import com.obterel.yuerbao.im.request.ShieldUserListRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.im.xmppsdk.IMEvent;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.Headline;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;
import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.service.IMBaseService;
import com.valsaro.im.xmppsdk.util.IMNotificationHelper;
import com.valsaro.im.xmppsdk.util.IMPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.IQ;

public class IMService extends IMBaseService {

    private final String tag = "IMService";

    /**
     * 解绑后延时断连的时间（5分钟）
     */
    private final int disconnectDelay = 1000 * 60 * 5;

    /**
     * Returned from both onBind and onBind's later onRebind path; LocalBinder hands in-process
     * clients the service object itself through getService().
     */
    private IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    private Handler handler = new Handler();
    /**
     * Static flag that is true while an IP/token request is in flight: set in requestIpToken and
     * cleared in every ipTokenCallback branch. Together with connectThread it makes isConnecting()
     * true, which stops startLogin from launching a second login.
     */
    private static boolean connecting;

    private String userId;
    private String deviceId;
    private String clientKey;
    private String currentIp;
    /**
     * Static count of IP/token requests, reset to 0 on each bind and rebind. requestIpToken runs
     * while it is at most 5, so from 0 it allows six requests (0→1 … 5→6) before stopping until
     * the next bind.
     */
    private static int retryCount;

    private IMIpTokenRequest ipTokenRequest;
    private ShieldUserListRequest shieldUserRequest;

    /**
     * Set only after a successful, non-null shield-list response, so each onAuthenticated asks
     * again until one succeeds.
     */
    private boolean shieldListLoaded;
    /**
     * Starts from the locally stored list in onCreate and is replaced wholesale by the server
     * list; add and remove synchronize on the service.
     */
    private List<IMShieldUser> shieldUsers;

    private XmppIMManager imConnection;

    /**
     * Random value from 0 to 9998 drawn on each authentication and reset to 0 by clearSessions;
     * recordSession stamps topics with it.
     */
    private int sessionNonce = 0;
    private String sessionId;

    /**
     * Static, so it is shared by every instance of the service. It holds messages that could not
     * go out while unauthenticated, until the next onAuthenticated drains it.
     */
    private static final ConcurrentLinkedQueue<ChatMessage> offlineMessages = new ConcurrentLinkedQueue<>();
    protected PowerManager.WakeLock wakeLock;

    private IMIpToken mIpToken;

    private IMNotificationHelper mNotificationHelper;

    /**
     * Static listener map keyed by a caller-chosen string; adding an existing key keeps the first
     * listener.
     */
    private static ArrayMap<String, IMEventListener> eventListeners = new ArrayMap<>();
    private ArrayMap<String, Integer> userSessions;

    /**
     * Both maps are the helper's own maps, so per-uid counts written here are shared with
     * IMNotificationHelper.
     */
    private Map<String, Integer> mNotificationCounts;
    private Map<String, Integer> mNotificationIds;

    /**
     * A single Intent reused by every notification; its extras are overwritten on each
     * showNotification call before being wrapped in a PendingIntent.
     */
    private Intent chatIntent;

    /**
     * Creates the list on first use, so adding works even before any list was loaded.
     */
    public synchronized void addShieldUser(IMShieldUser user) {
        if (shieldUsers == null) {
            shieldUsers = new ArrayList<>();
        }
        shieldUsers.add(user);
    }

    public synchronized void removeShieldUser(IMShieldUser user) {
        if (shieldUsers != null) {
            shieldUsers.remove(user);
        }
    }

    /**
     * Builds a probe IMShieldUser from uid and relies on IMShieldUser.equals through
     * List.contains; returns false while the list is null.
     */
    public boolean isShielded(String uid) {
        boolean isShield = false;
        if (shieldUsers != null) {
            IMShieldUser user = new IMShieldUser(uid);
            isShield = shieldUsers.contains(user);
        }
        return isShield;
    }

    /**
     * Returns the field itself, so callers see later replacements only if they call again.
     */
    public List<IMShieldUser> getShieldUsers() {
        return shieldUsers;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registration lets onEventMainThread receive IMEvent posts on the main thread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        imConnection = new XmppIMManager(this);

        userSessions = new ArrayMap<String, Integer>();
        // Gives isShielded a locally stored list before the server list arrives after login.
        shieldUsers = IMContactStore.getShieldUsers(this);

        /**
         * 创建消息电源锁
         */
        Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        // Partial wake lock tagged with the package name; notifyMessage acquires and releases it
        // around each notification.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getPackageName());

        /**
         * 初始化通知
         */
        initNotifications();
    }

    @Override
    public IBinder onBind(Intent intent) {
        /**
         * 绑定之后清空重试，取消定时断连任务，进行重连
         */
        retryCount = 0;
        // Cancels the delayed disconnect queued by an earlier onUnbind, so a client returning
        // within five minutes reuses the live connection.
        handler.removeCallbacks(disconnectTask);
        // Connects only when not already authenticated; an IMException from bad login data is
        // printed and the binder is still returned.
        if (!isAuthenticated()) {
            try {
                connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Same reset-and-reconnect as onBind; this path is reached because onUnbind returns true.
        retryCount = 0;
        handler.removeCallbacks(disconnectTask);
        if (!isAuthenticated()) {
            try {
                connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(tag, "IMService onUnbind");
        // Disconnect waits disconnectDelay (5 minutes) so a quick rebind does not tear down the
        // connection.
        scheduleDisconnect(disconnectDelay);
        super.onUnbind(intent);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "IMService onStartCommand");
        // If the system kills the service after a start command, it is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "IMService onDestroy");
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(disconnectTask);
        // The pending task is removed first so it cannot fire on a destroyed service.
        disconnect();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            // Only events of type 2 whose payload is a Headline are handled; every other event is
            // ignored.
            case 2:
                Log.d(tag, "headline comming");
                Object msg = event.getObj();
                if (msg instanceof Headline) {
                    Headline headline = (Headline)msg;
                    // A "redirect" headline forces a fresh token and server address.
                    if (TextUtils.equals("redirect", headline.getmBusiness())) {
                        if (showIpSwitchTip) {
                            ToastUtils.showShortToast("IP切换啦 重新登陆啦");
                        }
                        /**
                         * 收到redirect信号，需要重新请求token和IP
                         */
                        IMPreferencesUtil.removeData(this, "im_ip_token");
                        // The cached JSON and mIpToken are cleared before disconnecting and
                        // requesting again, so no later connect() reuses the old address.
                        mIpToken = null;
                        disconnect();
                        requestIpToken();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initNotifications() {

        // Singleton helper obtained with the application context so it does not hold the service.
        mNotificationHelper = IMNotificationHelper.getInstance(getApplicationContext());

        mNotificationCounts = mNotificationHelper.getNotificationCountMap();
        mNotificationIds = mNotificationHelper.getNotificationIdMap();

        chatIntent = new Intent(this, ChatActivity.class);
    }

    public void connect() throws IMException {
        // Stores userId, clientKey and deviceId in fields; ipTokenCallback later logs in with
        // these field values, so they come from the most recent connect() call.
        userId = "" + AccountManager.getInstance().getUserInfo().mUId;
        clientKey = IMContactStore.getGtToken(AndroidUtils.getAppContext());
        deviceId = DeviceUtils.getOpenUdid(AndroidUtils.getAppContext());
        // A cached token, when present, replaces mIpToken on every call.
        String tokenJson = IMPreferencesUtil.getString(AndroidUtils.getAppContext(), "im_ip_token");
        if (!TextUtils.isEmpty(tokenJson)) {
            mIpToken = GsonUtils.fromJson(tokenJson, IMIpToken.class);
        }

        // Without a token, login starts later from ipTokenCallback.onSuccess instead of here.
        if (mIpToken == null || mIpToken.mIMToken == null) {
            requestIpToken();
            return;
        }

        String imToken = mIpToken.mIMToken.token;
        if (TextUtils.isEmpty(imToken)) {
            requestIpToken();
            return;
        }

        // Picks one address at random; with three addresses nextInt(3) yields index 0, 1 or 2. An
        // empty or null list leaves currentIp at its previous value.
        if (mIpToken.mImIps != null && mIpToken.mImIps.size() > 0) {
            int size = mIpToken.mImIps.size();
            int index = new Random().nextInt(size);
            currentIp = mIpToken.mImIps.get(index);
        }

        // Bad login data also drops the cached token, so the next connect() requests a new one
        // rather than failing the same way.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(currentIp)) {
            IMPreferencesUtil.removeData(this, "im_ip_token");
            mIpToken = null;
            throw new IMException("登陆信息有误");
        }

        startLogin(userId, imToken, clientKey, deviceId, currentIp);
    }


    public boolean isAuthenticated() {
        // Reports false when no connection object exists.
        return (imConnection != null ? imConnection.isAuthenticated() : false);
    }

    private Thread connectThread;

    /**
     * Synchronized on the service, the same monitor the login thread's finally block takes.
     */
    private synchronized void startLogin(final String userId, final String token, final String clientKey, final String deviceId, final String ip) {

        // isNetworkAvailable() shows a toast when offline, and isConnecting() is true while either
        // a login thread or a token request is pending.
        if(!isNetworkAvailable() || isConnecting()) {// 如果网络不可用，不开启login process
            return;
        }

        /**
         * 启动登陆线程
         */
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    imConnection.login(userId, token, clientKey, deviceId, ip);
                } catch (Exception e) {
                    Log.d(tag, "登陆失败");
                    e.printStackTrace();
                } finally {
                    synchronized (IMService.this) {
                        // Clears the field only if it still points to this thread; disconnect()
                        // may have nulled it, or a newer login may have replaced it.
                        if(connectThread == Thread.currentThread()) {
                            connectThread  = null;
                        }
                    }
                }
            }
        });
        connectThread.start();
    }

    /**
     * Determine if we are in process of connecting
     */
    public boolean isConnecting(){

        // False only when no login thread is recorded and no token request is pending.
        if((connectThread == null) && (!connecting)){
            return false;
        }

        Log.d(tag, "a connection is still goign on!");

        return true;
    }

    /**
     * A single Runnable instance, so removeCallbacks in onBind, onRebind and onDestroy can cancel
     * what scheduleDisconnect posted.
     */
    private Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            Log.d("IM", "执行断连任务");
            disconnect();
        }
    };

    private void scheduleDisconnect(int delay) {
        Log.d("IM", "延时断线");
        handler.postDelayed(disconnectTask, delay);
    }

    private void disconnect() {
        // Interrupts a running login thread and drops the reference, so isConnecting() depends
        // only on the connecting flag afterwards.
        if (connectThread != null && connectThread.isAlive()) {
            connectThread.interrupt();
            connectThread = null;
        }
        // Calls imConnection.disconnect() only when the connection reports it is authenticated.
        if(imConnection != null && imConnection.isAuthenticated()) {
            imConnection.disconnect();
        }
        Log.d(tag, "try to disconnect im");
    }

    /**
     * When unauthenticated the message is not queued, only a toast is shown; sendOrQueue is the
     * variant that keeps it.
     */
    public void sendMessage(final ChatMessage message){
        if (!isAuthenticated()) {
            ToastUtils.showShortToast("连接已断开");
            return;
        }

        if(imConnection != null && isNetworkAvailable()){
            imConnection.saveAndSend(message);
        }
    }

    /**
     * Passes the message to imConnection.sendImageMessage under the same checks as sendMessage.
     */
    public void sendAck(final ChatMessage message){
        if (!isAuthenticated()) {
            ToastUtils.showShortToast("连接已断开");
            return;
        }

        if(imConnection != null && isNetworkAvailable() && isAuthenticated()){
            imConnection.sendImageMessage(message);
        }
    }

    /**
     * Queues when the network is up but the session is not authenticated; with no network the
     * message is neither sent nor queued.
     */
    public void sendOrQueue(final ChatMessage message){

        if(imConnection != null && isNetworkAvailable()){
            if(isAuthenticated()) {
                imConnection.saveAndSend(message);
            } else {
                queueOfflineMessage(message);
            }
        }
    }

    /**
     * Behaves the same as sendOrQueue; onAuthenticated routes queued messages of type 3 here.
     */
    public void sendOrQueueRetry(final ChatMessage message){

        if(imConnection != null && isNetworkAvailable()){
            if(isAuthenticated()) {
                imConnection.saveAndSend(message);
            } else {
                queueOfflineMessage(message);
            }
        }
    }

    /**
     * Passes the message to imConnection.resendMessage under the same checks as sendMessage.
     */
    public void sendNotice(final ChatMessage message){
        if (!isAuthenticated()) {
            ToastUtils.showShortToast("连接已断开");
            return;
        }

        if(imConnection != null && isNetworkAvailable() && isAuthenticated()){
            imConnection.resendMessage(message);
        }
    }

    /**
     * Passes the message to imConnection.resendImageMessage under the same checks as sendMessage.
     */
    public void sendReadReceipt(final ChatMessage message){
        if (!isAuthenticated()) {
            ToastUtils.showShortToast("连接已断开");
            return;
        }

        if(imConnection != null && isNetworkAvailable() && isAuthenticated()){
            imConnection.resendImageMessage(message);
        }
    }

    /**
     * Passes the IQ packet to imConnection.sendIQParket under the same checks as sendMessage.
     */
    public void sendIQ(final IQ iq){
        if (!isAuthenticated()) {
            ToastUtils.showShortToast("连接已断开");
            return;
        }

        if(imConnection != null && isNetworkAvailable() && isAuthenticated()){
            imConnection.sendIQParket(iq);
        }
    }

    public void handleMessage(String type, ChatMessage cme) {

    }

    /**
     * Relies on ChatMessage.equals, so a message equal to one already queued is skipped.
     */
    public void queueOfflineMessage(final ChatMessage msg) {
        if(!offlineMessages.contains(msg)){
            offlineMessages.add(msg);
        }
    }

    /**
     * Keeps the first listener for a key; to replace it, remove the key first.
     */
    public void addEventListener(String key, IMEventListener listener){
        if(!eventListeners.containsKey(key)){
            eventListeners.put(key, listener);
        }
    }

    public void removeEventListener(String key){
        if(eventListeners.containsKey(key)){
            eventListeners.remove(key);
        }
    }

    @Override
    public void onLogining() {
        // Each listener registered under any key is told that login has started.
        for(String key : eventListeners.keySet()){
            eventListeners.get(key).onLogining();
        }
    }

    @Override
    public void onAuthenticated() {
        Log.d("IM", "IM登陆成功");

        // Old topic sessions are cleared before a new nonce is drawn, so recordSession stamps only
        // the new value.
        clearSessions();
        sessionNonce = new Random().nextInt(9999);

        BadgeManager.clearImBadge();

        for(String key : eventListeners.keySet()){
            eventListeners.get(key).onAuthenticated();
        }

        /**
         * 检查离线消息队列
         */
        synchronized (offlineMessages) {
            // The loop runs at most the snapshot size, so messages that sendOrQueue puts back
            // after losing authentication are not polled again in this pass; with three queued,
            // exactly three polls happen.
            int pending = offlineMessages.size();
            while (pending-- > 0 && !offlineMessages.isEmpty()) {
                ChatMessage cme = offlineMessages.poll();
                Log.d(tag, "发送离线消息");
                // Types 0 to 3 pick the send method; a message of any other type is polled and
                // dropped.
                switch (cme.getMsgType()) {
                    case 0:
                        sendMessage(cme);
                        break;
                    case 1:
                        sendAck(cme);
                        break;
                    case 2:
                        sendOrQueue(cme);
                        break;
                    case 3:
                        sendOrQueueRetry(cme);
                        break;
                }
            }
        }

        // The shield list is fetched after authentication until one request succeeds.
        if(!shieldListLoaded) {
            loadShieldUsers();
        }
    }

    @Override
    public void onConnect() {
        Log.d("IM", "IM连接成功");
    }

    @Override
    public void onDisconnect() {
        Log.d("IM", "IM断开");
        // Only sessions are cleared on a normal disconnect; listeners are not notified here.
        clearSessions();
    }

    @Override
    public void onExceptionDisconnect() {
        Log.d("IM", "IM异常断连");
        for(String key : eventListeners.keySet()){
            eventListeners.get(key).onExceptionDisconnect();
        }
    }

    @Override
    public void onReconnecting() {
        Log.d("IM", "IM重连中...");
        for(String key : eventListeners.keySet()){
            eventListeners.get(key).onReconnecting();
        }
    }

    @Override
    public void tokenIsDisable() {
        Log.d("IM", "失效token");
        // An invalid token triggers a new request, which counts toward the retryCount limit.
        requestIpToken();
    }

    public void recordSession(String topic) {
        if(TextUtils.isEmpty(topic)) {
            return;
        }
        // Maps the topic to the current nonce; an empty topic is ignored, and hasSession checks
        // only for the key.
        userSessions.put(topic, sessionNonce);
    }

    public boolean hasSession(String topic) {
        return userSessions.containsKey(topic);
    }

    public void clearSessions() {
        userSessions.clear();
        sessionNonce = 0;
        Log.d(tag, "清除session");
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void clearSessionId() {
        this.sessionId = null;
    }

    private void requestIpToken() {
        // Enqueues only when no earlier request is still running and retryCount is at most 5.
        // Setting connecting makes isConnecting() true until a callback clears it.
        if((ipTokenRequest == null || ipTokenRequest.isFinished()) && retryCount <= 5) {
            retryCount += 1;
            ipTokenRequest = new IMIpTokenRequest();
            ipTokenRequest.setCallback(ipTokenCallback).enqueue();
            connecting = true;
        }
    }

    private boolean showIpSwitchTip;

    private ResultCallback<IMIpToken> ipTokenCallback = new ResultCallback<IMIpToken>() {

        @Override
        public void onFinish() {
            // Clears the pending flag even when neither onSuccess nor onError reports it.
            connecting = false;
        }

        @Override
        public void onSuccess(IMIpToken data) {
            connecting = false;

            // Caching lets the next connect() log in without a network request.
            IMPreferencesUtil.putString(AndroidUtils.getAppContext(), "im_ip_token", data.toJsonString());

            mIpToken = data;

            try {
                // A null mIMToken throws here and is caught below, which triggers another token
                // request.
                String imToken = mIpToken.mIMToken.token;
                if(mIpToken.mImIps != null && mIpToken.mImIps.size() > 0) {
                    int size = mIpToken.mImIps.size();
                    int index = new Random().nextInt(size);
                    currentIp = mIpToken.mImIps.get(index);
                }
                // Logs in with the userId, clientKey and deviceId fields from the last connect().
                startLogin(userId, imToken, clientKey, deviceId, currentIp);
            } catch (Exception e) {
                requestIpToken();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception e) {
            connecting = false;
            // Each failure retries until retryCount passes 5.
            requestIpToken();
            e.printStackTrace();
        }
    };

    public String getImToken() {
        if(mIpToken != null && mIpToken.mIMToken != null) {
            return mIpToken.mIMToken.token;
        }
        return null;
    }

    private void loadShieldUsers() {
        // Only one shield-list request runs at a time.
        if(shieldUserRequest == null || shieldUserRequest.isFinished()) {
            shieldUserRequest = new ShieldUserListRequest();
            shieldUserRequest.setCallback(shieldListCallback).enqueue();
        }
    }

    ResultCallback<IMShieldUserList> shieldListCallback = new ResultCallback<IMShieldUserList>() {

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(IMShieldUserList result) {
            // A non-null result marks the list loaded even if it has no users; a user list
            // replaces the memory copy and is saved to the store.
            if(result != null) {
                shieldListLoaded = true;
                if(result.mShieldUsers != null) {
                    shieldUsers = result.mShieldUsers;
                    IMContactStore.saveShieldUsers(IMService.this, result.mShieldUsers);
                }
            }
            // Posted after every successful response, including a null result.
            EventBus.getDefault().post(new IntEvent(1));
        }

        @Override
        public void onError(Exception e) {
        }
    };

    private boolean isNetworkAvailable() {
        boolean isNetwork = false;
        // Every send path calls this, so sending while offline shows the "网络异常" toast.
        if(NetworkUtils.isNetworkAvailable(this)) {
            isNetwork = true;
        } else {
            ToastUtils.showShortToast("网络异常");
        }
        return isNetwork;
    }

    public void notifyMessage(String uid, String nick, String content, Bitmap bitmap, String avatar) {
        try {
            // The lock is released in finally even when building the notification throws; an empty
            // nick shows nothing.
            wakeLock.acquire();
            if (!TextUtils.isEmpty(nick)) {
                showNotification(uid, nick, content, bitmap, avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wakeLock.release();
        }
    }

    private void showNotification(String uid, String nick, String content, Bitmap bitmap, String avatar) {
        int msgCount;
        // Counts messages per uid in the helper's shared map; the first message from a uid stores
        // 1.
        if (mNotificationCounts.containsKey(uid)) {
            msgCount = mNotificationCounts.get(uid);
        } else {
            msgCount = 0;
        }

        msgCount++;
        mNotificationCounts.put(uid, msgCount);

        //消息内容截断到50个字符以内
        int pos = content.indexOf('\n');
        if (pos < 0) {
            pos = 0;
        }
        pos = (pos > 50 || content.length() > 50) ? 50 : pos;
        content = nick + ":" + (pos > 0 ? content.substring(0, pos) + " [...]" : content);
        // The helper's id for this uid also serves as the PendingIntent request code, so each id
        // has its own PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras.
        int notificationId = mNotificationHelper.addNewNotification(uid);

        chatIntent.putExtra("param_uid", uid);
        chatIntent.putExtra("param_nick", nick);
        chatIntent.putExtra("param_avatar", avatar);
        // With FLAG_ACTIVITY_CLEAR_TOP, a ChatActivity already in the task is brought forward and
        // the activities above it are closed.
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notificationIntent = PendingIntent.getActivity(this, notificationId,
                chatIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotificationHelper.showNotification(notificationId, nick, content, bitmap, notificationIntent);
    }
}
