/*
 * Marker event with no fields; only its type is delivered.
 */
package com.valsaro.android.audio.event;

public class LoginEvent {
}
