/*
 * Gives the main screens their view ids and layouts under names grouped like R's own nested
 * classes, each field copied from this module's generated R. Code reads ResourceIds.id.x where it
 * would read R.id.x. Adding a resource to a screen therefore means adding both the XML and a
 * matching field here.
 */
package com.obterel.yuerbao.main;

/**
 * Ids that the main screens read their resources through; each one is the id aapt gave the resource in R.
 */
public final class ResourceIds {
    /**
     * View ids found with findViewById in the publish screen, the status dialog and the fragment
     * host.
     */
    public static final class id {
        public static final int btn_sure = R.id.btn_sure;
        public static final int fragment_container = R.id.fragment_container;
        public static final int iv_close = R.id.iv_close;
        public static final int publish_forum = R.id.publish_forum;
        public static final int publish_forum_text = R.id.publish_forum_text;
        public static final int publish_forum_wrapper = R.id.publish_forum_wrapper;
        public static final int publish_post = R.id.publish_post;
        public static final int publish_recipe = R.id.publish_recipe;
        public static final int publish_recipe_text = R.id.publish_recipe_text;
        public static final int publish_recipe_wrapper = R.id.publish_recipe_wrapper;
        public static final int publish_rootview = R.id.publish_rootview;
        public static final int publish_wrapper = R.id.publish_wrapper;
        public static final int rb_status1 = R.id.rb_status1;
        public static final int rb_status2 = R.id.rb_status2;
        public static final int rb_status3 = R.id.rb_status3;
        public static final int rb_status4 = R.id.rb_status4;
        public static final int rg_status = R.id.rg_status;
        public static final int tv_fill_birthday = R.id.tv_fill_birthday;
    }

    /**
     * Layouts that the main screens inflate or pass to setContentView.
     */
    public static final class layout {
        public static final int activity_fragment_attach_no_top_bar = R.layout.activity_fragment_attach_no_top_bar;
        public static final int main_activity_publish = R.layout.main_activity_publish;
        public static final int status_choose_dialog = R.layout.status_choose_dialog;
    }
}
