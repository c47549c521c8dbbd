/*
 * Plain holder of an image url and its layout width and height.
 */
package com.obterel.yuerbao.tool.yueraudio.wiget;

public class PictureItem {
    public int width;
    public int height;
    public String url;
}
