/*
 * Turns Mustache templates plus data into a JSON element tree and then into native views. Callers
 * build it through Builder or call init, which creates the template registry, starts the JS
 * engine, hands the shared element registry to the listener and installs the helper lambdas.
 * postProcess then evaluates each template's JS and loads the templates. renderAsync fills a
 * template off the main thread, parses the resulting HTML to JSON and returns it through Callback.
 * render then inflates a ViewStub as a ListView when the tree has a top-level ul child, or
 * otherwise as a single frame built by the element creators.
 */
package com.valsaro.android.autumn;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.adapter.AutumnAdapter;
import com.valsaro.android.autumn.creator.ex.ManagerCallback;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.creator.ViewCreator;
import com.valsaro.android.autumn.js.JsEngineManager;
import com.valsaro.android.autumn.model.TemplateEntry;
import com.valsaro.android.autumn.styles.StyleSheetApplier;
import com.valsaro.android.autumn.template.TemplateRegistry;
import com.valsaro.android.autumn.utils.DimensionParser;
import com.valsaro.android.autumn.utils.HtmlToJson;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;
import com.valsaro.android.base.R;
import com.valsaro.android.utils.AndroidUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 渲染器，渲染Jhtml到本地组件上
 */
public class AutumnRenderer {

    private Context context;

    /**
     * Process-wide registry from tag names to ViewCreator. renderPlaceholderFrame looks up the
     * root creator here by the element's tag.
     */
    private final ElementRegistry creatorManager = ElementRegistry.getInstance();
    private TemplateRegistry template;
    /**
     * Weak references gathered from each frame render, so holding them does not keep views alive.
     * They accumulate across renders.
     */
    private List<WeakReference<View>> viewRefs = new ArrayList<>();
    /**
     * Passed as an extra context to every Mustache execution in renderAsync, which lets templates
     * use eval and renderEvent sections.
     */
    private HashMap<String, Object> helpers = new HashMap<>();

    private String html;
    private ManagerCallback creatorListener;

    /**
     * Must run before postProcess, render or renderAsync, since it creates the template registry.
     * Running it again replaces the registry and drops any loaded templates.
     */
    public void init(Context context) {
        this.context = context;
        template = new TemplateRegistry();
        //初始化JSEngine
        JsEngineManager.getInstance().init(context);
        // Gives the caller a chance to register element creators on the shared registry before any
        // rendering.
        if (creatorListener != null) {
            creatorListener.accept(creatorManager);
        }
        // render events produce no output
        helpers.put("renderEvent", new Mustache.Lambda() {
            @Override
            public void execute(Template.Fragment tag, Writer out) {
            }
        });

        helpers.put("eval", new Mustache.Lambda() {
            @Override
            public void execute(Template.Fragment tag, Writer out) throws IOException {
                // Renders the section body against the current data first, so DimensionParser
                // receives the rendered text and not the raw tag source.
                String size = tag.execute();
                // Writes the pixel size of the fragment's text into the template output.
                out.write(String.valueOf(DimensionParser.toPixels(context, size)));
            }
        });
    }

    public void render(ViewStub viewStub, JsonObject jData, String templateName) {
        // Null data leaves the stub uninflated.
        if (jData == null) {
            return;
        }

        //判断是否是列表
        JsonObject jUl = findUlElement(jData);
        if (jUl != null) {
            renderListView(viewStub, jUl, templateName);
        } else {
            renderPlaceholderFrame(viewStub, jData, templateName);

        }
    }

    /**
     * Looks only at direct children and returns the first one whose tag is ul. A ul nested deeper
     * is not found, and data without children yields null.
     */
    private JsonObject findUlElement(JsonObject jData) {
        JsonObject jUl = null;
        if (jData == null) {
            return null;
        }
        if (jData.has("children")) {
            JsonArray children = jData.get("children").getAsJsonArray();
            for (int i = 0; i < children.size(); i++) {
                JsonElement element = children.get(i);
                JsonObject jChild = element.getAsJsonObject();
                String tag = jChild.get("tag").getAsString();
                if ("ul".equals(tag)) {
                    return jChild;
                }
            }
        }
        return jUl;
    }

