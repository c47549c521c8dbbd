/*
 * Shares a single Gson instance and turns a string into an in-memory byte stream in a named
 * charset.
 */
package com.valsaro.im.xmppsdk.util;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class IMUtils {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static InputStream StringToInputStream(String text, String charset) {
        // An unknown charset name throws.
        return new ByteArrayInputStream(text.getBytes(Charset.forName(charset)));
    }
}
