package com.valsaro.android.utils;

public class NativeUtils {

    static {
        System.loadLibrary("common-jni");
    }

    private static native String ybKey(int index);

    private static native String bbKey(int index);

    public static String getKey(int index) {
        String key = null;
        // Picks the native key source by package name; any other name leaves key null.
        switch (AppConfig.getPackageName()) {
            case "minebex":
                key = bbKey(index);
                break;
            case "yuerbao":
                key = ybKey(index);
                break;
        }
        return key;
    }

}
