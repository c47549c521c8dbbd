/*
 * Gives a bundle's media URI, a file path's media URI, and its scene URL.
 */
package com.duanqu.struct.asset;

public interface AssetBundle {
    String getMediaURIString();
    String getMediaURIString(String filePath);
    String getSceneURL();
}
