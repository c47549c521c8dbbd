package com.obterel.yuerbao.message.res;

import com.obterel.yuerbao.message.R;

/** The message screens read their layouts through this holder; each id is the one in R. */
public final class MessageLayouts {
    private MessageLayouts() {
    }

    public static final int message_fragment_message_center = R.layout.message_fragment_message_center;
    public static final int message_fragment_message_state = R.layout.message_fragment_message_state;
    public static final int message_invite_guide_header = R.layout.message_invite_guide_header;
    public static final int message_push_hint_header = R.layout.message_push_hint_header;
}
