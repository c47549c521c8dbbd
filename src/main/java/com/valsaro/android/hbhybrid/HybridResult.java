/*
 * A code and message pair that the bridge writes as {"code", "message"} for the page. The
 * factories use fixed codes: 1 for an invalid parameter, naming its key, and 2 for a failed
 * operation.
 */
package com.valsaro.android.hbhybrid;

public class HybridResult {

    public int code;
    public String message;

    public HybridResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static HybridResult invalidParam(String key) {
        return new HybridResult(1, "无效的参数: " + key);
    }

    public static HybridResult operationFailed() {
        return new HybridResult(2, "操作失败");
    }
}
