/*
 * Holds one emoji string for the picker grid, which EmojiPageLayout fills and shows.
 */
package com.obterel.yuerbao.time.emojifaces;

public class EmojiItem {

    private String text;
    private int index = -1;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
