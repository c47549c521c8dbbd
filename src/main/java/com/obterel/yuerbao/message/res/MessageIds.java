package com.obterel.yuerbao.message.res;

import com.obterel.yuerbao.message.R;

/** The message screens read their view ids through this holder; each id is the one in R. */
public final class MessageIds {
    private MessageIds() {
    }

    public static final int empty_view = R.id.empty_view;
    public static final int iv_close = R.id.iv_close;
    public static final int pull_list = R.id.pull_list;
    public static final int tab_viewpager = R.id.tab_viewpager;
    public static final int tv_button = R.id.tv_button;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_message_chat_unread = R.id.tv_message_chat_unread;
    public static final int tv_open = R.id.tv_open;
    public static final int viewpager = R.id.viewpager;
}
