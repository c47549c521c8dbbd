/*
 * Global mutable flags that switch search and caching on or off; both start out enabled.
 */
package com.obterel.yuerbao.tool.utils;

/**
 * app功能开关
 */
public class FeatureSwitches {
    public static boolean searchEnabled = true;
    public static boolean cacheEnabled = true;
}
