/*
 * Empty event that ThemeManager posts after every load attempt, whether it succeeded or failed.
 */
package com.obterel.yuerbao.theme;

public class ThemeChangedEvent {
}
