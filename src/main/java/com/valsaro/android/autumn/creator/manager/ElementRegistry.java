/*
 * Keeps one process-wide map from template tag names to the ViewCreator that builds each element.
 * The map is filled with the built-in tags when the instance is first created. Lookups go through
 * get and additions through register, and the first creator stored for a name always wins.
 */
package com.valsaro.android.autumn.creator.manager;

import com.valsaro.android.autumn.creator.ButtonCreator;
import com.valsaro.android.autumn.creator.CustomViewCreator;
import com.valsaro.android.autumn.creator.FlexboxCreator;
import com.valsaro.android.autumn.creator.FrameLayoutCreator;
import com.valsaro.android.autumn.creator.HorizontalScrollCreator;
import com.valsaro.android.autumn.creator.ImageCreator;
import com.valsaro.android.autumn.creator.ListCreator;
import com.valsaro.android.autumn.creator.RoundedImageCreator;
import com.valsaro.android.autumn.creator.ScrollCreator;
import com.valsaro.android.autumn.creator.TextCreator;
import com.valsaro.android.autumn.creator.ViewCreator;

import java.util.HashMap;
import java.util.Map;

public class ElementRegistry {
    public Map<String, ViewCreator> elements;

    private ElementRegistry() {
        elements = new HashMap<>();
        registerDefaults();
    }

    /**
     * Returns null for any tag with no registered creator; keys match exactly and
     * case-sensitively, so "HScrollView" and "hscrollview" are different tags.
     */
    public ViewCreator get(String type) {
        return elements.get(type);
    }

    private void registerDefaults() {
        // tags
        register("ul", new ListCreator());
        // Several tags share a creator class, but each tag gets its own instance.
        register("span", new TextCreator());
        register("p", new TextCreator());
        register("div", new FlexboxCreator());
        register("li", new FlexboxCreator());
        register("img", new ImageCreator());
        register("roundimg", new RoundedImageCreator());
        register("button", new ButtonCreator());
        register("a", new TextCreator());
        register("framelayout", new FrameLayoutCreator());
        register("HScrollView", new HorizontalScrollCreator());
        register("VScrollView", new ScrollCreator());
        register("ViewPager", new CustomViewCreator());
    }

    /**
     * A name already present is ignored, so calling register("div", other) after construction
     * leaves the default FlexboxCreator in place.
     */
    public void register(String type, ViewCreator creator) {
        if (!elements.containsKey(type)) {
            elements.put(type, creator);
        }
    }

    public static ElementRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initialises the holder class only on first access, so the registry and its defaults
     * are built once, when getInstance is first called.
     */
    private static class InstanceHolder {
        private final static ElementRegistry INSTANCE = new ElementRegistry();
    }
}
