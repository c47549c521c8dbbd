/*
 * Callbacks for the emoji panel: an emoji was picked, or delete was tapped.
 */
package com.valsaro.minebex.forum.emojifaces;

import com.valsaro.minebex.forum.emojifaces.model.Emoji;

public interface EmojiActionListener {
    void onEmojiSelected(Emoji emoji);
    void onDeleteClick();
}
