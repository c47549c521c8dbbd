/*
 * Builds the emoji strings for the picker and sends a delete key to an EditText.
 */
package com.obterel.yuerbao.time.emojifaces;

import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtils {

    /**
     * Walks code points 0x1F600 to 0x1F64F and skips 0x1F641 through 0x1F644, giving 76 strings in
     * code point order, each a two-char surrogate pair.
     */
    public static List<String> getAllEmojis() {
        List<String> emojiList = new ArrayList<>();
        for (int i = 0x1F600; i <= 0x1F64F; i++) {
            if (i < 0x1F641 || i > 0x1F644) {
                String emoji = codePointToString(i);
                emojiList.add(emoji);
            }
        }

        return emojiList;
    }


    //code转换为String
    public static String codePointToString(int c) {
        return new String(Character.toChars(c));
    }


    /**
     * Does nothing when the selection starts at 0; otherwise it feeds a DEL key-down straight to
     * the view's onKeyDown.
     */
    public static void sendBackspace(EditText editText) {
        if (editText.getSelectionStart() > 0) {
            editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }
}
