package com.valsaro.im.xmppsdk.bean;

/**
 * A headline message from the server: its business (the subject, e.g. "notice" or "redirect")
 * and its text.
 */
public class Headline {

    private String mBusiness;
    private String text;

    public Headline(String business, String text) {
        this.mBusiness = business;
        this.text = text;
    }

    public String getmBusiness() {
        return mBusiness;
    }

    public String getText() {
        return text;
    }
}
