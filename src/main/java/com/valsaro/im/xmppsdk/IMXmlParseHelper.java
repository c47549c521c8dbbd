/*
 * Converts between the app's ChatMessage and XMPP message XML. Outgoing, toBodyExtension wraps the
 * message's stored part XML in a bm element. Incoming, the provider keeps a received bm as raw
 * XML, and parseReceiveHistoryMsg reparses the whole stanza with DOM, copies the addressing and
 * rebuilds the stored part string from bm's child elements or from a lone body text. parseChildren
 * reads that stored string back into UnparseChildBody parts, and getMessageStr derives display
 * text from a message's parts.
 */
package com.valsaro.im.xmppsdk;

import android.text.TextUtils;
import android.util.Xml;

import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.childbody.ChildTXT;
import com.valsaro.im.xmppsdk.bean.childbody.UnparseChildBody;
import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.util.DateUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads and writes the app's message stanzas:
 * <pre>
 * &lt;message id="uniqueId" from="uid@domain/res" to="uid@domain" type="chat"&gt;
 *   &lt;body&gt;plain text of the message&lt;/body&gt;
 *   &lt;bm xmlns="urn:yuerbao:im" type="0" time="yyyyMMddHHmmssSSS"&gt;&lt;txt type="1"&gt;hi&lt;/txt&gt;&lt;/bm&gt;
 * &lt;/message&gt;
 * </pre>
 * bm type 0 is text (txt parts), 1 an image ({@code <img url=""/>}). A message without bm is read
 * as text from its body.
 */
public class IMXmlParseHelper {

    public static final String BODY_ELEMENT = "bm";
    public static final String BODY_NAMESPACE = "urn:yuerbao:im";

    /** The bm element of a message, kept as its XML. */
    public static class BodyExtension implements ExtensionElement {
        /**
         * The whole element, including its tag and namespace, which toXML returns unchanged.
         */
        private final String xml;

        public BodyExtension(String xml) {
            this.xml = xml;
        }

        @Override
        public String getElementName() {
            return BODY_ELEMENT;
        }

        @Override
        public String getNamespace() {
            return BODY_NAMESPACE;
        }

        @Override
        public CharSequence toXML() {
            return xml;
        }
    }

