/*
 * Static tables for the search result tabs: the tab keys, their display labels, the default tab
 * for each source, and a shared padding value. The maps and lists are rebuilt on every call, so
 * callers get fresh objects they may change.
 */
package com.obterel.yuerbao.tool.search;

import android.text.TextUtils;

import com.valsaro.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTabs {

    /**
     * Converted from 12 dp once, at class load.
     */
    public static final int horizontalPadding = ScreenUtils.dpToPx(12);

    public static String getDefaultTabForSource(String source) {
        Map<String, String> map = new HashMap<>(5);
        map.put("faq", "all");
        map.put("yeb", "all");
        map.put("wiki", "all");
        map.put("sq", "all");
        map.put("recipe", "all");
        // Returns "all" for the five listed sources and null for any other source, including null.
        return map.get(source);
    }

    public static String getTabLabel(String tabValue) {
        Map<String, String> labels = new HashMap<>(6);
        labels.put("all", "综合");
        labels.put("wiki", "知识");
        labels.put("question", "问答");
        labels.put("post", "帖子");
        labels.put("recipe", "食谱");
        labels.put("user", "用户");
        String label = labels.get(tabValue);
        if (TextUtils.isEmpty(label)) {
            // An unknown key is shown as its raw value.
            label = tabValue;
        }
        return label;
    }


    public static List<String> getAllTabs() {
        List<String> allTabs = new ArrayList<>(6);
        allTabs.add("all");
        allTabs.add("wiki");
        allTabs.add("question");
        allTabs.add("post");
        allTabs.add("recipe");
        allTabs.add("user");
        return allTabs;
    }

    public static int indexOfTab(String tab) {
        // Returns -1 for a tab that is not in the list.
        return getAllTabs().indexOf(tab);
    }

}
