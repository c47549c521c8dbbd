/*
 * Carries one playback notification: a type code, either PLAY_START (1) or PLAY_STOP (3), plus a
 * path string, normally built through ofPlay or ofStop rather than the constructor.
 */
package com.valsaro.minebex.forum.promotion.voice;

public class PlaybackEvent {
    private int type;
    private String path;

    public final static int PLAY_START = 1;
    public final static int PLAY_STOP = 3;

    public PlaybackEvent(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public static PlaybackEvent ofPlay(String path) {
        return new PlaybackEvent(PLAY_START, path);
    }

    public static PlaybackEvent ofStop(String path) {
        return new PlaybackEvent(PLAY_STOP, path);
    }
}
