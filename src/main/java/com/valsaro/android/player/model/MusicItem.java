/*
 * Plain mutable record of one queue entry, built by PlayerUtils.toPlayerQueue.
 */
package com.valsaro.android.player.model;

/**
 * One playable entry of the player's queue.
 */
public class MusicItem {
    public long mediaId;
    public String title;
    public String artist;
    public String album;
    public int albumId;
    public String albumImg;
    /**
     * toPlayerQueue sets it to the source duration times 1000.
     */
    public long duration;
    public String url;
    public String source;
    public String fromPage;
    public long addTime;
}
