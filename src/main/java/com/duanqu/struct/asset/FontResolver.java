/*
 * Maps font ids to Typefaces and manages stored font records per id: checking existence, reading
 * the type and stored value, saving, and removing them.
 */
package com.duanqu.struct.asset;

import android.graphics.Typeface;

public interface FontResolver {
     int SYSTEM_FONT = 10001;
     int DEFAULT_FONT = 10002;
     int DEFAULT_FONT_2 = 10003;
     int DEFAULT_FONT_3 = 10004;


    Typeface getTypeface(long fontId);

    Typeface getTypefaceByFont(long fontId);

    boolean isFontExit(long fontId);

    int getFontType(long fontId);

    void saveFontString(Long fontId, Long fontValue, Integer fontType);

    long getFontIdValue(long fontId);

    void removeFontById(Long fontId);
}
