package com.valsaro.android.share.platform;

/**
 * Another name of PlatformFactory.
 */
public class SharePlatformFactory extends PlatformFactory {
}
