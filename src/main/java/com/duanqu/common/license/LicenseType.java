/*
 * States derived from server response codes; normal is the default when no type is stored.
 */
package com.duanqu.common.license;

public enum LicenseType {
    normal,
    overdue,
    invalid,
    PopNews,
    ServerError,
    CloseNetWork
}
