/*
 * Mutable pair of public start and end indexes, with no checks between them.
 */
package com.valsaro.android.analyse;

public class IndexRange {
    public int startIndex;
    public int endIndex;
}
