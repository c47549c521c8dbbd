package com.obterel.yuerbao.video.home.event;

/**
 * 视频列表刷新后发送
 */
public class VideoListRefreshEvent {
}
