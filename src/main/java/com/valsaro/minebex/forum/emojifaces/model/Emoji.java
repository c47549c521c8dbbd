/*
 * Carries one emoji for the picker: either a text glyph in content, or an image given by a bundled
 * resource id or a URL, plus an optional caption. It is Parcelable so it can be passed between
 * Android components. fromExpression and fromExpressions turn server ExpressionModel records into
 * picker items.
 */
package com.valsaro.minebex.forum.emojifaces.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Emoji implements Parcelable {

    private boolean nativeEmoji;

    private String imageUrl;
    private String describe;
    private String content;
    /**
     * -1 means there is no bundled drawable, and EmojiAdapter then falls back to imageUrl. There
     * is no setter, so only the parcel constructor changes this value.
     */
    private int resId = -1;

    public Emoji() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering only one side would
     * shift every later value.
     */
    protected Emoji(Parcel in) {
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        nativeEmoji = in.readByte() != 0;
        imageUrl = in.readString();
        describe = in.readString();
        content = in.readString();

        resId = in.readInt();
    }

    public int getResId() {
        return resId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public boolean isNativeEmoji() {
        return nativeEmoji;
    }

    public void setNativeEmoji(boolean nativeEmoji) {
        this.nativeEmoji = nativeEmoji;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (nativeEmoji ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeString(describe);
        dest.writeString(content);

        dest.writeInt(resId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Emoji> CREATOR = new Creator<Emoji>() {

        @Override
        public Emoji createFromParcel(Parcel in) {
            return new Emoji(in);
        }

        @Override
        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };

    /**
     * Maps name to caption, code to content and img to URL. nativeEmoji stays false and resId
     * stays -1, so these items always load by URL.
     */
    public static Emoji fromExpression(ExpressionModel expressionModel){
        Emoji emoji = new Emoji();
        emoji.setDescribe(expressionModel.mName);
        emoji.setContent(expressionModel.mCode);
        emoji.setImageUrl(expressionModel.mImg);

        return emoji;
    }

    public static List<Emoji> fromExpressions(List<ExpressionModel> expressionsList){

        // A null input returns null rather than an empty list, so callers must check for it. An
        // empty input gives an empty list.
        if (expressionsList == null){
            return null;
        }else {
            List<Emoji> emojis = new ArrayList<>();
            for(ExpressionModel expression : expressionsList){
                emojis.add(fromExpression(expression));
            }

            return emojis;
        }
    }
}
