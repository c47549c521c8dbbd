/*
 * Gson target for a recommended doctor: seven strings, with good_at, consult_count and target_url
 * renamed to camel case and the other keys kept as named; consultCount stays a string.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;

public class RecommendedDoctor {

    @SerializedName("name")
    public String name;

    @SerializedName("hospital")
    public String hospital;

    @SerializedName("title")
    public String title;

    @SerializedName("good_at")
    public String goodAt;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("consult_count")
    public String consultCount;

    @SerializedName("target_url")
    public String targetUrl;

}
