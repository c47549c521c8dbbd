package com.valsaro.im.xmppsdk.broadcast;

/**
 * Connection state of the IM client, told to the service and to the screens it registers.
 */
public interface IMEventListener {

    void onLogining();

    void onAuthenticated();

    void onConnect();

    void onDisconnect();

    void onExceptionDisconnect();

    void onReconnecting();

    /** The server refused the IM token: a new one must be requested. */
    void tokenIsDisable();
}
