/*
 * Maps tab ids to editor pages through a fixed static table, and keeps an ordered list of group
 * ids that initTabList fills. A position in that list is a tab position. The methods translate
 * between positions, tab ids and pages, returning null or -1 for out-of-range input or before
 * initTabList.
 */
package com.duanqu.struct.project;

import android.util.SparseArray;

import com.duanqu.struct.asset.AssetGroup;

import java.util.List;

public class UIEditorPageProxy {

    public final static int TAB_ID_EFFECT_FILTER = 1;
    /**
     * 萌贴
     */
    public final static int TAB_ID_EFFECT_OVERLAY_PHIZ = 2;
    /**
     * 字幕
     */
    public final static int TAB_ID_EFFECT_OVERLAY_TEXT = 3;
    public final static int TAB_ID_EFFECT_OVERLAY_DECORATE = 4;
    public final static int TAB_ID_EFFECT_MUSIC = 5;

    private int[] categoryIds;

    /**
     * Keyed by tab ids 1 to 5, with each page at most once, so indexOfValue finds a single key; MV
     * has no entry.
     */
    private static SparseArray<UIEditorPage> EDITORPAGES = new SparseArray<UIEditorPage>();

    static {
        EDITORPAGES.put(TAB_ID_EFFECT_FILTER, UIEditorPage.FILTER_EFFECT);
        EDITORPAGES.put(TAB_ID_EFFECT_OVERLAY_DECORATE, UIEditorPage.OVERLAY_DECORATE);
        EDITORPAGES.put(TAB_ID_EFFECT_OVERLAY_PHIZ, UIEditorPage.OVERLAY_PHIZ);
        EDITORPAGES.put(TAB_ID_EFFECT_OVERLAY_TEXT, UIEditorPage.OVERLAY_TEXT);
        EDITORPAGES.put(TAB_ID_EFFECT_MUSIC, UIEditorPage.AUDIO_MIX);
    }

    public void initTabList(List<? extends AssetGroup> list) {
        categoryIds = new int[list.size()];
        for (int i = 0; i < categoryIds.length; i++) {
            categoryIds[i] = list.get(i).getGroupId();
        }
    }

    public int getId(int pos) {
        return (categoryIds != null && pos >= 0 && pos < categoryIds.length) ? categoryIds[pos] : -1;
    }

    /**
     * Takes a position, not a tab id. A group id missing from the table yields FILTER_EFFECT, and
     * an invalid position yields null. For example, with groups [3, 9], position 0 gives
     * OVERLAY_TEXT and position 1 gives FILTER_EFFECT.
     */
    public UIEditorPage get(int id) {
        UIEditorPage page = null;
        if (categoryIds != null && id >= 0 && id < categoryIds.length) {
            int groupId = categoryIds[id];
            page = EDITORPAGES.get(groupId, UIEditorPage.FILTER_EFFECT);
        }
        return page;
    }

    public static UIEditorPage getPage(int tabId) {
        int idx = EDITORPAGES.indexOfKey(tabId);
        return idx < 0 ? null : EDITORPAGES.valueAt(idx);
    }

    public static int getEditorPageId(UIEditorPage editorPage) {
        int idx = editorPage != null ? EDITORPAGES.indexOfValue(editorPage) : -1;
        // Returns -1 for null or for a page without a table entry, such as MV.
        return idx < 0 ? -1 : EDITORPAGES.keyAt(idx);
    }

    public int index(int tab_id) {
        int idx = -1;
        if (categoryIds != null) {
            for (int i = 0; i < categoryIds.length; i++) {
                if (categoryIds[i] == tab_id) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    /**
     * MV shares the filter tab. With groups [3, 1], MV becomes FILTER_EFFECT, which is key 1 at
     * position 1. Returns -1 if the page or its tab id is not found.
     */
    public int index(UIEditorPage editorPage) {
        int idx = -1;
        if (editorPage != null) {
            if (editorPage == UIEditorPage.MV)
                editorPage = UIEditorPage.FILTER_EFFECT;
            idx = EDITORPAGES.indexOfValue(editorPage);
            if (idx >= 0) {
                idx = index(EDITORPAGES.keyAt(idx));
            }
        }
        return idx;
    }

    public static boolean isOverlayPage(UIEditorPage editorPage) {
        return (editorPage == UIEditorPage.OVERLAY_PHIZ || editorPage == UIEditorPage.OVERLAY_DECORATE || editorPage == UIEditorPage.OVERLAY_TEXT);
    }

}
