/*
 * Callback that EmojiPageLayout calls with the EmojiItem whose cell was tapped.
 */
package com.obterel.yuerbao.time.emojifaces;

public interface EmojiClickListener {
    public void onEmojiClick(EmojiItem item);
}
