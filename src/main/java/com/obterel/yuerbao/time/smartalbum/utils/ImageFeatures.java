/*
 * Mutable holder pairing a string-tag list with a float array.
 */
package com.obterel.yuerbao.time.smartalbum.utils;

import java.util.List;

public class ImageFeatures {
    public List<String> tags;
    public float[] vector;
}
