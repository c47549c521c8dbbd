/*
 * Maps flex-box entries of a JSON style object to the integer codes and float factors a layout
 * uses. Each method reads its own keys independently and falls back to a fixed default when the
 * key is absent or holds an unknown keyword. The flex-flow shorthand is read only when the
 * longhand is missing, and flex only when flex-grow or flex-shrink is missing.
 */
package com.valsaro.android.autumn.utils;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * 把 CSS 的 flex 相关属性解析成布局使用的数值。
 */
public class FlexValues {
    // row = 0, row-reverse = 1, column = 2, column-reverse = 3
    public static int flexDirection(JsonObject styles) {
        String value = "";
        if (styles.has("flex-direction")) {
            value = styles.get("flex-direction").getAsString();
        } else if (styles.has("flex-flow")) {
            // flex-flow counts only when it splits into exactly two words on single spaces: column
            // wrap gives column (2), while column alone or a value with a doubled space falls back
            // to row (0).
            String flexFlow = styles.get("flex-flow").getAsString();
            String[] values = flexFlow.split(" ");
            if (values == null || values.length != 2) {
                value = "";
            } else {
                value = values[0];
            }
        }
        switch (value) {
            case "":
            case "row":
                return 0;
            case "row-reverse":
                return 1;
            case "column":
                return 2;
            case "column-reverse":
                return 3;
            default:
                return 0;
        }
    }

    // nowrap = 0, wrap = 1, wrap-reverse = 2
    public static int flexWrap(JsonObject styles) {
        String value = "";
        if (styles.has("flex-wrap")) {
            value = styles.get("flex-wrap").getAsString();
        } else if (styles.has("flex-flow")) {
            // The second word of the same two-word form is the wrap part, so row wrap-reverse
            // yields 2.
            String flexFlow = styles.get("flex-flow").getAsString();
            String[] values = flexFlow.split(" ");
            if (values == null || values.length != 2) {
                value = "";
            } else {
                value = values[1];
            }
        }
        switch (value) {
            case "":
            case "nowrap":
                return 0;
            case "wrap":
                return 1;
            case "wrap-reverse":
                return 2;
            default:
                return 0;
        }
    }

    public static int justifyContent(JsonObject styles) {
        String value = "";
        if (styles.has("justify-content")) {
            value = styles.get("justify-content").getAsString();
        }
        switch (value) {
            case "":
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "space-between":
                return 3;
            case "space-around":
                return 4;
            default:
                return 0;
        }
    }

    public static int alignItems(JsonObject styles) {
        String value = "";
        if (styles.has("align-items")) {
            value = styles.get("align-items").getAsString();
        }
        switch (value) {
            // A missing align-items is treated as stretch (4), the same code as an explicit
            // stretch or an unknown keyword.
            case "":
                return 4;
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "baseline":
                return 3;
            case "stretch":
                return 4;
            default:
                return 4;
        }
    }

    public static int alignContent(JsonObject styles) {
        String value = "";
        if (styles.has("align-content")) {
            value = styles.get("align-content").getAsString();
        }
        switch (value) {
            // align-content also defaults to stretch, coded here as 5 because space-between and
            // space-around take 3 and 4.
            case "":
                return 5;
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "space-between":
                return 3;
            case "space-around":
                return 4;
            case "stretch":
                return 5;
            default:
                return 5;
        }
    }

    public static int order(JsonObject styles) {
        // An absent order yields 1, not 0; a value that is not a number makes getAsInt throw.
        return styles.has("order") ? styles.get("order").getAsInt() : 1;
    }

    public static float flexGrow(JsonObject styles) {
        float grow = 0f;
        if (styles.has("flex-grow")) {
            grow = styles.get("flex-grow").getAsFloat();
        } else if (styles.has("flex")) {
            // Only the keywords auto (grow 1) and none (grow 0) are understood in the shorthand; a
            // numeric shorthand such as 2 leaves grow at 0.
            String value = styles.get("flex").getAsString();
            if (!TextUtils.isEmpty(value)) {
                if ("auto".equals(value)) {
                    grow = 1;
                } else if ("none".equals(value)) {
                    grow = 0;
                }
            }
        }
        return grow;
    }

    public static float flexShrink(JsonObject styles) {
        float shrink = 1f;
        if (styles.has("flex-shrink")) {
            shrink = styles.get("flex-shrink").getAsFloat();
        } else if (styles.has("flex")) {
            String value = styles.get("flex").getAsString();
            // The shorthand changes shrink only for none (0); auto and every other value keep the
            // default 1.
            if (!TextUtils.isEmpty(value) && !"auto".equals(value)) {
                if ("none".equals(value)) {
                    shrink = 0;
                }
            }
        }
        return shrink;
    }

    // -1 表示未设置
    public static float flexBasis(JsonObject styles) {
        // Only a plain number is accepted; a value with a unit such as 10px makes getAsFloat
        // throw.
        return styles.has("flex-basis") ? styles.get("flex-basis").getAsFloat() : -1f;
    }

    // auto = -1，其余取值同 alignItems
    public static int alignSelf(JsonObject styles) {
        String value = "";
        if (styles.has("align-self")) {
            value = styles.get("align-self").getAsString();
        }
        switch (value) {
            // Missing and unrecognized values both map to -1, so -1 cannot tell an explicit auto
            // from no setting.
            case "auto":
                return -1;
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "baseline":
                return 3;
            case "stretch":
                return 4;
            default:
                return -1;
        }
    }
}
