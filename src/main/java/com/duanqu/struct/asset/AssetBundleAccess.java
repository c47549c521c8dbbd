/*
 * Resolves a bundle's MV sound as the media URI of its sound.mp3 file.
 */
package com.duanqu.struct.asset;

public class AssetBundleAccess {

    public static String getMVSound(AssetBundle bundle) {
        return bundle.getMediaURIString("sound.mp3");
    }

}
