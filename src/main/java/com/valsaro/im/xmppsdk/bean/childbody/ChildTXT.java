package com.valsaro.im.xmppsdk.bean.childbody;

/**
 * A text part of a message body: {@code <txt type="1">text</txt>}, or a link shown as its text,
 * {@code <txt type="2" value="url-encoded url">text</txt>}.
 */
public class ChildTXT {

    public static final String ELEMENT = "txt";

    private String mTxt;
    private int mType;
    private String mValue;

    public ChildTXT(String txt, int type, String value) {
        this.mTxt = txt;
        this.mType = type;
        this.mValue = value;
    }

    /** Returns null when the child is not a text part. */
    public static ChildTXT parse(UnparseChildBody body) {
        if (body == null || !ELEMENT.equals(body.getName())) {
            return null;
        }
        String type = body.getAttribute("type");
        int t = 1;
        if (type != null && type.length() > 0) {
            t = Integer.parseInt(type);
        }
        return new ChildTXT(body.getText(), t, body.getAttribute("value"));
    }

    public String getmTxt() {
        return mTxt;
    }

    public int getmType() {
        return mType;
    }

    public String getmValue() {
        return mValue;
    }
}
