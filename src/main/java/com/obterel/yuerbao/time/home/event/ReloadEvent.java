/*
 * Event with no fields; MomentListFragment reloads its first page from the network when it
 * receives one.
 */
package com.obterel.yuerbao.time.home.event;

public class ReloadEvent {
}
