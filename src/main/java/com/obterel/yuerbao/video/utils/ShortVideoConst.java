package com.obterel.yuerbao.video.utils;

/**
 * Constants of the short-video screens.
 */
public class ShortVideoConst {

    /**
     * Entries of the detail screen's "more" menu; name is the label shown for each.
     */
    public enum Permission {
        RECOMMEND("推荐"),
        BLACK("拉黑"),
        TOP("置顶"),
        SINK("下沉"),
        DELETE("删除"),
        REPORT("举报"),
        CANCEL("取消");

        public final String name;

        Permission(String name) {
            this.name = name;
        }
    }
}
