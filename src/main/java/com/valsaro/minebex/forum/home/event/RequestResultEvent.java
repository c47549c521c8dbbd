/*
 * Carries one success flag; the forum fragments post it after first-page requests.
 */
package com.valsaro.minebex.forum.home.event;

public class RequestResultEvent {
    public boolean success;

    public RequestResultEvent(boolean success) {
        this.success = success;
    }
}
