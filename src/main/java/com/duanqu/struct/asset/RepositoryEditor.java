/*
 * Lets callers update an asset and report its use, the latter returning a boolean.
 */
package com.duanqu.struct.asset;

public interface RepositoryEditor {

    void updateAsset(AssetInfo asset);

    boolean onAssetUsed(AssetInfo asset);
}
