/*
 * Gson fills these five doctor strings from JSON; only clinic_name is renamed, to clinicName, and
 * the rest keep their key names.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;

public class DoctorInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("hospital")
    public String hospital;
    @SerializedName("clinic_name")
    public String clinicName;
}
