/*
 * Callback that receives one name:kv text line per tracked event.
 */
package com.minebex.common.analyse;

public interface LogListener {

    void onLog(String message);

}
