/*
 * A holder whose bind does nothing, so an item given to it leaves the inflated view as it is.
 */
package com.valsaro.minebex.forum.home.holder;

import android.support.v4.app.Fragment;
import android.view.View;

import com.valsaro.minebex.forum.home.model.YuerHomeItem;

/**
 * 不展示
 */

public class EmptyHolder extends BaseHolder {
    public EmptyHolder(View view, Fragment fragment, long babyId) {
        super(view, fragment, babyId);
    }

    @Override
    public void bind(YuerHomeItem item) {

    }
}
