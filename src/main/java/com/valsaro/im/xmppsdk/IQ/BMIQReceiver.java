package com.valsaro.im.xmppsdk.IQ;

import org.jivesoftware.smack.packet.IQ;

/**
 * Handles the IQ stanzas whose child element has the given name and namespace.
 */
public abstract class BMIQReceiver<T extends IQ> {

    private final String elementName;
    private final String namespace;

    public BMIQReceiver(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * @param iq      the stanza
     * @param rawData the XML of its child element
     */
    public abstract void onReceive(T iq, String rawData);
}
