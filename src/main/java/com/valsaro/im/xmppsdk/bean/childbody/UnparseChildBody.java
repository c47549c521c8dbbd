/*
 * Holds one parsed child element of a message body, for part types such as ChildTXT to read. The
 * attributes are copied into this object's own map, which keeps their order; a null map yields
 * none.
 */
package com.valsaro.im.xmppsdk.bean.childbody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One child element of a message body, as read: its name, attributes and text.
 */
public class UnparseChildBody {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final String text;

    public UnparseChildBody(String name, Map<String, String> attributes, String text) {
        this.name = name;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Returns the internal map itself, so changes made through it change this body.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getText() {
        return text;
    }
}
