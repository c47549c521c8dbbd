/*
 * Plain data for one menu row. DropMenuAdapter reads the icon resource (0 means no icon), the
 * title and the badge count. text is stored separately and has its own accessors.
 */
package com.obterel.yuerbao.dialog.menudrop;

public class DropMenuItem  {

    public int iconRes; //Menu图标资源
    public String title; //文字标题
    public int badgeCount; //数字小红点
    public String text;

    public DropMenuItem() {}

    public DropMenuItem(int iconRes, String title) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconRes(int iconRes){
        this.iconRes=iconRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
