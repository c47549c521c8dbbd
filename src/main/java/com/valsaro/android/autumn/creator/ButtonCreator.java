/*
 * Creates a plain Button for an element and hands it to the view binder under the element's key.
 * Updates leave the button untouched, so no style from the element or the style object reaches it.
 */
package com.valsaro.android.autumn.creator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * This is a View Creator for autumn-button
 */

public class ButtonCreator extends BaseViewCreator {
    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateButton((Button) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createButton(parent, item, viewBinder);
    }

    // No style is applied to buttons.
    public void updateButton(Button button, JsonObject item, JsonObject style) {

    }

    public Button createButton(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        // The element's key member is required; it is both the binder key and one of the tags set
        // by bindTags.
        String key = item.get("key").getAsString();
        Button button = new Button(parent.getContext());
        bindTags(button, item);
        viewBinder.putView(key, button);
        return button;
    }
}
