/*
 * Carries one string tagged LOCAL (a path, via ofLocal) or REMOTE (a URL, via ofRemote). The
 * public constructor accepts any int as the tag.
 */
package com.valsaro.minebex.forum.post.event;

public class SourceEvent {
    public static final int LOCAL = 1;
    public static final int REMOTE = 2;

    private int sourceType;
    private String content;

    public SourceEvent(String content, int sourceType) {
        this.content = content;
        this.sourceType = sourceType;
    }

    public static SourceEvent ofLocal(String path) {
        return new SourceEvent(path, LOCAL);
    }

    public static SourceEvent ofRemote(String url) {
        return new SourceEvent(url, REMOTE);
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getContent() {
        return content;
    }
}
