/*
 * Names a tab that SearchResultFragment switches its pager to, when the tab exists.
 */
package com.obterel.yuerbao.tool.search.event;

public class TabSwitchEvent {
    public String tab;

    public TabSwitchEvent(String tab) {
        this.tab = tab;
    }
}
