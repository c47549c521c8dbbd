/*
 * Keeps a most-recent-first list of distinct items held to a fixed capacity. add moves an equal
 * item that is already present to the front, or inserts the new one after evicting the oldest tail
 * entry when the list is full. getItems hands out the live backing list.
 */
package com.valsaro.minebex.forum.utils;

import android.util.Log;

import java.util.LinkedList;

public class BoundedRecordList<T> {
    private int capacity;
    private LinkedList<T> items;

    public BoundedRecordList(int maxCapacity) {
        capacity = maxCapacity;
        items = new LinkedList<>();
    }

    /**
     * E.g. capacity 3 holding [c,b,a]: add(a) gives [a,c,b], while add(d) evicts a and gives
     * [d,c,b].
     */
    public synchronized void add(T t) {
        if (items != null && items.contains(t)) {
            items.remove(t);
        }
        trimToCapacity();
        items.addFirst(t);
    }

    private synchronized void trimToCapacity() {
        if (size() > capacity - 1) {
            T oldPostId = items.removeLast();
            Log.d("PostRecord", "本次被替换的元素是:" + oldPostId.toString());
        }
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public LinkedList<T> getItems() {
        return items;
    }

    public void setItems(LinkedList<T> newItems) {
        if (newItems != null) {
            items.clear();
            items.addAll(newItems);
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
