/*
 * Holds the entries of one four_entry item as a single list cell.
 */
package com.obterel.yuerbao.main.mine.model;

import java.util.ArrayList;
import java.util.List;

public class MineTabEntry extends MineBaseModel {
    public List<MineEntry> tabs;

    public MineTabEntry() {
        tabs = new ArrayList<>(4);
    }

}
