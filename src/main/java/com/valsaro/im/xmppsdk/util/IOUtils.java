/*
 * Closes a resource, doing nothing for null and swallowing any IOException from close.
 */
package com.valsaro.im.xmppsdk.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
