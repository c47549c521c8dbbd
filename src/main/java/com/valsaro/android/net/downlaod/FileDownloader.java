package com.valsaro.android.net.downlaod;

/**
 * Downloads a url to a file; the same work as Downloader under the name image code uses.
 */
public class FileDownloader extends Downloader {
}
