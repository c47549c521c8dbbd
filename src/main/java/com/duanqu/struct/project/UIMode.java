/*
 * UI modes. The JSON creator turns any unknown or null name into RECORDER instead of failing.
 */
package com.duanqu.struct.project;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum UIMode {

    RECORDER,

    EDITOR,

    Live,

    Photo;

    @JsonCreator
    public static UIMode create(String mode) {

        try {

            return valueOf(mode);

        } catch (Throwable e) {

            return RECORDER;
        }
    }
}
