/* Stand-in for ijkplayer (not served). Replaces tv.danmaku.ijk.media.player.pragma.DebugLog, its debug log. */
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
