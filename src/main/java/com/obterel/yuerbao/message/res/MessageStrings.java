package com.obterel.yuerbao.message.res;

import com.obterel.yuerbao.message.R;

/** The message screens read their strings through this holder; each id is the one in R. */
public final class MessageStrings {
    private MessageStrings() {
    }

    public static final int load_no_messages = R.string.load_no_messages;
    public static final int max_message_count_str = R.string.max_message_count_str;
    public static final int no_data = R.string.no_data;
}
