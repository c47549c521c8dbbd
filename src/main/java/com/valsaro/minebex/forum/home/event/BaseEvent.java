/*
 * Declares an empty public class with no fields or behavior.
 */
package com.valsaro.minebex.forum.home.event;

public class BaseEvent {
}
