/*
 * Gson model holding one icon URL, read by ThemeManager.getForumPostAddIconUrl.
 */
package com.obterel.yuerbao.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForumTheme {

    @Expose
    @SerializedName("forum_post_add_icon_url")
    public String forumPostAddIconUrl;
    
}
