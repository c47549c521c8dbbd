/*
 * Backs a ListView with a JSON array of rows, each naming its row type in li_type. setData stores
 * the rows and gives every new li_type a view-type index and a template name. getView looks the
 * template up through the AutumnRenderer, builds the row's view tree with the creator registered
 * for the row's tag, and binds the row data. Rows are recycled per view type, and the
 * AutumnViewBinder is kept as a tag on the row so a reused row only needs rebinding.
 */
package com.valsaro.android.autumn.adapter;

import com.valsaro.android.base.R;
import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.AutumnRenderer;
import com.valsaro.android.autumn.creator.ViewCreator;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.model.TemplateEntry;
import com.valsaro.android.autumn.styles.StyleSheetApplier;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

import java.util.HashMap;
import java.util.Map;

public class AutumnAdapter extends BaseAdapter {
    private Context mContext;
    private AutumnRenderer mDataSource;
    private JsonArray mItems;

    private Map<String, Pair<Integer, String>> mTypeIndex;

    public AutumnAdapter(Context context, AutumnRenderer dataSource) {
        this.mContext = context;
        this.mDataSource = dataSource;
    }

    /**
     * A null array is replaced by an empty one so later row lookups do not hit null; types are
     * registered before notifying so the list sees the new view types.
     */
    public void setData(JsonArray items, Map<JsonObject, String> bindings) {
        this.mItems = items;
        if (mItems == null) {
            mItems = new JsonArray();
        }

        // Initialize adapter
        registerTypes(bindings);
        notifyDataSetChanged();
    }

    // 注意：一定要维护自增变量递增
    private void registerTypes(Map<JsonObject, String> bindings) {
        // Null or empty bindings add no types and leave any existing index as it is.
        if (bindings == null || bindings.size() == 0) {
            return;
        }

        if (mTypeIndex == null) {
            mTypeIndex = new HashMap<>();
        }

        // New indexes continue after the existing ones, and each li_type is registered once and
        // keeps its first template. For example, with {a:0, b:1} already present, bindings for b
        // and c add only c, as 2.
        int t = mTypeIndex.size();
        for (Map.Entry<JsonObject, String> binding : bindings.entrySet()) {
            // Each binding key must carry a li_type member; if it is missing, the getAsString call
            // throws.
            String type = binding.getKey().get("li_type").getAsString();
            if (!mTypeIndex.containsKey(type)) {
                mTypeIndex.put(type, new Pair<>(t, binding.getValue()));
                t++;
            }
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public JsonObject getItemAt(int position) {
        return mItems.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonObject item = getItemAt(position);
        String type = item.getAsJsonObject().get("li_type").getAsString();
        // Every row's li_type must have been registered through setData, otherwise this lookup
        // returns null.
        String template = mTypeIndex.get(type).second;

        // Look up the template entry for this item type
        TemplateEntry entry = mDataSource.getModel(template);

        int viewType = getItemViewType(position);
        // A recycled row is reused only when the view type stored on it matches this row's;
        // otherwise a fresh frame is inflated and the whole element tree is built.
        if (convertView == null
                || viewType != (Integer) convertView.getTag(R.id.autumn_list_view_type)) {
            // Set up the HTML elements to render this binding data.
            convertView = (FrameLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_autumn_lv_item, parent, false);

            String tag = item.get("tag").getAsString();
            ViewCreator creator = ElementRegistry.getInstance().get(tag);
            AutumnViewBinder viewBinder = new AutumnViewBinder(mContext, entry.template);
            View view = creator.create((ViewGroup) convertView, item, viewBinder);
            // Template styles are applied once, when the tree is built, not on every bind.
            StyleSheetApplier.applyToView(view, entry.template);

            ((ViewGroup) convertView).addView(view);
            // This tag is for recycle. Stores AutumnViewBinder into ListView itemView,
            // so that we can refer to it when we want to update the binding to this view.
            convertView.setTag(R.id.autumn_viewholder, viewBinder);
            convertView.setTag(R.id.autumn_list_view_type, viewType);
        }

        // bind data for viewbinder
        AutumnViewBinder viewBinder = (AutumnViewBinder) convertView.getTag(
                R.id.autumn_viewholder);
        // Binding runs for both fresh and recycled rows, so a reused row shows the current item's
        // data.
        viewBinder.bindChildren(item);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Before any types are registered, the base adapter's count is reported.
        return mTypeIndex == null ? super.getViewTypeCount() : mTypeIndex.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = getItemAt(position).get("li_type").getAsString();
        return mTypeIndex.get(type).first;
    }
}
