/*
 * Wraps one path string as a picker item; getPath and getSourcePath both return that same string,
 * so no separate source path is kept.
 */
package com.obterel.yuerbao.tool.exp.model;

import com.obterel.yuerbao.time.widget.PicSelectAdapter;

/**
 * 经验编辑页选中的一张图片，只保存路径（本地路径或网络地址）
 */
public class ImageModel implements PicSelectAdapter.PicItem {

    private String path;

    public ImageModel(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getSourcePath() {
        return path;
    }
}
