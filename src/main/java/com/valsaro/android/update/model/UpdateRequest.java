package com.valsaro.android.update.model;

import com.google.gson.Gson;

/**
 * Body of the update check: which build this is and on what device.
 */
public class UpdateRequest {
    public int version_code;
    public String package_name;
    public String channel;
    public String imei;
    public String udid;
    public String model;
    public String model_version;
    public String network;
    /** Whether this client can apply a delta (patch) update. */
    public boolean delta;

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
