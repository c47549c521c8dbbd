/* Stand-in for the Qupai SDK's FileUtils (Qupai recorder SDK, not served): a file as text, and deleting one. */
package com.duanqu.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    public static String readFileToString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
