/*
 * Keeps the process-wide player queue and source link in static fields, with each accessor
 * synchronized on the class. The list is copied on the way in and on the way out, so no caller
 * shares the stored list object. The link and its type are set together.
 */
package com.valsaro.android.player.utils;

import com.valsaro.android.player.model.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list that MusicService plays from, and the deep link of the page the list came from.
 */
public class PlaylistHelper {
    private static List<MusicItem> playlist = new ArrayList<>();
    private static String sourceUrl;
    private static int sourceType;

    public static synchronized void setPlaylist(List<MusicItem> items) {
        // Null becomes an empty list, so getPlaylist never returns null.
        playlist = items == null ? new ArrayList<MusicItem>() : new ArrayList<>(items);
    }

    public static synchronized List<MusicItem> getPlaylist() {
        return new ArrayList<>(playlist);
    }

    public static synchronized void setSourceUrl(String url, int type) {
        sourceUrl = url;
        sourceType = type;
    }

    public static synchronized String getSourceUrl() {
        return sourceUrl;
    }

    public static synchronized int getSourceType() {
        return sourceType;
    }
}
