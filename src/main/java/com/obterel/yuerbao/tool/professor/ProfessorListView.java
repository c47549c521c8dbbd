/*
 * Contract for a list screen that exposes its recycler view and can reload.
 */
package com.obterel.yuerbao.tool.professor;

import android.support.v7.widget.RecyclerView;

public interface ProfessorListView {
    RecyclerView getRecyclerView();

    void refresh();
}
