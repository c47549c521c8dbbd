/*
 * Immutable asset key pairing a type with an id; equality compares both fields, and Jackson writes
 * it as the asset URI string from ProjectUtil and reads it back through fromURI.
 */
package com.duanqu.struct.asset;

import android.net.Uri;

import com.duanqu.common.utils.UriUtil;
import com.duanqu.struct.project.ProjectUtil;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public final class AssetID implements Serializable{
    public final int type;
    public final int id;

    public AssetID(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public AssetID(AssetInfo asset) {
        // The long ID is cast to int, so only its low 32 bits are kept.
        this(asset.getType(), (int) asset.getID());
    }

    public long getUID() {
        // Type fills the high 32 bits and id is masked to the low 32 so a negative id cannot
        // sign-extend over the type; type 2, id -1 gives 0x00000002FFFFFFFF.
        return (((long) this.type) << 32L) | (this.id & 0xFFFFFFFFL);
    }

    @Override
    public int hashCode() {
        // Equal keys hash alike, but distinct pairs may collide: (1,0) and (0,65536) both give
        // 65536.
        return (type << 16) | id;
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof AssetID){
            AssetID id = ((AssetID) object);
            return id.id == this.id && id.type == this.type;
        }
        return false;
    }

    @JsonCreator
    public static AssetID fromURI(String assetStr) {
        Uri uri = Uri.parse(assetStr);
        // A missing or unreadable query parameter yields -1.
        int type = UriUtil.getQueryI(uri, "type", -1);
        int id = UriUtil.getQueryI(uri, "id", -1);
        return new AssetID(type, id);
    }

    @JsonValue
    public String getValue() {
        return ProjectUtil.formatAssetURI(this.type, this.id);
    }

}
