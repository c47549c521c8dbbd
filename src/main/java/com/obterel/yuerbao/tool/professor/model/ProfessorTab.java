/*
 * A tab as an integer tab_id and a tab_name string, mapped by Gson.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;

public class ProfessorTab {

    @SerializedName("tab_id")
    public int tabId;

    @SerializedName("tab_name")
    public String tabName;
}
