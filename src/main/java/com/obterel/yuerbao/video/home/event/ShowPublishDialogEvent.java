package com.obterel.yuerbao.video.home.event;

/**
 * Asks the video home to open the create-video dialog.
 */
public class ShowPublishDialogEvent {
}
