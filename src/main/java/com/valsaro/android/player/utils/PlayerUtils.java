package com.valsaro.android.player.utils;

import android.text.TextUtils;

import com.valsaro.android.audio.model.MediaItem;
import com.valsaro.android.audio.model.Playlist;
import com.valsaro.android.player.model.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points of the pages into the player: what it plays and which page its bar opens.
 */
public class PlayerUtils {

    /** The player is part of this build. */
    public static boolean isPlayerEnabled() {
        return true;
    }

    public static void setPlaylist(List<MusicItem> items) {
        PlaylistHelper.setPlaylist(items);
    }

    public static void setQueue(List<MusicItem> items) {
        PlaylistHelper.setPlaylist(items);
    }

    /** The deep link the player bar opens while this list plays. */
    public static void setDetailUrl(String url, int type) {
        PlaylistHelper.setSourceUrl(url, type);
    }

    public static String getDetailUrl() {
        return PlaylistHelper.getSourceUrl();
    }

    /** Sets the route the player bar opens; the caller opens the player page itself. */
    public static void openRoute(String url, int type) {
        PlaylistHelper.setSourceUrl(url, type);
    }

    /** One entry per program of the album, played from its first bitrate file; a program without one is left out. */
    public static List<MusicItem> toPlayerQueue(Playlist playlist) {
        List<MusicItem> queue = new ArrayList<>();
        if (playlist.getList() == null) {
            return queue;
        }
        for (MediaItem media : playlist.getList()) {
            if (media.mediainfo == null || media.mediainfo.bitrateInfos == null || media.mediainfo.bitrateInfos.isEmpty()
                    || TextUtils.isEmpty(media.mediainfo.bitrateInfos.get(0).file_path)) {
                continue;
            }
            MusicItem item = new MusicItem();
            item.mediaId = media.program_id;
            item.title = media.title;
            item.duration = media.mediainfo.duration * 1000L;
            item.url = media.mediainfo.bitrateInfos.get(0).file_path;
            item.addTime = System.currentTimeMillis();
            if (playlist.album != null) {
                item.album = playlist.album.title;
                item.albumId = playlist.album.id;
                item.albumImg = playlist.album.albumImg;
            }
            queue.add(item);
        }
        return queue;
    }
}
