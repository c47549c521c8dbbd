/*
 * Holds one display text for a list row and reports a fixed UI type for rendering.
 */
package com.obterel.yuerbao.tool.exp.model;

import com.obterel.yuerbao.tool.knowledge.model.UiTyped;

/**
 * 经验详情评论数提示行，如"评论（3）"
 */
public class ExpCountHint implements UiTyped {

    public String hint;

    public ExpCountHint(String hint) {
        this.hint = hint;
    }

    @Override
    public int getUIType() {
        return 10;
    }
}
