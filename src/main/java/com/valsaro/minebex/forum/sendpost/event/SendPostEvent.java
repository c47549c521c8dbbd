package com.valsaro.minebex.forum.sendpost.event;

/**
 * 发布帖子事件
 */
public class SendPostEvent {
}
