/*
 * Marker interface with no methods, returned in lists by PageComponentProvider.
 */
package com.valsaro.android.analyse;

public interface PageComponent {
}
