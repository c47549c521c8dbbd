/*
 * A row with no data; only its fixed UI type matters to rendering.
 */
package com.obterel.yuerbao.tool.exp.model;

import com.obterel.yuerbao.tool.knowledge.model.UiTyped;

/**
 * 经验详情没有评论时显示的空行
 */
public class ExpDetailList implements UiTyped {

    @Override
    public int getUIType() {
        return 3;
    }
}
