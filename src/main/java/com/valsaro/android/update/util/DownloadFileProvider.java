package com.valsaro.android.update.util;

import android.support.v4.content.FileProvider;

/**
 * Hands downloaded APKs to the installer as content URIs (paths in res/xml/update_download_paths.xml).
 */
public class DownloadFileProvider extends FileProvider {
}
