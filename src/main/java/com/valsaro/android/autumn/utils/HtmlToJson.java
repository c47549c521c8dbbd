/*
 * Walks a jsoup document from the first element inside body and builds a nested JSON tree, one
 * object per element, holding its mapped tag, dotted class list, a path-like key, and either a
 * children array or leaf data. buildNode recurses depth-first and passes each node's key down as
 * the prefix of its children's keys.
 */
package com.valsaro.android.autumn.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Html 转 json 工具类。
 */
public class HtmlToJson {

    public static JsonObject toJson(Document doc) {
        if (doc == null) {
            return null;
        }

        Element root = doc.body();
        if (root == null || root.children().isEmpty()) {
            return null;
        }

        return buildNode(root.child(0), "");
    }

    private static JsonObject buildNode(Element element, String parentKey) {
        String tag = element.tagName();
        // Keys chain tag and sibling index: the first div in body is div_0_, and its second child
        // span becomes div_0_span_1_.
        String key = parentKey + tag + "_" + element.elementSiblingIndex() + "_";

        JsonObject node = new JsonObject();
        node.addProperty("tag", tagName(element));
        node.addProperty("class", classNames(element));
        node.addProperty("key", key);
        if ("li".equals(tag)) {
            node.addProperty("li_type", describeChildren(element));
            // After the li's own key is stored, its children get the fixed prefix li_, so a p that
            // comes first in any li is keyed li_p_0_.
            key = "li_";
        }
        if (element.hasAttr("onclick")) {
            node.addProperty("onclick", element.attr("onclick"));
        }

        Elements children = element.children();
        if (!children.isEmpty()) {
            JsonArray childrenArray = new JsonArray();
            for (int i = 0; i < children.size(); i++) {
                Element child = children.get(i);
                JsonObject childJson = buildNode(child, key);
                childrenArray.add(childJson);
            }
            node.add("children", childrenArray);
        } else {
            // Only leaves carry data: span and p give their text, img its src, and every other
            // leaf tag an empty string.
            String data = "";
            if ("span".equals(tag) || "p".equals(tag)) {
                data = element.text();
            } else if ("img".equals(tag)) {
                data = element.attr("src");
            }
            node.addProperty("data", data);
        }
        return node;
    }

    private static String tagName(Element element) {
        String tag = element.tagName();
        // The checks run in this order, so a layout attribute is ignored on a div that matched
        // position:absolute or an img that matched border-radius.
        if ("div".equals(tag) && element.hasAttr("style") && element.attr("style").toLowerCase().contains("position:absolute")) {
            tag = "framelayout";
        } else if ("img".equals(tag) && element.hasAttr("style") && element.attr("style").toLowerCase().contains("border-radius")) {
            tag = "roundimg";
        } else if (element.hasAttr("layout")) {
            tag = element.attr("layout");
        }
        return tag;
    }

    private static String classNames(Element element) {
        Set<String> classNames = element.classNames();
        String result = "";
        if (classNames != null && !classNames.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Each class gets a leading dot, so classes a and b become .a.b.
            for (String className : classNames) {
                builder.append(".").append(className);
            }
            result = builder.toString();
        }

        return result;
    }

    private static String describeChildren(Element element) {
        StringBuilder builder = new StringBuilder();
        Iterator<Element> iterator = element.children().iterator();
        while (iterator.hasNext()) {
            Element next = iterator.next();
            // Tags are listed depth-first, each followed by an underscore: an li holding an img
            // and a div with a span yields img_div_span_.
            if (next.children().size() == 0) {
                builder.append(next.tagName() + "_");
            } else {
                builder.append(next.tagName() + "_").append(describeChildren(next));
            }
        }
        return builder.toString();
    }
}
