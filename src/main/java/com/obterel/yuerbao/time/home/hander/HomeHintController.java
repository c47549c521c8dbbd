/*
 * Keeps a chain of views in insertion order, as a doubly linked list of ViewNode plus a map from
 * each view to its node. A view is expanded only when no earlier view in the chain is showing.
 * showView hides each visible view after the given one and marks it hidden, then shows the given
 * view only if no earlier view is visible. restoreView collapses a visible view and brings back
 * the first marked view after it. The cursor and target fields are shared scratch state, and every
 * call overwrites them.
 */
package com.obterel.yuerbao.time.home.hander;

import android.view.View;

public class HomeHintController {

    private ViewNode head;
    private ViewNode tail;
    private ViewNode cursor;
    private ViewNode target;
    /**
     * All lookups go through this map, so a view that was never added is ignored. Adding the same
     * view twice replaces its map entry but leaves both nodes linked.
     */
    private android.support.v4.util.ArrayMap<View, ViewNode> viewMap = new android.support.v4.util.ArrayMap<>();

    /**
     * 需要按顺序加入，在下面的方法中才能从小到大依次排序
     */
    public void addView(View view) {
        ViewNode node = new ViewNode(view);
        //队头为null则一定是第一个元素

        if (head == null) {
            head = node;
        }

        if (tail != null) {
            tail.next = node;
            node.prev = tail;
        }

        //把当前元素变成尾节点
        tail = node;
        viewMap.put(view, node);
    }

    /**
     * 只显示被点击的那个，并且从当前开始，向后顺序隐藏，把上面的隐藏的节点标记上去，方便在恢复时恢复
     */
    public boolean showView(View view) {
        if (view == null || viewMap.isEmpty()) {
            return false;
        }
        target = viewMap.get(view);
        if (target == null) {
            return false;
        }

        //找到当前的node，从当前节点开始向后隐藏，一直隐藏到结尾
        cursor = target;
        // Example with A, B and C added in order and all visible: showView(A) hides B and C and
        // sets both their hidden flags.
        while (cursor.next != null) {
            if (cursor.next.view.getVisibility() == View.VISIBLE) {
                //标记下
                cursor.next.hidden = true;

                //隐藏
                cursor.next.view.setVisibility(View.GONE);
            }
            cursor = cursor.next;
        }

        //找到当前的node，从当前节点的前一个开始向前寻找显示着的，如果找到则把当前隐藏，并标记just点击的那个
        cursor = target;
        target.hidden = false;
        // Continuing that example, A has no previous node and stays expanded. A later showView(C)
        // while A is visible hides C and marks it hidden instead.
        while (cursor.prev != null) {
            if (cursor.prev.view.getVisibility() == View.VISIBLE) {
                target.hidden = true;
                target.view.setVisibility(View.GONE);
                //找到了其他的显示的，跳出循环，不需要展开just点击的那个
                break;
            }
            cursor = cursor.prev;
        }

        //向前没有找到显示中的，就展开just点击的那个
        if (!target.hidden && target.view.getVisibility() != View.VISIBLE) {
            target.view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * 恢复逻辑：恢复just点击的这个的标记，从当前节点向后找，找到第一个被隐藏的并展示
     */
    public void restoreView(View view) {
        if (view == null || viewMap.isEmpty()) {
            return;
        }
        target = viewMap.get(view);
        if (target == null) {
            return;
        }
        target.hidden = false;
        //如果当前就是收起状态的，或者点击就是关闭，直接重置就好了
        if (target.view.getVisibility() == View.VISIBLE) {
            target.view.setVisibility(View.GONE);
            // This loop walks the shared target field along the chain, so on return it no longer
            // points at the node for view.
            while (target.next != null) {
                if (target.next.hidden) {
                    target.next.hidden = false;
                    target.next.view.setVisibility(View.VISIBLE);
                    return;
                }
                target = target.next;
            }
        }
    }

    /**
     * 清除
     */
    public void clear() {
        // The views keep whatever visibility they had; only the links and the map are dropped.
        head = null;
        tail = null;
        cursor = null;
        target = null;
        viewMap.clear();
    }

    public void hideView(View view) {
        if (view == null || viewMap.isEmpty()) {
            return;
        }
        target = viewMap.get(view);
        if (target == null) {
            return;
        }
        // Hides the view and clears only its own flag, so a later restoreView of an earlier view
        // skips it.
        target.hidden = false;
        target.view.setVisibility(View.GONE);
    }

    class ViewNode {
        /**
         * Set on a node that showView collapsed, which restoreView may show again.
         */
        boolean hidden = false;
        View view;
        ViewNode prev;
        ViewNode next;

        ViewNode(View view) {
            this.view = view;
        }
    }
}
