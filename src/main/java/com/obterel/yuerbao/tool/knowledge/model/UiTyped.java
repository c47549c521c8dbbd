/*
 * Contract for list entries that report an integer view type. Interface fields are implicitly
 * public static final. Each implementing class shown returns exactly one of these codes, and all
 * nine codes are distinct, so a consumer can branch on them without ambiguity.
 */
package com.obterel.yuerbao.tool.knowledge.model;

public interface UiTyped {

    int getUIType();
    
    static final int TYPE_TITLE_ITEM = 1;
    static final int TYPE_DIVIDER_ITEM = 3;
    static final int TYPE_FEED_AUDIO = 5;
    static final int TYPE_COUNT_ITEM = 4;
    static final int TYPE_KNOWLEDGE_COMMENT = 2;
    static final int TYPE_DEVIDER_STAT = 8;
    static final int TYPE_WIKI_GROUP_ITEM = 6;
    static final int TYPE_POST_LIST_ITEM = 7;
    static final int TYPE_WIKI_ITEM = 11;

}
