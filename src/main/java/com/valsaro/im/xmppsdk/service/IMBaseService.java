package com.valsaro.im.xmppsdk.service;

import android.app.Service;

import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;

/**
 * Base of the app's IM service: it is told the connection state of the XMPP client.
 */
public abstract class IMBaseService extends Service implements IMEventListener {

    @Override
    public void onCreate() {
        super.onCreate();
        BXmppManager.getInstance(this).setEventListener(this);
    }

    @Override
    public void onDestroy() {
        BXmppManager.getInstance(this).setEventListener(null);
        super.onDestroy();
    }
}
