/*
 * Immutable section header row for the vaccine list. Its title and selected flag are fixed at
 * construction, and it reports row kind 3 so it can sit among Vaccine rows (kind 2).
 */
package com.obterel.yuerbao.tool.vaccine.model;

/**
 * 分区头
 */
public class VaccineSectionItem implements UiTypeItem{

    private boolean selected;
    private String title;


    public VaccineSectionItem(String title, boolean selected){
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getUiType() {
        return 3;//疫苗分区头
    }
}
