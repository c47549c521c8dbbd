/*
 * Binds data from a JSON view tree onto views that were registered earlier under string keys. The
 * caller fills the key-to-view map with putView, then calls bindChildren on the root node, which
 * walks the tree depth first and passes each node whose key matches a registered view to bindView.
 * bindView picks a binding by the view's type and attaches any "onclick" script as a click
 * handler.
 */
package com.valsaro.android.autumn.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.constant.TagUtils;
import com.valsaro.android.autumn.creator.ex.StringCallback;
import com.valsaro.android.autumn.js.JsEngineManager;
import com.valsaro.android.autumn.styles.TextViewStyles;
import com.valsaro.android.autumn.view.AutumnBannerView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View绑定
 */
public class AutumnViewBinder {
    private Context context;
    private JsonObject data;
    /**
     * Registry from a node's "key" to its view; putView with an existing key replaces the earlier
     * view.
     */
    private Map<String, View> views;

    public AutumnViewBinder(Context context, JsonObject data) {
        this.context = context;
        this.data = data;
        views = new HashMap<>();
    }

    public void putView(String key, View view){
        views.put(key, view);
    }

    public void bindChildren(JsonObject children) {
        // 1. 先根据key,value绑定数据
        // 2. 单独为该view设置onClick事件
        // 3. 若children有children,则递归下去
        if (children == null) {
            return;
        }
        // Every visited node must have string "key" and "tag" fields; Gson's get returns null for
        // a missing member, so getAsString would throw.
        String key = children.get("key").getAsString();

        if (views.containsKey(key)){
            View view = views.get(key);
            bindView(view, children);
        }

        String childrenTag = children.get("tag").getAsString();
        // A ViewPager node's children are pages handed to the banner as a whole in bindView, so
        // the walk does not descend into them.
        if ("ViewPager".equals(childrenTag)) {
            return;
        }

        JsonArray subChildren = children.getAsJsonArray("children");
        if (subChildren == null) {
            return;
        }
        // Children of a node that TagUtils.isInlineTag reports as inline are not visited one by
        // one.
        if (!TagUtils.isInlineTag(children)) {
            for (int i = 0; i < subChildren.size(); i++) {
                JsonObject subChild = (JsonObject) subChildren.get(i);
                bindChildren(subChild);
            }
        }
    }

    private void bindView(View view, JsonObject viewTree) {
        if (view instanceof TextView) {
            // Text binding is handed to TextViewStyles together with the binder's whole data
            // object, not only this node.
            TextViewStyles.applyText((TextView) view, viewTree, data);
        } else if (view instanceof ImageView) {
            String url = viewTree.get("data").getAsString();
            ImageLoader.with(context).load(url).withScaleOption().withDisplayOption().into((ImageView) view);
        } else if (view instanceof Button) {
            String text = viewTree.get("data").getAsString();
            ((Button) view).setText(text);
        } else if (view instanceof AutumnBannerView) {
            // The banner takes the node's whole children array and builds one page per element.
            JsonArray children = viewTree.getAsJsonArray("children");
            ((AutumnBannerView) view).setData(children);
        } else if (view instanceof StringCallback) {
            String value = viewTree.get("data").getAsString();
            ((StringCallback) view).accept(value);
        }

        if (viewTree.has("onclick")) {
            // The script string is captured once and evaluated by the shared JS engine on each
            // click; this listener replaces any click listener the view already had.
            final String onClickScript = viewTree.get("onclick").getAsString();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsEngineManager.getInstance().evaluate(onClickScript);
                }
            });
        }
    }

    public List<WeakReference<View>> getViewRefs() {
        // Builds a new list on each call, with one weak reference per registered view, and returns
        // an empty list when nothing is registered.
        List<WeakReference<View>> viewRefs = new ArrayList<>();
        if(views != null){
            for(String key : views.keySet()){
                viewRefs.add(new WeakReference(views.get(key)));
            }
        }
        return viewRefs;
    }

    public void validate(JsonObject tree) {
        if (views == null) {
        }
    }
}
