/*
 * Plain holder that pairs a template's name and type with its raw JSON object.
 */
package com.valsaro.android.autumn.model;

import com.google.gson.JsonObject;

public class TemplateEntry {
    public String name;
    public JsonObject template;
    public String type;

    public TemplateEntry(String name, JsonObject template, String type) {
        this.name = name;
        this.template = template;
        this.type = type;
    }
}
