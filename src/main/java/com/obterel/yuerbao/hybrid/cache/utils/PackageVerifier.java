package com.obterel.yuerbao.hybrid.cache.utils;

/**
 * A downloaded package is good when its file hash is the "sign" its config entry gives.
 */
public class PackageVerifier {

    public static boolean verify(String fileHash, String sign) {
        return fileHash != null && fileHash.equalsIgnoreCase(sign);
    }
}
