package com.valsaro.android.autumn.creator;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * Interface of a view creator for autumn.
 * A view creator describes how to create/update a specific type of view.
 * Creators are looked up from the ElementRegistry by tag.
 */
public interface ViewCreator<T extends View> {

    /**
     * Update the view with given data.
     * @param v: the target view
     * @param item: data for this view
     */
    public void update(T v, JsonObject item, JsonObject style);

    /**
     * Creates the view with given data and set up viewBinder(Usually by tag `key`).
     * Since T extends View, this method always returns an instance of T.
     * @param parent: the parent of this view
     * @param item: the data wrapper for this view
     * @param viewBinder: the viewBinder to bind data to views
     * @return return a `T` view.
     */
    public T create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder);
}
