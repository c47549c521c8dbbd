/*
 * Builds an XMPP set-type IQ that asks the server to delete entries from the recent-contact
 * conversation list. The constructor picks a random numeric id, uses it as the stanza id and
 * exposes it through getRequestId. The child element is serialized as an operate element with
 * value "del" whose text is the comma-joined uid list, or with no operate child when no uid was
 * added.
 */
package com.obterel.yuerbao.im.IQParkets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.packet.IQ;

/**
 * 删除联系人会话列表的消息类型
 */

public class RecentContactDeleteIQ extends IQ {

    /**
     * 消息请求id
     */
    private String requestId;

    /**
     * 删除operate标签
     */
    private final String operateElement = "operate";
    private final String valueAttribute = "value";
    private final String deleteValue = "del";

    private List<String> uids = new ArrayList<String>();

    public RecentContactDeleteIQ() {
        super("query", "recentContact");
        // The id falls in 0..99998, and RecentContactReceiver matches replies by stanza id, so
        // this same string identifies the reply.
        requestId = String.valueOf(new Random().nextInt(99999));
        setStanzaId(requestId);
        setType(Type.set);
    }

    public RecentContactDeleteIQ(String uid) {
        this();
        uids.add(uid);
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag before any child content is written.
        xml.rightAngleBracket();
        String deletedList = joinUids();
        // Null here means the uid list is empty, so no operate child is written.
        if (deletedList == null) {
            xml.setEmptyElement();
        } else {
            // For uids a and b this writes an operate element with value="del" and text "a,b".
            xml.halfOpenElement(operateElement);
            xml.optAttribute(valueAttribute, deleteValue);
            xml.rightAngleBracket();
            xml.append(deletedList);
            xml.closeElement(operateElement);
        }
        return xml;
    }

    private String joinUids() {
        if (uids.isEmpty())
            return null;
        StringBuffer uidsStr = new StringBuffer();
        Iterator<String> iterator = uids.iterator();
        while (iterator.hasNext()) {
            // Each uid gets a leading comma, so a and b build ",a,b"; deleteCharAt(0) then gives
            // "a,b". The empty-list return above guarantees there is a first character to drop.
            uidsStr.append(",").append(iterator.next());
        }
        return uidsStr.deleteCharAt(0).toString();
    }
}
