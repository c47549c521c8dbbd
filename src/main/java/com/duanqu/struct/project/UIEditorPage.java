/*
 * Editor pages. The JSON creator turns an unknown or null name into FILTER_EFFECT instead of
 * failing. get and index use declaration order, so reordering the constants changes their numbers.
 */
package com.duanqu.struct.project;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum UIEditorPage {

    /**
     * 滤镜.
     */
    FILTER_EFFECT,
    /**
     * 文字.
     */
    OVERLAY_TEXT,

    /**
     * 边框.
     */
    OVERLAY_DECORATE,

    /**
     * 音乐.
     */
    AUDIO_MIX,

    /**
     * 特效.
     */
    MV,

    /**
     * 萌贴
     */
    OVERLAY_PHIZ;

    @JsonCreator
    public static UIEditorPage create(String value) {

        try {
            return valueOf(value);
        } catch (Throwable e) {
            return FILTER_EFFECT;
        }
    }

    public static UIEditorPage get(int index) {

        // An index outside the constant count throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    public int index() {

        return ordinal();
    }

}
