package com.valsaro.im.xmppsdk.IQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IQ receivers, one per child element name and namespace.
 */
public class IQReceiverManagner {

    private static final Map<String, BMIQReceiver> receivers = new ConcurrentHashMap<>();

    private static String key(String elementName, String namespace) {
        return elementName + " " + namespace;
    }

    /** Also has Smack read that element as a {@link RawIQ}. */
    public static void addReceiver(BMIQReceiver receiver) {
        receivers.put(key(receiver.getElementName(), receiver.getNamespace()), receiver);
        ProviderManager.addIQProvider(receiver.getElementName(), receiver.getNamespace(), new RawIQ.Provider());
    }

    public static BMIQReceiver getReceiver(String elementName, String namespace) {
        return receivers.get(key(elementName, namespace));
    }

    /** Hands an IQ to the receiver of its child element, if there is one. */
    @SuppressWarnings("unchecked")
    public static void dispatch(RawIQ iq) {
        BMIQReceiver receiver = getReceiver(iq.getChildElementName(), iq.getChildElementNamespace());
        if (receiver != null) {
            receiver.onReceive(iq, iq.getRawData());
        }
    }
}
