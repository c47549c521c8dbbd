package com.minebex.android.hbrouter;

import java.util.Map;

/**
 * How a route hands its URL query on to the activity: transfer renames query names to extra names
 * (name -> extra name); null keeps every name as it is.
 */
public class HBExtraTypes {
    private Map<String, String> transfer;

    public void setTransfer(Map<String, String> transfer) {
        this.transfer = transfer;
    }

    String extraName(String queryName) {
        if (transfer != null && transfer.containsKey(queryName)) {
            return transfer.get(queryName);
        }
        return queryName;
    }
}