    public static class BodyExtensionProvider extends ExtensionElementProvider<BodyExtension> {
        @Override
        public BodyExtension parse(XmlPullParser parser, int initialDepth) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
            // Keeps the element as XML text, nested children included, instead of building
            // objects; parseReceiveHistoryMsg later reads it from the stanza's XML.
            return new BodyExtension(PacketParserUtils.parseElement(parser, true).toString());
        }
    }

    /** The bm element that carries a message's parts. */
    public static BodyExtension toBodyExtension(ChatMessage message) {
        // The time is escaped but the body is inserted as it is, because it already holds part XML
        // such as <txt type="1">hi</txt>. A null body gives an empty bm.
        return new BodyExtension("<" + BODY_ELEMENT + " xmlns=\"" + BODY_NAMESPACE + "\" type=\"" + message.getMsgType()
                + "\" time=\"" + escape(message.getMsgTime()) + "\">" + (message.getBody() == null ? "" : message.getBody())
                + "</" + BODY_ELEMENT + ">");
    }

    /**
     * A received stanza as a message: a receipt (its id is the id of the sent message) or a chat
     * message whose partner is the sender.
     */
    public static ChatMessage parseReceiveMessageToMsg(Message packet) throws IMException {
        // Receipts are checked first, so a stanza carrying a receipt becomes a receipt message
        // even if it also has a body.
        DeliveryReceipt receipt = DeliveryReceipt.from(packet);
        if (receipt != null) {
            return ChatMessage.createReceipt(receipt.getId());
        }
        // The stanza's to is the own user, so selfId is its local part and a message from anyone
        // else counts as received.
        return parseReceiveHistoryMsg(packet.toXML().toString(), localPart(packet.getTo()));
    }

    /** A stored message stanza (XML text); selfId decides whether it was sent or received. */
    public static ChatMessage parseReceiveHistoryMsg(String xml, String selfId) throws IMException {
        if (TextUtils.isEmpty(xml)) {
            throw new IMException("消息为空");
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            return parseReceiveHistoryMsg(document.getDocumentElement(), selfId);
        } catch (IMException e) {
            throw e;
        } catch (Exception e) {
            throw new IMException("消息解析失败", e);
        }
    }

    /** A message element; selfId decides whether it was sent or received. */
    public static ChatMessage parseReceiveHistoryMsg(Node node, String selfId) throws IMException {
        if (!(node instanceof Element) || !"message".equals(localName(node))) {
            throw new IMException("不是消息");
        }
        Element element = (Element) node;
        ChatMessage message = new ChatMessage();
        // Only user ids are kept: "42@localhost/phone" becomes "42". A missing attribute reads as
        // an empty string, not null.
        String from = localPart(element.getAttribute("from"));
        String to = localPart(element.getAttribute("to"));
        message.setmUniqueId(element.getAttribute("id"));
        message.setFrom(from);
        message.setTo(to);
        // In group chat, the local part of the sender JID is taken as the group id.
        if ("groupchat".equals(element.getAttribute("type"))) {
            message.setChatType(ChatMessage.ChatType.GroupChat);
            message.setGroupId(from);
        }
        // A message counts as sent only when selfId equals the sender; with an empty selfId every
        // message counts as received. The participant is always the other side: the recipient of a
        // sent message, the sender of a received one.
        boolean sent = !TextUtils.isEmpty(selfId) && TextUtils.equals(selfId, from);
        message.setmDirect(sent ? ChatMessage.Direct.SEND : ChatMessage.Direct.RECEIVE);
        message.setParticipant(sent ? to : from);
        message.setStatus(ChatMessage.Status.SUCCESS);

        Element bm = null;
        String bodyText = null;
        NodeList children = element.getChildNodes();
        // If several bm or body children occur, the last of each wins.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (BODY_ELEMENT.equals(localName(child))) {
                bm = (Element) child;
            } else if ("body".equals(localName(child))) {
                bodyText = child.getTextContent();
            }
        }
        String time = null;
        if (bm != null) {
            String type = bm.getAttribute("type");
            // A missing type means text (0). A non-numeric type throws NumberFormatException,
            // which only the String overload wraps into an IMException.
            message.setMsgType(TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type));
            time = bm.getAttribute("time");
            List<UnparseChildBody> parts = new ArrayList<>();
            NodeList bmChildren = bm.getChildNodes();
            for (int i = 0; i < bmChildren.getLength(); i++) {
                Node child = bmChildren.item(i);
                // Only element children become parts; text and whitespace directly inside bm are
                // dropped.
                if (child instanceof Element) {
                    Map<String, String> attributes = new LinkedHashMap<>();
                    NamedNodeMap map = child.getAttributes();
                    // Attributes are kept in the order the DOM lists them, and toXml writes them
                    // back in that order.
                    for (int j = 0; j < map.getLength(); j++) {
                        attributes.put(map.item(j).getNodeName(), map.item(j).getNodeValue());
                    }
                    UnparseChildBody part = new UnparseChildBody(localName(child), attributes, child.getTextContent());
                    // An img part's url is also copied to the message's url field; with several
                    // images the last url stays.
                    if ("img".equals(part.getName())) {
                        message.setUrl(part.getAttribute("url"));
                    }
                    parts.add(part);
                }
            }
            // Parts are written back as XML without namespace declarations, the stored form that
            // parseChildren reads.
            message.setBody(toXml(parts));
        } else if (bodyText != null) {
            message.setMsgType(0);
            message.setBody("<txt type=\"1\">" + escape(bodyText) + "</txt>");
        } else {
            // A message with neither bm nor body is rejected.
            throw new IMException("消息没有内容");
        }
        // A message without a time is stamped with the device clock plus the server offset from
        // login.
        if (TextUtils.isEmpty(time)) {
            time = DateUtils.formatChatTime(System.currentTimeMillis() + BXmppManager.getServerTimeOffsetMillis());
        }
        message.setMsgTime(time);
        return message;
    }

    /** The text shown for a message in lists and notifications. */
    public static String getMessageStr(ChatMessage message) {
        // Image messages (type 1) and other non-text types return fixed labels. Only text (type 0)
        // joins the text of its parts, skipping any part that ChildTXT cannot read.
        if (message.getMsgType() == 1) {
            return "[图片]";
        }
        if (message.getMsgType() != 0) {
            return "[暂不支持的消息]";
        }
        StringBuilder sb = new StringBuilder();
        for (UnparseChildBody body : message.getBodyList()) {
            ChildTXT txt = ChildTXT.parse(body);
            if (txt != null && txt.getmTxt() != null) {
                sb.append(txt.getmTxt());
            }
        }
        return sb.toString();
    }

    /** The parts of a stored body. */
    public static List<UnparseChildBody> parseChildren(String bodyXml) {
        // Never returns null. Empty input gives an empty list, and a parse error gives the parts
        // read before it.
        List<UnparseChildBody> list = new ArrayList<>();
        if (TextUtils.isEmpty(bodyXml)) {
            return list;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Wraps the stored parts in a single root element, because a body like
            // <txt>a</txt><img/> has several top-level elements.
            parser.setInput(new StringReader("<b>" + bodyXml + "</b>"));
            int depth = 0;
            String name = null;
            Map<String, String> attributes = null;
            StringBuilder text = null;
            // depth counts open tags: 1 is the wrapper and 2 is a part. Text at depth 2 or deeper,
            // including text of nested elements, joins the part's text, but the nested tags
            // themselves are not kept. For example, <txt type="1">hi</txt> gives one part named
            // txt with type=1 and text "hi".
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    if (depth == 2) {
                        name = parser.getName();
                        attributes = new LinkedHashMap<>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        text = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT && depth >= 2) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (depth == 2) {
                        list.add(new UnparseChildBody(name, attributes, text.toString()));
                    }
                    depth--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes each part as <name attrs>text</name>, escaping attribute values and text, and leaves
     * out xmlns and xmlns-prefixed attributes.
     */
    private static String toXml(List<UnparseChildBody> parts) {
        StringBuilder sb = new StringBuilder();
        for (UnparseChildBody part : parts) {
            sb.append('<').append(part.getName());
            for (Map.Entry<String, String> attribute : part.getAttributes().entrySet()) {
                if (!attribute.getKey().startsWith("xmlns")) {
                    sb.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
                }
            }
            // Text is escaped, so a part that had nested elements is stored flattened to its text.
            sb.append('>').append(escape(part.getText())).append("</").append(part.getName()).append('>');
        }
        return sb.toString();
    }

    private static String localName(Node node) {
        // Without namespace awareness, DOM nodes have no local name, so the node name is used and
        // any prefix is dropped: "x:bm" gives "bm".
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /** The user id of a JID: "123@domain/res" gives "123". */
    public static String localPart(String jid) {
        if (jid == null) {
            return null;
        }
        // Cuts at @ first, then at a slash: "42@localhost/phone" and "42/phone" both give "42",
        // and "localhost" stays as it is.
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first, so the & of entities added afterwards is not escaped again.
        // Apostrophes are left as they are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Unescapes the markup characters of an XML text that was sent escaped. */
    public static String xmlDecode(String text) {
        if (text == null) {
            return null;
        }
        // Leaves &amp; as it is, so it undoes escape for every character except &.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
    }

    /** Escapes every & that does not start an entity. */
    public static String amp(String text) {
        if (text == null) {
            return null;
        }
        // The lookahead skips any & that already starts a named or numeric entity: "a & b &lt;
        // &#38;" becomes "a &amp; b &lt; &#38;".
        return text.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
    }
}
