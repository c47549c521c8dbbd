/*
 * Creates a ListView for an element and stores the element's children array on it as a tag; no
 * adapter is attached here, and update does nothing.
 */
package com.valsaro.android.autumn.creator;

import com.valsaro.android.base.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * autumn-list
 */
public class ListCreator extends BaseViewCreator {

    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateListView((ListView) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createListView(parent, item, viewBinder);
    }

    public void updateListView(ListView listView, JsonObject item, JsonObject binding) {
        // Do nothing
    }

    public ListView createListView(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        ListView listView = new ListView(parent.getContext());
        bindTags(listView, item);
        viewBinder.putView(key, listView);

        // Set Data Binding to list item
        JsonArray jsonArray = item.has("children") ? item.get("children").getAsJsonArray() : new JsonArray();
        listView.setTag(R.id.autumn_list_view_data, jsonArray);
        return listView;
    }
}
