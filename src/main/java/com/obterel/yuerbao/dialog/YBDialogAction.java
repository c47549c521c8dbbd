/*
 * Names which button fired an ActionListener; YBDialog itself reports only POSITIVE and NEGATIVE.
 */
package com.obterel.yuerbao.dialog;

public enum YBDialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
