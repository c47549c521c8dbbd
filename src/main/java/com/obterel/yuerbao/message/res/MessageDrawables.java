package com.obterel.yuerbao.message.res;

import com.obterel.yuerbao.message.R;

/** The message screens read their drawables through this holder; each id is the one in R. */
public final class MessageDrawables {
    private MessageDrawables() {
    }

    public static final int img_message = R.drawable.img_message;
}
