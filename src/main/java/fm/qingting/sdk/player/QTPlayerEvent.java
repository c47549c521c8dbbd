/*
 * Holds a player event as a code plus an integer argument, with a listener interface and a set of
 * error code constants.
 */
package fm.qingting.sdk.player;

public class QTPlayerEvent {

    private int what;
    private int arg;

    public QTPlayerEvent(int what, int arg) {
        this.what = what;
        this.arg = arg;
    }

    public int getWhat() {
        return what;
    }

    public int getArg() {
        return arg;
    }

    /**
     * Callback that receives each QTPlayerEvent object.
     */
    public static interface QTPlayerEventListener {
        public void onQTPlayerEvent(QTPlayerEvent event);
    }

    /**
     * NO_ERROR is 0, and each failure kind is a distinct negative value from -1 to -7.
     */
    public static class Error {
        public static final int NO_ERROR = 0;
        public static final int TIMEOUT_ERROR = -1;
        public static final int UNKNOWN_ERROR = -2;
        public static final int IO_ERROR = -3;
        public static final int UNSUPPORTED_FORMAT_ERROR = -4;
        public static final int SEEK_ERROR = -5;
        public static final int PACKET_READ_ERROR = -6;
        public static final int PACKET_DECODE_ERROR = -7;
    }

}
