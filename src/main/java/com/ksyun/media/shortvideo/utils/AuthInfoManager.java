package com.ksyun.media.shortvideo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ksy.statlibrary.util.ContextUtil;
import com.ksyun.media.streamer.util.https.HttpResponseListener;
import com.ksyun.media.streamer.util.https.KsyHttpConnection;
import com.ksyun.media.streamer.util.https.KsyHttpResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金山云SDK授权工具类
 *
 */
public class AuthInfoManager {

    private static final String TAG = "AuthInfoManager";

    /**
     * 鉴权的服务域名(必要参数)
     */
    private static String apiUrl = "https://ksvs.cn-beijing-6.api.ksyun.com";

    /**
     * 对AuthState的判定是否成功
     */
    public static int AUTH_SUCCESS = 1;
    public static int AUTH_FAILED = -1;

    private static AuthInfoManager instance;
    private static int retryCount = 0;
    private Context context = ContextUtil.getContext();
    private List<CheckAuthResultListener> listeners = new LinkedList<>();
    private String authorization;
    private String date;
    private KsyHttpConnection connection;
    private AuthState authState;
    private HttpResponseListener responseListener;
    private String licenseKey;

    public static AuthInfoManager getInstance() {
        if (instance == null) {
            synchronized (AuthInfoManager.class) {
                if (instance == null) {
                    instance = new AuthInfoManager();
                }
            }
        }
        return instance;
    }

    private AuthInfoManager() {
    }

    public void release() {
        removeAllAuthListeners();
        responseListener = null;
        context = null;
    }

    /**
     * 用于设置KSYSDK鉴权信息
     *
     * @param authorization 对KSYSDK鉴权所需的Authorization数据
     * @param date          对KSYSDK鉴权所需的x-amz-date数据
     */
    public void setAuthInfo(String authorization, String date) {
        this.authorization = authorization;
        this.date = date;
    }

    public void setAuthInfo(String licenseKey){
        this.licenseKey = licenseKey;
    }

    // check authorization
    public synchronized void addAuthResultListener(CheckAuthResultListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeAuthResultListener(CheckAuthResultListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public synchronized void removeAllAuthListeners() {
        listeners.clear();
    }

    private synchronized void notifyListeners() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAuthResult(getAuthState()? AUTH_SUCCESS : AUTH_FAILED);
            }
        }
    }

    public void checkAuth() {
        if (getAuthState()) {
            Log.d(TAG, "auth success");
            notifyListeners();
        } else if (!TextUtils.isEmpty(licenseKey)){
            // 验证证书
            LicenseChecker.LicenseInfo info = LicenseChecker.verify(licenseKey,
                    "" +
                            "" +
                            "" +
                            "");
            if (info!=null && info.product.equals("KSYMediaEditorKit")
                    && info.packageName.equals(context.getPackageName()))
            {
                authState = new AuthState(AUTH_SUCCESS);
            } else {
                authState = new AuthState(AUTH_FAILED);
            }
            notifyListeners();
        }else if (TextUtils.isEmpty(authorization)) {
            Log.d(TAG, "must call setAuthInfo");
            notifyListeners();
        } else if (connection != null) {
            Log.e(TAG, "now check auth info from server");
        } else {
            if (responseListener == null)
                responseListener = new CheckAuthResponse();
            // init connection
            StringBuilder builder = new StringBuilder()
                    .append(apiUrl)
                    .append("?Action=")
                    .append("KSDKAuth")
                    .append("&Version=")
                    .append("2017-04-01")
                    .append("&Pkg=")
                    .append(context.getPackageName());
            connection = new KsyHttpConnection();
            connection.addHostName("ksvs.cn-beijing-6.api.ksyun.com");
            connection.setListener(responseListener);
            connection.setTimeout(5000);
            connection.setConnectTimeout(5000);
            // set header
            connection.setRequestProperty("x-amz-date", date);
            connection.setRequestProperty("Authorization", authorization);
            connection.performHttpsRequest(builder.toString());
        }
    }

    public AuthState getAuthInfo() {
        return authState;
    }

    public boolean getAuthState() {
        return (authState != null && authState.state == AUTH_SUCCESS);
    }

    public interface CheckAuthResultListener {
        void onAuthResult(int authState);
    }

    public class AuthState {
        protected int state = AUTH_FAILED;

        public AuthState(int state) {
            this.state = state;
        }

        public AuthState(JSONObject jsonObject) {
            try {
                JSONObject dataObject = jsonObject.getJSONObject("Data");
                int retCode = dataObject.getInt("RetCode");
                if (retCode == 0)
                    state = AUTH_SUCCESS;
                else
                    state = AUTH_FAILED;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class CheckAuthResponse implements HttpResponseListener {

        @Override
        public void onHttpResponse(KsyHttpResponse response) {
            if (response.getResponseCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getData());
                    authState = new AuthState(jsonObject);
                    notifyListeners();
                } catch (JSONException e) {
                    notifyListeners();
                } finally {
                    connection = null;
                }
            } else {
                notifyListeners();
                connection = null;
            }
        }
    }
}
