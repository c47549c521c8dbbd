/*
 * Carries a single string payload as an event object, in a public mutable field.
 */
package com.obterel.yuerbao.main.login.event;

public class PayloadEvent {
    public String payload;

    public PayloadEvent(String payload) {
        this.payload = payload;
    }
}
