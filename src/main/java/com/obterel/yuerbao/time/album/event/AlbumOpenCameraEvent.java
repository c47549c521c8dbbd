/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.obterel.yuerbao.time.album.event;

public class AlbumOpenCameraEvent {
}
