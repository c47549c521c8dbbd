/*
 * Holds an integer type set by the constructor plus lists of feed items and keywords, which start
 * null.
 */
package com.obterel.yuerbao.time.album.event;

import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;

import java.util.List;

//感知相册动态
public class AlbumFeedEvent {

    public List<TimeAlbumDetailsResult.FeedItem> feedItems;

    public List<String> keywords;

    public int type = 0;

    public AlbumFeedEvent(int type) {
        this.type = type;
    }

}
