/*
 * Attaches tracking data to views as tags and reports a click event when a tagged view is clicked.
 * Binding methods store a JSON object under tag_analyse, or a key under AUTO_DATA_TAG, and install
 * the shared accessibility delegate, whose click notification calls click. click climbs from the
 * clicked view to the nearest ancestor holding data. It picks the entry to report by where the
 * data sits, converts it to a map and sends it through AnalyseAgent. processOuterUt merges pushed
 * configuration into the decor view's data, the fallback for views with no closer data.
 */
package com.valsaro.minebex.automation;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.android.analyse.IdAnalyse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 将View和Ut打点数据绑定到一起
 */
public class ViewBindHelper {

    // ut data
    private static final int AUTO_DATA_TAG = R.color.aw;

    // 自动打点数据
    private static int tag_analyse = R.color.au;

    // 追加数据
    private static int append_data = R.color.av;

    // 手动绑定数据
    private static int tag_item_bind_manual = R.color.ax;

    /**
     * Marker stored under tag_item_bind_manual; click compares against it to tell bindItemData
     * bindings from others.
     */
    private static String item_bind_manual_value = "item_bind_manual";


    /**
     * 追加数据
     */
    public static void appendData(View view, Map<String, Object> data) {
        if (view != null && data != null) {
            view.setTag(append_data, data);
        }
    }

    public static void click(View view) {
        try {
            View v = view;
            JsonObject jsonObject;
            // Climbs parents from the clicked view until one carries tag_analyse data; v becomes
            // null if the chain ends without any.
            while ((jsonObject = (JsonObject) v.getTag(tag_analyse)) == null) {
                v = (View) v.getParent();
                if (v == null) break;
            }
            if (jsonObject == null) {
                return;
            }

            Map<String, Object> data = null;

            // 数据绑定在被点击的View本身上
            if (view == v) {
                // Data on the clicked view itself: a bindItemData binding reports the whole object
                // as the event's fields.
                if (TextUtils.equals((String) view.getTag(tag_item_bind_manual), item_bind_manual_value)) {
                    data = transfer(jsonObject);
                    AnalyseAgent.peekInstance().trackEvent("event_click", data);
                } else {
                    // 只有一组数据时才上报
                    Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
                    // Otherwise the object is keyed by entry and reported only when unambiguous:
                    // one key reports that key's inner object, two or more report nothing.
                    if (entries.size() == 1) {
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            data = transfer(entry.getValue().getAsJsonObject());
                            AnalyseAgent.peekInstance().trackEvent("event_click", data);
                        }
                    }
                }
            } else {
                // 使用提前注入的数据
                String key = (String) view.getTag(AUTO_DATA_TAG);
                // Data found on an ancestor: the view's own AUTO_DATA_TAG key picks the matching
                // entry, and a view without a key reports nothing.
                if (!TextUtils.isEmpty(key)) {
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        if (TextUtils.equals(entry.getKey(), key)) {
                            data = transfer(entry.getValue().getAsJsonObject());
                            AnalyseAgent.peekInstance().trackEvent("event_click", data);
                        }
                    }
                }
            }

