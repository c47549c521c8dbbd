/*
 * Applies a stylesheet, held as a JSON object keyed by space-separated class selectors, to a view
 * tree. For each view, the chain of css class tags from its tagged ancestors down to the view is
 * collected and the highest-weighted matching selector is chosen. The creator registered for the
 * view's tag may then update it, and layout params, padding, margins, size and flexbox settings
 * are written from the chosen style. The walk repeats for every child of a ViewGroup, each child
 * choosing its own style from the same stylesheet, and selectStyle and collectCssClasses are also
 * called directly to style text spans.
 */
package com.valsaro.android.autumn.styles;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.creator.ViewCreator;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.utils.DimensionParser;
import com.valsaro.android.autumn.utils.FlexValues;
import com.valsaro.android.autumn.utils.GravityParser;
import com.valsaro.android.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleSheetApplier {

    // --------------- 更新 view -------------------------
    public static void applyToView(View view, JsonObject jsonObject) {
        // The style is null when the view has no css class tag or no selector matches; the layout
        // step is then skipped, but the children are still visited.
        JsonObject style = findMatchingStyle(view, jsonObject);

        // 局部更新
        ViewCreator viewCreator = ElementRegistry.getInstance().get((String) view.getTag(R.id.autumn_tag));
        // The creator is looked up by the view's autumn_tag, and its partial update runs only when
        // both the creator and a matching style exist.
        if (viewCreator != null && style != null) {
            viewCreator.update(view, style, jsonObject);
        }

        // 递归遍历
        applyRecursive(view, style, jsonObject);
    }

    /**
     * Writes layout from the style when there is one, then calls applyToView on each direct child,
     * which recurses through the whole subtree; jsonObject is the full stylesheet, not the style
     * of this view.
     */
    public static void applyRecursive(View view, JsonObject style, JsonObject jsonObject) {
        if (style != null) {
            // layoutParams
            applyLayout(view, style);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyToView(viewGroup.getChildAt(i), jsonObject);
            }
        }
    }

    private static void applyLayout(View view, JsonObject style) {
        // The existing params are cast to MarginLayoutParams; a view with no params yet gets new
        // FlexboxLayout params of wrap_content in both directions, which the flexbox branch below
        // then fills in.
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layout == null) {
            layout = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // FlexboxLayout
        if (layout instanceof FlexboxLayout.LayoutParams) {
            // Flex child properties are set only when the params are flexbox params, which
            // includes freshly created ones; FrameLayout params get only gravity, and other param
            // types get neither.
            FlexboxLayout.LayoutParams flexBoxLayout = (FlexboxLayout.LayoutParams) layout;
            flexBoxLayout.order = FlexValues.order(style);
            flexBoxLayout.flexBasisPercent = FlexValues.flexBasis(style);
            flexBoxLayout.flexGrow = FlexValues.flexGrow(style);
            flexBoxLayout.alignSelf = FlexValues.alignSelf(style);
            flexBoxLayout.flexShrink = FlexValues.flexShrink(style);

            // FrameLayout
        } else if (layout instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layout).gravity =
                    GravityParser.gravity(style);
        }

        // padding
        applyPadding(view, style);
        // margin
        applyMargin(view.getContext(), style, layout);
        // size
        applySize(view.getContext(), style, layout);
        // Setting the params after the padding, margin and size edits makes the view lay out again
        // with them, and it is what attaches newly created params to the view.
        view.setLayoutParams(layout);

        // Container properties are set only when the view itself is a FlexboxLayout, whichever
        // kind of params it has as a child.
        if (view instanceof FlexboxLayout) {
            FlexboxLayout flexboxLayout = (FlexboxLayout) view;
            // flex-direction
            flexboxLayout.setFlexDirection(FlexValues.flexDirection(style));
            // flex-wrap
            flexboxLayout.setFlexWrap(FlexValues.flexWrap(style));
            // justify-content
            flexboxLayout.setJustifyContent(FlexValues.justifyContent(style));
            // align-items
            flexboxLayout.setAlignItems(FlexValues.alignItems(style));
            // align-content
            flexboxLayout.setAlignContent(FlexValues.alignContent(style));
        }
    }

    /**
     * Padding starts at zero on every side, so any side the style does not mention is cleared
     * rather than kept.
     */
    private static void applyPadding(View view, JsonObject style) {
        int padding_left = 0;
        int padding_top = 0;
        int padding_right = 0;
        int padding_bottom = 0;
        Context context = view.getContext();
        // The shorthand array is read in CSS order top, right, bottom, left, so index 0 is top and
        // index 3 is left; for example ["1","2","3","4"] gives top 1, right 2, bottom 3 and left 4
        // before conversion. When both keys exist, the -autumn- prefixed key wins over the plain
        // one.
        if (style.has("-autumn-padding") || style.has("padding")) {
            JsonArray padding_array = null;
            if (style.has("-autumn-padding")) {
                padding_array = style.get("-autumn-padding").getAsJsonArray();
            } else {
                padding_array = style.get("padding").getAsJsonArray();
            }
            // left
            padding_left = DimensionParser.toPixels(context, padding_array.get(3).getAsString());
            // top
            padding_top = DimensionParser.toPixels(context, padding_array.get(0).getAsString());
            // right
            padding_right = DimensionParser.toPixels(context, padding_array.get(1).getAsString());
            // bottom
            padding_bottom = DimensionParser.toPixels(context, padding_array.get(2).getAsString());
        }


        // left
        if (style.has("-autumn-padding-left")) {
            // Per-side keys are applied after the shorthand and override it, and again the
            // -autumn- prefixed form takes precedence over the plain name.
            padding_left = DimensionParser.toPixels(context, style.get("-autumn-padding-left").getAsString());
        } else if (style.has("padding-left")) {
            padding_left = DimensionParser.toPixels(context, style.get("padding-left").getAsString());
        }

        // top
        if (style.has("-autumn-padding-top")) {
            padding_top = DimensionParser.toPixels(context, style.get("-autumn-padding-top").getAsString());
        } else if (style.has("padding-top")) {
            padding_top = DimensionParser.toPixels(context, style.get("padding-top").getAsString());
        }

        // right
        if (style.has("-autumn-padding-right")) {
            padding_right = DimensionParser.toPixels(context, style.get("-autumn-padding-right").getAsString());
        } else if (style.has("padding-right")) {
            padding_right = DimensionParser.toPixels(context, style.get("padding-right").getAsString());
        }

        // bottom
        if (style.has("-autumn-padding-bottom")) {
            padding_bottom = DimensionParser.toPixels(context, style.get("-autumn-padding-bottom").getAsString());
        } else if (style.has("padding-bottom")) {
            padding_bottom = DimensionParser.toPixels(context, style.get("padding-bottom").getAsString());
        }
        // Setting all four sides in one call replaces every existing padding value of the view.
        view.setPadding(padding_left, padding_top, padding_right, padding_bottom);
    }

    /**
     * Uses the same shorthand-then-per-side precedence as applyPadding, but writes the result into
     * the layout params instead of the view, and any side not mentioned becomes zero.
     */
    private static void applyMargin(Context context, JsonObject style, ViewGroup.MarginLayoutParams layout) {
        int margin_left = 0;
        int margin_top = 0;
        int margin_right = 0;
        int margin_bottom = 0;
        if (style.has("-autumn-margin") || style.has("margin")) {
            JsonArray margin_array = null;
            if (style.has("-autumn-margin")) {
                margin_array = style.get("-autumn-margin").getAsJsonArray();
            } else {
                margin_array = style.get("margin").getAsJsonArray();
            }
            // left
            margin_left = DimensionParser.toPixels(context, margin_array.get(3).getAsString());
            // top
            margin_top = DimensionParser.toPixels(context, margin_array.get(0).getAsString());
            // right
            margin_right = DimensionParser.toPixels(context, margin_array.get(1).getAsString());
            // bottom
            margin_bottom = DimensionParser.toPixels(context, margin_array.get(2).getAsString());
        }


        // left
        if (style.has("-autumn-margin-left")) {
            margin_left = DimensionParser.toPixels(context, style.get("-autumn-margin-left").getAsString());
        } else if (style.has("margin-left")) {
            margin_left = DimensionParser.toPixels(context, style.get("margin-left").getAsString());
        }

        // top
        if (style.has("-autumn-margin-top")) {
            margin_top = DimensionParser.toPixels(context, style.get("-autumn-margin-top").getAsString());
        } else if (style.has("margin-top")) {
            margin_top = DimensionParser.toPixels(context, style.get("margin-top").getAsString());
        }

        // right
        if (style.has("-autumn-margin-right")) {
            margin_right = DimensionParser.toPixels(context, style.get("-autumn-margin-right").getAsString());
        } else if (style.has("margin-right")) {
            margin_right = DimensionParser.toPixels(context, style.get("margin-right").getAsString());
        }

        // bottom
        if (style.has("-autumn-margin-bottom")) {
            margin_bottom = DimensionParser.toPixels(context, style.get("-autumn-margin-bottom").getAsString());
        } else if (style.has("margin-bottom")) {
            margin_bottom = DimensionParser.toPixels(context, style.get("margin-bottom").getAsString());
        }
        // The margins reach the view only when applyLayout calls setLayoutParams afterwards.
        layout.setMargins(margin_left, margin_top, margin_right, margin_bottom);
    }

    /**
     * Width and height default to wrap_content, so a style without size keys resets any explicit
     * size the params had before.
     */
    private static void applySize(Context context, JsonObject style, ViewGroup.LayoutParams layout) {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (style.has("-autumn-width") || style.has("width")) {
            String w = "";
            if (style.has("-autumn-width")) {
                w = style.get("-autumn-width").getAsString().trim();
            } else {
                w = style.get("width").getAsString().trim();
            }
            // Only the exact upper-case or lower-case spellings are recognised. Anything else,
            // such as "Match_Parent", goes to DimensionParser.
            if ("WRAP_CONTENT".equals(w) || "wrap_content".equals(w)) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if ("MATCH_PARENT".equals(w) || "match_parent".equals(w)) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                // Any other string is handed to DimensionParser.toPixels with the view's context.
                width = DimensionParser.toPixels(context, w);
            }

            // aspectRatio
            if (style.has("aspect_ratio") && width >= 0) {
                // This branch runs only when the width is a non-negative size, since wrap_content
                // and match_parent are the negative constants -2 and -1; for example a width of
                // 200 with ratio 0.5 gives a height of 100, with the product truncated toward
                // zero.
                String ratio_str = style.get("aspect_ratio").getAsString();
                try {
                    height = (int) (width * Float.parseFloat(ratio_str));
                } catch (NumberFormatException e) {
                    // A ratio that does not parse is logged, and the height stays wrap_content.
                    Log.e("LayoutManager", Log.getStackTraceString(e));
                }
            }
        }

        // An explicit height is applied after the aspect-ratio step and overrides any height that
        // step derived.
        if (style.has("-autumn-height") || style.has("height")) {
            String h = "";
            if (style.has("-autumn-height")) {
                h = style.get("-autumn-height").getAsString().trim();
            } else {
                h = style.get("height").getAsString().trim();
            }

            if ("WRAP_CONTENT".equals(h) || "wrap_content".equals(h)) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if ("MATCH_PARENT".equals(h) || "match_parent".equals(h)) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                height = DimensionParser.toPixels(context, h);
            }
        }

        // The sizes are only written into the params here; applyLayout sets those params on the
        // view afterwards.
        layout.width = width;
        layout.height = height;
    }

    /**
     * The class chain is built from the view and its tagged ancestors, outermost first, and then
     * scored against every selector in the stylesheet.
     */
    private static JsonObject findMatchingStyle(View view, JsonObject styles) {
        return selectStyle(collectCssClasses(view), styles);
    }

    /**
     * A selector matches only when its last class equals the last entry in cssClasses and every
     * class it names appears somewhere in that list. Its weight is the sum of 2 to the power of
     * each class's index, so classes nearer the end weigh more; for the chain [page, list, item],
     * the selector "list item" scores 2+4=6 and beats "page item" at 1+4=5. The highest weight
     * wins, and on equal weights the selector met later in iteration order wins, because the sort
     * is stable and the last entry is taken. A null list or no match returns null.
     */
    public static JsonObject selectStyle(List<String> cssClasses, JsonObject styles) {
        JsonObject jsonObject = null;
        if (cssClasses != null) {
            // 匹配规则
            List<Map<String, Object>> cssClassWeight = new ArrayList<>();
            Map<String, Object> weight;
            // 遍历找出所有 ClassWeight
            for (Map.Entry<String, JsonElement> entry : styles.entrySet()) {
                weight = null;
                String class_name = entry.getKey();
                String[] class_strs = class_name.split(" ");
                int sum = 0;

                // 选择符的最后一部分必须是目标style的class名
                if (TextUtils.equals(class_strs[class_strs.length - 1], cssClasses.get(cssClasses.size() - 1))) {
                    for (int i = 0; i < class_strs.length; i++) {
                        // 验证样式选择符中的class是否在tag里面
                        int index = cssClasses.indexOf(class_strs[i]);
                        // 在 cssClasses 中　求权重和
                        if (index < 0) {
                            // A single class missing from the chain rejects the whole selector.
                            sum = 0;
                            break;
                        } else {
                            // 2^index
                            sum += Math.pow(2, index);
                        }
                    }
                    // A zero sum means the selector was rejected; a matching selector always
                    // scores at least 1, because its last class has a non-negative index.
                    weight = sum <= 0 ? null : new HashMap<>();
                    if (weight != null) {
                        weight.put("weight", sum);
                        weight.put("selector", class_name);
                        cssClassWeight.add(weight);
                    }
                }
            }

            // 依照 CSS 优先级排序
            Collections.sort(cssClassWeight, new WeightComparator());
            // After the ascending sort the last entry has the highest weight, and its selector is
            // looked up again to return the style object itself.
            jsonObject = cssClassWeight.size() > 0 ? styles.get((String) cssClassWeight.get(cssClassWeight.size() - 1).get("selector")).getAsJsonObject() : null;
        }
        return jsonObject;
    }

    /**
     * Orders entries by ascending weight, read back from the int stored under the weight key.
     */
    static class WeightComparator implements Comparator<Map<String, Object>> {
        @Override
        public int compare(Map<String, Object> map, Map<String, Object> map1) {
            return (int) map.get("weight") - (int) map1.get("weight");
        }
    }

    /**
     * Walks up from the view, inserting each css class tag at the front, and stops at the first
     * ancestor with a null tag or when there is no parent; for a view tagged item inside one
     * tagged list inside an untagged root, the result is [list, item]. It returns null when the
     * view's own tag is null or empty. An ancestor whose tag is an empty string still continues
     * the walk, since the loop only tests for null.
     */
    public static List collectCssClasses(View view) {
        List cssClasses = null;
        String cssClass = (String) view.getTag(R.id.autumn_css_class);
        if (!TextUtils.isEmpty(cssClass)) {
            cssClasses = new ArrayList<>();
            do {
                cssClasses.add(0, view.getTag(R.id.autumn_css_class));
                // A null parent ends the walk.
                View parentView = (View) view.getParent();
                if (parentView == null) {
                    break;
                }
                view = parentView;
            } while (view.getTag(R.id.autumn_css_class) != null);
        }
        return cssClasses;
    }
}
