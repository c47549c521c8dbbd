package com.valsaro.android.audio.model;

/** The last program played of an album, and when. */
public class RecentPlayItem {
    public int albumId;
    public String albumTitle;
    public String albumImg;
    public int mediaId;
    public String mediaTitle;
    public long recentPlayTime;
}
