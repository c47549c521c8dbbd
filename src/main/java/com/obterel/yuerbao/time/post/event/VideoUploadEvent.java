/*
 * An event that pairs a file path with its Video, both kept in public fields.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.home.model.Video;

public class VideoUploadEvent {
    public String path;
    public Video video;

    public VideoUploadEvent(String path, Video video) {
        this.path = path;
        this.video = video;
    }
}
