package com.valsaro.im.xmppsdk.util;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives every chat message stanza and every receipt of a sent message.
 */
public interface MessageReceiver {

    void messageArrive(Message packet);
}
