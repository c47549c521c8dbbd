/*
 * Checks once, at construction, whether the companion package is installed and whether an activity
 * answers its AUTHLOGIN intent; isAvailable reports the second result. The activity is kept
 * through a SoftReference, so getContext may return null after collection. A ServiceConnection
 * stores the remote interface on connect and clears it on disconnect. A shared static callback
 * posts each login payload to the default EventBus as a PayloadEvent. unbind unregisters that
 * callback and releases the connection.
 */
package com.obterel.yuerbao.main.login.uitl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.obterel.yuerbao.main.login.event.PayloadEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.minebex.AuthLoginCallBack;
import com.valsaro.minebex.RemoteService;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 和贝贝登录的帮助类
 */
public class AuthLoginHelper {

    private boolean minebexInstalled;
    private boolean authLoginAvailable; //是否可以通过和贝贝进行快速登录
    private SoftReference<Activity> activityRef;

    private RemoteService minebexService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("AuthLoginService", "onServiceConnected");
            // Wraps the raw binder as RemoteService, which unbind later uses to unregister the
            // callback.
            minebexService = RemoteService.RemoteServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that unbind skips unregistering against a dead service.
            minebexService = null;
            Log.d("AuthLoginService", "onServiceDisConnected");
        }
    };
    // 接收贝贝返回的登录结果并通过事件分发
    private static AuthLoginCallBack.AuthLoginCallBackStub resultListener = new AuthLoginCallBack.AuthLoginCallBackStub() {
        @Override
        public void onLoginResult(String jsonPayload) {
            LogUtils.logDebug("AuthLoginService", "showResult = " + jsonPayload);
            EventBus.getDefault().post(new PayloadEvent(jsonPayload));
        }
    };

    /**
     * 返回是否可以通过贝贝进行快速登录
     */
    public boolean isAvailable() {
        return this.authLoginAvailable;
    }


    public AuthLoginHelper(Activity activity) {
        activityRef = new SoftReference<>(activity);
        // These values are fixed here; later installs or removals are not seen by isAvailable.
        minebexInstalled = isMinebexInstalled();
        authLoginAvailable = isAuthLoginSupported(activity);
    }

    public void unbind() {
        try {
            if (minebexService != null && resultListener != null) {
                minebexService.unregisterCallback(resultListener);
            }
            if (getContext() != null) {
                getContext().unbindService(serviceConnection);
            }
        } catch (Exception t) {
            // Any failure, such as a remote call error or unbinding a connection that is not
            // registered, is printed and swallowed.
            t.printStackTrace();
        }
    }

    private Context getContext() {
        return activityRef != null ? activityRef.get() : null;
    }

    private boolean isMinebexInstalled() {
        boolean installed = true;
        try {
            // Only whether this lookup throws matters; the returned PackageInfo is discarded.
            AndroidUtils.getAppContext().getPackageManager().getPackageInfo("com.valsaro.minebex",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    private boolean isAuthLoginSupported(Context context) {
        Intent authLoginIntent = createAuthLoginIntent();
        ResolveInfo resolveInfo = context.getPackageManager().
                resolveActivity(authLoginIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null result means no activity matches the action, package and default category.
        return resolveInfo != null;
    }


    private Intent createAuthLoginIntent() {
        Intent intent = new Intent("com.valsaro.minebex.AUTHLOGIN");
        // Limiting the intent to one package stops other apps' activities from matching the
        // action.
        intent.setPackage("com.valsaro.minebex");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

}
