/*
 * Event with no fields, so only its class tells receivers anything.
 */
package com.obterel.yuerbao.time.smartalbum.event;

public class SmartAlbumEvent {
}
