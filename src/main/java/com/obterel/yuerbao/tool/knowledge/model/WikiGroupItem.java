/*
 * Grouped list entry with a header title, two target URLs and a wikis array whose elements hold
 * only a subject. It reports the wiki-group UI type.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WikiGroupItem implements UiTyped {
    @SerializedName("title_target_url")
    public String titleTargetUrl;
    @SerializedName("content_target_url")
    public String contentTargetUrl;
    @SerializedName("top_title")
    public String topTitle;
    @SerializedName("wikis")
    public ArrayList<WikiTitle> wikis;
    
    /**
     * One element of the wikis array; its subject stays null when the key is missing.
     */
    public class WikiTitle {
        @SerializedName("subject")
        public String subject;
    }
    
    @Override
    public int getUIType() {
        return UiTyped.TYPE_WIKI_GROUP_ITEM;
    }
}
