/*
 * Carries one flag saying whether recipe list edit mode is on.
 */
package com.valsaro.minebex.forum.recipe.event;

/**
 * 食谱编辑模式切换
 */
public class RecipeEditModeEvent {

    public boolean editable;

    public RecipeEditModeEvent(boolean editable) {
        this.editable = editable;
    }
}
