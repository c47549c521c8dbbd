/*
 * Keeps named template entries parsed from a JSON mapping so they can be looked up by name; each
 * loadTemplates call adds to the same map, and a repeated name replaces the earlier entry.
 */
package com.valsaro.android.autumn.template;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.model.TemplateEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理模板标签和模板的匹配。
 */
public class TemplateRegistry {

    private Map<String, TemplateEntry> templates = new HashMap<>();

    /**
     * 加载模板配置。
     *
     * @param templateMapping 模板配置。
     */
    public void loadTemplates(JsonObject templateMapping) {
        if (templateMapping == null || templateMapping.entrySet().size() <= 0) {
            return;
        }
        // Each value must be an object with a string html, an object css and a string js; a
        // missing or mistyped field throws mid-loop, and the entries already put stay registered.
        for (Map.Entry<String, JsonElement> entry : templateMapping.entrySet()) {
            JsonObject config = entry.getValue().getAsJsonObject();
            String html = config.get("html").getAsString();
            JsonObject css = config.get("css").getAsJsonObject();
            String js = config.get("js").getAsString();
            TemplateEntry templateEntry = new TemplateEntry(html, css, js);
            templates.put(entry.getKey(), templateEntry);
        }
    }

    public TemplateEntry getTemplate(String name) {
        return templates == null || !templates.containsKey(name) ? null : templates.get(name);
    }
}
