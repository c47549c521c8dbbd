package com.obterel.yuerbao.time.share;

/**
 * 分享完成后的广播
 */
public class ShareFinishedEvent {
}
