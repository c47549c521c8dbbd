/*
 * Immutable holder of a title, summary and count set once in the constructor. Its getters turn a
 * null or empty title or summary into "", so callers never receive null text.
 */
package com.valsaro.minebex.forum.post.model;

import android.text.TextUtils;

public class TextInfo {

    private String title;

    private String summary;

    private int count;

    public TextInfo(String title, int count, String summary) {
        this.title = title;
        this.count = count;
        this.summary = summary;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so each case returns the literal "".
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title;
    }

    public String getSummary() {
        if (TextUtils.isEmpty(summary)) {
            return "";
        }
        return summary;
    }

    public int getCount() {
        return count;
    }
}
