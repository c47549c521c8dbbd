package com.valsaro.android.utils;

public class NativeUtils {

    // The key library is not shipped with this build; without it there is no key (null).
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("common-jni");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
    }

    private static native String ybKey(int index);

    private static native String bbKey(int index);

    public static String getKey(int index) {
        String key = null;
        if (!loaded) {
            return key;
        }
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
