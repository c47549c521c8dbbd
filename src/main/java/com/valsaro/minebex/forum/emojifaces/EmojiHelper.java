/*
 * Static emoji helpers shared by the panel and by text display: a content to image URL map filled
 * by registerEmojis, the built-in code-point list, backspace handling for bracketed tokens, and
 * setEmojiText, which shows text at once and later swaps each bracketed token for an image span as
 * its picture loads. The URL map and the shownTexts weak map are process-wide state, so a
 * registration from any panel affects every later setEmojiText call.
 */
package com.valsaro.minebex.forum.emojifaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {
    public static ArrayMap<String, String> cache = new ArrayMap<>();
    /** The text each view was last given by setEmojiText. */
    private static final Map<TextView, String> shownTexts = new WeakHashMap<>();

    /**
     * A repeated key replaces its earlier URL.
     */
    public static void putMapping(String key, String value) {
        cache.put(key, value);
    }

    public static String lookupMapping(String key) {
        return cache.get(key);
    }

    public static void registerEmojis(List<Emoji> emojis) {
        if (ForumViewHelper.isListNotEmpty(emojis)) {
            for (Emoji emoji : emojis) {
                putMapping(emoji.getContent(), emoji.getImageUrl());
            }
        }
    }

    /**
     * Covers U+1F600 to U+1F64F except U+1F641 to U+1F644 inclusive: 80 code points minus 4 gives
     * 76 strings.
     */
    public static List<String> getEmojiStrings() {
        List<String> codePoints = new ArrayList<>();
        for (int i = 0x1f600; i <= 0x1F64F; i++) {
            if (i < 0x1F641 || i > 0x1F644) {
                codePoints.add(codePointToString(i));
            }
        }
        return codePoints;
    }

    /**
     * These code points are above U+FFFF, so toChars returns a surrogate pair and each string has
     * length 2.
     */
    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * When the char before the cursor is ']' and a '[' occurs earlier, deletes from that '['
     * through the cursor at once, e.g. "hi[a_b]" with the cursor at the end becomes "hi";
     * otherwise sends a DEL key for an ordinary backspace. A cursor at 0 does nothing.
     */
    public static void deleteLastEmoji(EditText editText) {
        int currentPosition = editText.getSelectionStart();
        String input = editText.getText().toString();
        if (currentPosition > 0) {
            String deleteWord = input.substring(currentPosition - 1, currentPosition);
            String emojiBeforeText = input.substring(0, currentPosition - 1);
            if ("]".equals(deleteWord)) {
                int index = emojiBeforeText.lastIndexOf("[");
                if (index != -1) {
                    editText.getText().delete(index, currentPosition);
                    return;
                }
            }
            editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }


    }


    /**
     * @param text         the text used to extract emotions
     * @param replacements the replacement of unknown emotions specified by remoteUrl
     */
    public static void setEmojiText(final Context context, final String text, final TextView textView, final Map<String, String> replacements) {
        // Plain text is shown at once and recorded, so loads that finish after a later call can
        // see the view has moved on.
        textView.setText(text);
        shownTexts.put(textView, text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final SpannableStringBuilder spannableText = SpannableStringBuilder.valueOf(text);

        // Matches a bracketed token with no inner brackets and at least one char on each side of
        // an underscore, such as [a_b].
        Pattern pattern = Pattern.compile("\\[[^\\[\\]]+?_[^\\[\\]]+?\\]");
        Matcher matcher = pattern.matcher(text);
        // Matcher positions refer to the original text while the builder grows by one per inserted
        // newline; this counter converts original positions to builder positions.
        int cumulativeOffsetSinceLastEmoji = 0;
        //处理文本匹配
        while (matcher.find()) {
            String key = matcher.group(0);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            int start = matcher.start();
            int end = matcher.end();
            int shiftedStart = start + cumulativeOffsetSinceLastEmoji;
            int shiftedEnd = end + cumulativeOffsetSinceLastEmoji;

            // Puts each token on its own line. E.g. "ab[x_y]cd": start 2, char before is 'b', so
            // "\n" goes in and the token moves to 3..8; end 7 is not the length 9, so "\n" follows
            // too, giving "ab\n[x_y]\ncd" with the span at 3..8.
            if (start != 0 && spannableText.charAt(shiftedStart - 1) != '\n') {
                //goes to different line
                spannableText.replace(shiftedStart, shiftedEnd, '\n' + key);
                shiftedStart += 1;
                shiftedEnd += 1;
                cumulativeOffsetSinceLastEmoji += 1;
            }

            // Checks the end of the original text, not whether a newline already follows; the
            // token's builder positions stay put because the newline lands after it.
            if (end != text.length()) {
                spannableText.replace(shiftedStart, shiftedEnd, key + '\n');
                cumulativeOffsetSinceLastEmoji += 1;
            }

            // Registered mappings win; replacements are consulted only when no registered URL
            // exists.
            String preUrl = lookupMapping(key);
            if (TextUtils.isEmpty(preUrl) && replacements != null && !replacements.isEmpty()) {
                preUrl = replacements.get(key);
            }
            if (!TextUtils.isEmpty(preUrl)) {

                // Positions are copied per token because the shifted values keep changing before
                // the async load returns.
                final int finalStart = shiftedStart;
                final int finalEnd = shiftedEnd;
                ImageLoader.with(context)
                        .load(preUrl)
                        .listener(new ImageLoadListener() {
                            @Override
                            public void onLoadStarted() {

                            }

                            @Override
                            public void onLoadFailed() {

                            }

                            @Override
                            public void onLoadSuccessed(Bitmap bitmap, Object model) {
                                // A null bitmap or a failed load leaves the token as plain text.
                                if (bitmap != null) {
                                    // The view may have been given another text since this load began.
                                    if (shownTexts.get(textView) != text) {
                                        return;
                                    }
                                    ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                    // Spans accumulate on the one shared builder, so each finished
                                    // load re-sets the text with every span applied so far.
                                    spannableText.setSpan(imageSpan, finalStart, finalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    textView.setText(spannableText);
                                }
                            }
                        }).fetch();
            }
        }

    }

}
