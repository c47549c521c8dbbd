/*
 * Gson model that adds a raw templates JSON object and a list of ad items to the base analyse
 * model; @Expose marks both fields for Gson.
 */
package com.valsaro.android.autumn.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.autumn.ad.AutumnAdItemModel;

import java.util.List;

public class AutumnModel extends BaseAnalyseModel {
    @Expose
    @SerializedName("templates")
    public JsonObject templates;

    @Expose
    @SerializedName("ads")
    public List<AutumnAdItemModel> ads;
}