    public <T> void renderAsync(final T data, final String templateName, final Callback callback) {
        AsyncTask<Void, Void, JsonObject> task = new AsyncTask<Void, Void, JsonObject>() {

            @Override
            protected JsonObject doInBackground(Void... params) {
                TemplateEntry modelWrapper = getModel(templateName);
                JsonObject jModel = null;
                try {
                    StringWriter out = new StringWriter();
                    // Compiles the entry's name field as the Mustache source. defaultValue makes
                    // missing variables render as empty text instead of throwing. The output is
                    // parsed as HTML with Jsoup and converted to a JSON tree.
                    Mustache.compiler().defaultValue("").compile(modelWrapper.name).execute(data, helpers, out);
                    jModel = HtmlToJson.toJson(org.jsoup.Jsoup.parse(out.toString()));
                } catch (MustacheException e) {
                    e.printStackTrace();
                }
                return jModel;
            }

            @Override
            protected void onPostExecute(JsonObject jData) {
                // Runs on the main thread, so the Callback methods are invoked there.
                dispatchResult(jData);
            }

            protected void dispatchResult(JsonObject jData) {
                if (jData != null) {
                    callback.onSuccess(jData);
                } else {
                    // onError receives null here, so the argument carries no detail.
                    callback.onError(jData);
                }
            }
        };
        // Runs on the shared executor from AndroidUtils, not on AsyncTask's default serial one.
        task.executeOnExecutor(AndroidUtils.getExecutor());
    }

    private void renderPlaceholderFrame(ViewStub viewStub, JsonObject jData, String templateName) {
        // A ViewStub can be inflated only once, so each stub takes one render call.
        viewStub.setLayoutResource(R.layout.view_placeholder_frame);
        View root = viewStub.inflate();
        FrameLayout placeHolderFrame = (FrameLayout) root.findViewById(R.id.template_autumn_placeholder_frame);

        // The template's styles and bindings come from the registry that postProcess loaded.
        TemplateEntry model = template.getTemplate(templateName);

        //首先创建外层容器
        String tag = jData.get("tag").getAsString();
        ViewCreator creator = creatorManager.get(tag);
        AutumnViewBinder viewBinder = new AutumnViewBinder(context, model.template);
        // The root view is built and attached first. Styles, validation and child binding then act
        // on the attached tree in that order.
        View me = creator.create(placeHolderFrame, jData, viewBinder);
        placeHolderFrame.addView(me);
        //原始样式
        StyleSheetApplier.applyToView(me, model.template);
        viewBinder.validate(model.template);
        viewBinder.bindChildren(jData);
        viewRefs.addAll(viewBinder.getViewRefs());
    }

    private void renderListView(ViewStub viewStub, JsonObject jUl, String templateName) {
        viewStub.setLayoutResource(R.layout.view_placeholder_listview);
        View listViewLayout = viewStub.inflate();


        // A ul without children yields an empty list rather than an error.
        JsonArray children = jUl.has("children") ? jUl.get("children").getAsJsonArray() : new JsonArray();
        ListView listView = (ListView) listViewLayout.findViewById(R.id.template_listview);
        AutumnAdapter adapter = new AutumnAdapter(context, this);
        listView.setAdapter(adapter);
        // Every item maps to the same template name. Gson JsonObject equality compares contents,
        // so identical items share one key, and this changes nothing because every value is the
        // same.
        Map<JsonObject, String> childrenTemplates = new HashMap<>();
        for (JsonElement child : children) {
            JsonObject jChild = child.getAsJsonObject();
            childrenTemplates.put(jChild, templateName);
        }
        adapter.setData(children, childrenTemplates);
    }

    public void postProcess(JsonObject datas) {
        // Null or empty input leaves the registry untouched.
        if (datas == null || datas.size() == 0) {
            return;
        }
        Iterator<Map.Entry<String, JsonElement>> iterator = datas.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            // Every value must be an object with a js string. All scripts are evaluated before any
            // template is loaded.
            JsonObject data = entry.getValue().getAsJsonObject();
            String js = data.get("js").getAsString();
            JsEngineManager.getInstance().evaluate(context, js);
        }

        // When html is set, each template entry gets it as an html property before loading.
        if (!TextUtils.isEmpty(html)) {
            iterator = datas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                JsonObject jTemplate = entry.getValue().getAsJsonObject();
                jTemplate.addProperty("html", html);
            }
        }
        // Hands the whole map to the registry that getModel and rendering read from.
        template.loadTemplates(datas);
    }

    public TemplateEntry getModel(String templateName) {
        return template.getTemplate(templateName);
    }

    public interface Callback {
        void onSuccess(JsonObject jData);

        void onError(JsonObject jData);
    }

    public void setCreatorListener(ManagerCallback listener) {
        this.creatorListener = listener;
    }

    public static class Builder {

        private ManagerCallback listener;

        /**
         * The listener is set before init because init is where it is called with the element
         * registry.
         */
        public AutumnRenderer build(Context context) {
            AutumnRenderer renderer = new AutumnRenderer();
            renderer.setCreatorListener(listener);
            renderer.init(context);
            return renderer;
        }
    }

}
