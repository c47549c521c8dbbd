/*
 * Contract for one IM connection: logging in and out, checking authentication, sending chat
 * messages and IQ packets, registering receive listeners, and disconnecting.
 */
package com.valsaro.im.xmppsdk.smack;

import com.valsaro.im.xmppsdk.bean.ChatMessage;

import org.jivesoftware.smack.packet.IQ;

/**
 * What an IM connection offers to the app.
 */
public interface Smack {

    boolean login(String username, String password, String token, String resource, String serverName);

    boolean logout();

    boolean isAuthenticated();

    void sendMessage(ChatMessage message);

    void sendIQParket(IQ iq);

    void setReceiveMessageListener();

    void setReceiveIQMessageLisener();

    void disconnect();
}
