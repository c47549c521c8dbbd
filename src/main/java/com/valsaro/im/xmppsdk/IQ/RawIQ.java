/*
 * Carries a received IQ whose child element Smack read through the nested Provider, which
 * IQReceiverManagner registers for each receiver's element name and namespace. The child's name,
 * namespace and XML text are kept, so that dispatch can find the receiver by name and namespace
 * and hand it the XML.
 */
package com.valsaro.im.xmppsdk.IQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * A received IQ whose child element is kept as XML, for the {@link BMIQReceiver} of that element.
 */
public class RawIQ extends IQ {

    private final String rawData;

    public RawIQ(String elementName, String namespace, String rawData) {
        super(elementName, namespace);
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // When this IQ is serialized, only an empty child with the same name and namespace is
        // written; the kept XML is not sent.
        xml.setEmptyElement();
        return xml;
    }

    public static class Provider extends IQProvider<RawIQ> {
        @Override
        public RawIQ parse(XmlPullParser parser, int initialDepth) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
            // Name and namespace are read before the element is copied, while the parser still
            // sits on the child's start tag.
            String name = parser.getName();
            String namespace = parser.getNamespace();
            // The whole child is copied as XML text, nested elements included.
            return new RawIQ(name, namespace, PacketParserUtils.parseElement(parser, true).toString());
        }
    }
}
