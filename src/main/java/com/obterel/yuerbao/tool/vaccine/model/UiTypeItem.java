/*
 * Lets vaccine rows and section headers share one list, each reporting its row kind.
 */
package com.obterel.yuerbao.tool.vaccine.model;

public interface  UiTypeItem {
    int getUiType();
}
