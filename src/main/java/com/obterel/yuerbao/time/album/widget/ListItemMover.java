/*
 * Moves one element to a new index in place, shifting the elements between from and to by one and
 * using only get and set, so the list's size never changes. For example, [A,B,C,D] with from 0 and
 * to 2 becomes [B,C,A,D].
 */
package com.obterel.yuerbao.time.album.widget;

import java.util.List;

public class ListItemMover {
    /**
     * list的移动
     *
     * @param from 要移动的元素的坐标
     * @param to   移动后放置的坐标
     */
    public static <T> void moveItem(List<T> list, int from, int to) {
        //当移动距离为正
        if (from < to) {
            //把改变的值保存下来
            T modifyValue = list.get(from);
            //从想要移动过来的坐标那里开始改变
            for (int i = from; i < to; i++) {
                list.set(i, list.get(i + 1));
            }
            list.set(to, modifyValue);
        } else if (from > to) {
            T modifyValue = list.get(from);
            //当向左移动
            for (int i = from; i > to; i--) {
                list.set(i, list.get(i - 1));
            }
            // When from equals to, neither branch runs and the list is left unchanged.
            list.set(to, modifyValue);
        }
    }
}
