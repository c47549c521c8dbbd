/*
 * Wraps the TextView that TimeAlbumAdapter builds in code for section header rows; the adapter
 * sets its text through itemView directly.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SectionHeaderHolder extends RecyclerView.ViewHolder {

    SectionHeaderHolder(View itemView) {
        super(itemView);
    }
}
