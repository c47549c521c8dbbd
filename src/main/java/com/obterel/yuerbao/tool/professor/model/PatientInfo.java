package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sex and age arrive as strings, not as an enum or a number.
 */
public class PatientInfo {

    @SerializedName("sex")
    public String sex;
    @SerializedName("age")
    public String age;
}
