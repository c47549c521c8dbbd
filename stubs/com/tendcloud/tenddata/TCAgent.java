/* Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata, not served): events are dropped. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public final class TCAgent {
    private TCAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label, Map map) {
    }
}
