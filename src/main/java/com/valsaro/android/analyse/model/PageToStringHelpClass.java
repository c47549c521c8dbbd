/*
 * Holds an ids string and track data; @Keep keeps it from shrinking.
 */
package com.valsaro.android.analyse.model;

import android.support.annotation.Keep;

@Keep
public class PageToStringHelpClass {
    public String ids;
    public Object track_data;
}
