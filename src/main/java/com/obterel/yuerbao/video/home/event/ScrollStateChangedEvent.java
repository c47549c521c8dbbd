/*
 * Empty marker event that the short-video list posts when a tracked tab's scroll state changes.
 */
package com.obterel.yuerbao.video.home.event;

public class ScrollStateChangedEvent {
}
