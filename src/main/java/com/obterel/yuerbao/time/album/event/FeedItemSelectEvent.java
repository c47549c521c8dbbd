/*
 * Pairs one feed item with a boolean, both set by the constructor, though the public fields stay
 * writable afterwards.
 */
package com.obterel.yuerbao.time.album.event;

import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;

//动态选中/取消
public class FeedItemSelectEvent {

    public FeedItemSelectEvent(TimeAlbumDetailsResult.FeedItem feedItem, boolean selected) {
        this.feedItem = feedItem;
        this.selected = selected;
    }

    public TimeAlbumDetailsResult.FeedItem feedItem;
    public boolean selected;

}
