/*
 * An event that pairs a file path with its Photo, both kept in public fields.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.home.model.Photo;

public class PhotoUploadEvent {
    public String path;
    public Photo photo;

    public PhotoUploadEvent(String path, Photo photo) {
        this.path = path;
        this.photo = photo;
    }
}
