/*
 * Empty event type; posting it carries no data beyond the type.
 */
package com.valsaro.android.audio.event;

public class RefreshEvent {
}
