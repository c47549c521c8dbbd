/*
 * Abstract description of an asset group: its id, name, resource origin, availability, icon URL
 * and type.
 */
package com.duanqu.struct.asset;

public abstract class AssetGroup {

    public static final int GROUP_SPECIAL_RECENT = 1;

    public abstract int getGroupId();

    public abstract String getName();

    public abstract int getResourceFrom();

    public abstract boolean isAvailable();

    public abstract String getIconUrl();

    public abstract int getType();
}
