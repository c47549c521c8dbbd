/*
 * Holds one process-wide selection of item ids grouped by group id, plus a title, author and cover
 * for it, all reached through the instance returned by getInstance. Callers add, remove and test
 * ids per group, read counts per group or in total, and flatten all groups into one list. clearAll
 * resets the three strings and the map together.
 */
package com.obterel.yuerbao.time.album.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SelectionStore {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same state.
     */
    private static SelectionStore instance = new SelectionStore();

    public final static SelectionStore getInstance() {
        return instance;
    }

    /**
     * Maps each group id to the set of item ids selected in it; adding the same id twice within
     * one group keeps a single entry.
     */
    private Map<String, HashSet<String>> items = new HashMap<>();

    private String title;// 标题

    private String author;//作者

    private String cover;// 封面

    public void clearAll() {
        author = null;
        cover = null;
        title = null;
        items.clear();
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Builds a new list on each call, in map iteration order; an id added under two different
     * groups appears twice, just as getTotalCount counts it twice.
     */
    public List<String> getAllItems() {
        List<String> lst = new ArrayList<>();
        for (HashSet<String> subIds : items.values()) {
            lst.addAll(subIds);
        }
        return lst;
    }

    public boolean containsItem(String groupId, String itemId) {
        HashSet<String> group = items.get(groupId);
        if (group != null) {
            return group.contains(itemId);
        }
        return false;
    }

    public void addItem(String groupId, String itemId) {
        HashSet<String> group = items.get(groupId);
        if (group == null) {
            group = new HashSet<>(1);
            items.put(groupId, group);
        }
        group.add(itemId);
    }

    public void removeItem(String groupId, String itemId) {
        HashSet<String> group = items.get(groupId);
        if (group != null) {
            group.remove(itemId);
        }
    }

    /**
     * Leaves the emptied set mapped to its key, so countGroup then returns 0 for that group.
     */
    public void clearGroup(String groupId) {
        HashSet<String> group = items.get(groupId);
        if (group != null) {
            group.clear();
        }
    }

    public int countGroup(String groupId) {
        HashSet<String> group = items.get(groupId);
        return group != null ? group.size() : 0;
    }

    public int getTotalCount(){
        int size = 0;
        for(HashSet<String> subItems : items.values()){
            size += subItems.size();
        }
        return size;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
