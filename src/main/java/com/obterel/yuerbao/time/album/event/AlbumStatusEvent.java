/*
 * Wraps one integer type: the initializer sets 0, then the constructor overwrites it.
 */
package com.obterel.yuerbao.time.album.event;

public class AlbumStatusEvent {

    public AlbumStatusEvent(int type) {
        this.type = type;
    }

    public int type = 0;
}
