/*
 * Pairs an integer type with a string-keyed map of album photos.
 */
package com.obterel.yuerbao.time.album.event;

import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;

import java.util.Map;

// 相册图片事件，仅 type 为 0 时携带图片
public class AlbumPhotosEvent {

    public Map<String, TimeAlbumDetailsResult.AlbumPhoto> photosByKey;

    public int type = 0;

    public AlbumPhotosEvent(int type, Map<String, TimeAlbumDetailsResult.AlbumPhoto> photosByKey) {
        this.type = type;
        // A nonzero type, say 1, discards the given map and leaves photosByKey null.
        if (type == 0) {
            this.photosByKey = photosByKey;
        }
    }

}