            // data is non-null only when an event was sent, so an empty or null map shows the
            // no-data notice.
            if (TrackDebug.INSTANCE.enabled) {
                if (data != null && !data.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                    }
                    Toast.makeText(view.getContext(), builder.toString(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(view.getContext(), "无track_id数据", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies top-level entries into a map; values stay JsonElement instances, and a null json
     * gives an empty map.
     */
    private static Map<String, Object> transfer(JsonObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Object value = entry.getValue();
                map.put(entry.getKey(), value);
            }
        }
        return map;
    }

    /**
     * Installing the shared delegate replaces any delegate already on the view, so clicks on it
     * reach click.
     */
    private static void bindClick(View view, JsonObject data) {
        if (view != null && data != null) {
            view.setTag(tag_analyse, data);
            view.setAccessibilityDelegate(AccessibilityDelegates.getDelegate());
        }
    }

    /**
     * 绑定点击事件
     */
    public static void setAutoDataTag(View view, String key) {
        // Stores only a key; click uses it to choose an entry from data found on an ancestor, such
        // as the decor view filled by processOuterUt.
        if (view != null && key != null) {
            view.setTag(AUTO_DATA_TAG, key);
            view.setAccessibilityDelegate(AccessibilityDelegates.getDelegate());
        }
    }

    /**
     * 拼接下发的自定义ut数据
     */
    public static void processOuterUt(Activity activity, JsonObject data) {
        if (activity == null || data == null) return;
        // Pushed data lives on the decor view, the top of the chain click climbs.
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            JsonObject object = (JsonObject) decorView.getTag(tag_analyse);
            if (object != null) {
                // Merges in place; add overwrites same-named keys, so pushed entries replace
                // earlier ones.
                for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                    object.add(entry.getKey(), entry.getValue());
                }
                decorView.setTag(tag_analyse, object);
            } else {
                // With no existing data the pushed object itself is stored, so later merges modify
                // that object.
                decorView.setTag(tag_analyse, data);
            }
        }
    }

    /**
     * 手动绑定数据
     */
    @Deprecated
    public static void bindClick(View view, IdAnalyse data) {

        if (view == null || data == null) return;

        try {
            if (data.getNeZha() != null) {
                bindClick(view, data.getNeZha());
            } else {
                // Clearing stops the view from reporting data from an earlier binding.
                clearTag(view);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 绑定List的Item数据
     */
    public static void bindItemClick(View view, Object data) {
        try {
            if (view != null && data != null) {
                if (data instanceof IdAnalyse) {
                    if (((IdAnalyse) data).getNeZha() != null) {
                        bindClick(view, ((IdAnalyse) data).getNeZha());
                    } else {
                        long s = System.currentTimeMillis();
                        // Falls back to reading the field by reflection, timing the lookup for the
                        // log.
                        JsonObject nezha = reflectNeZhaData(data);

                        Log.d("ViewBindHelper", "get nezha data cost:" + (System.currentTimeMillis() - s));
                        if (nezha != null) bindClick(view, nezha);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 手动绑定数据
     */
    public static void bindItemData(View view, JsonObject object) {
        if (view == null || object == null) return;
        // Marks the view so click reports this object whole instead of selecting one entry.
        view.setTag(tag_item_bind_manual, item_bind_manual_value);
        bindClick(view, object);
    }

    private static JsonObject reflectNeZhaData(Object model) {
        JsonObject result = null;
        if (model == null) return result;
        try {
            Class clazz = model.getClass();

            // Starts from the superclass, so the model's own class is skipped and a plain
            // MineBexBaseModel instance returns null.
            do {
                clazz = clazz.getSuperclass();
            } while (!(clazz.getName().equals("com.valsaro.minebex.model.MineBexBaseModel") || clazz.getName().equals("java.lang.Object")));
            if (!clazz.getName().equals("com.valsaro.minebex.model.MineBexBaseModel")) {
                return result;
            }
            Field nezha = clazz.getDeclaredField("mNeZha");
            if (!nezha.isAccessible()) {
                nezha.setAccessible(true);
            }
            result = (JsonObject) nezha.get(model);

            if (result == null) {
                // If the base field is empty, checks fields declared directly on the model's class
                // and returns the first nested IdAnalyse that yields data by the same lookup.
                for (Field item : model.getClass().getDeclaredFields()) {
                    item.setAccessible(true);
                    Object o = item.get(model);
                    if (o instanceof IdAnalyse) {
                        result = reflectNeZhaData(o);
                        if (result != null) {
                            return result;
                        }
                    } else {
                        continue;
                    }
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    private static void clearTag(View view) {
        // Removes only the tracking data; the delegate and other tags stay.
        view.setTag(tag_analyse, null);
    }

}
