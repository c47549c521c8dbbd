/*
 * Item decoration that puts spacing on the left, right and bottom of each item, and also on top.
 * When skipFirstRowTop is set, the first three adapter positions get no top spacing.
 */
package com.obterel.yuerbao.video.home.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spacing;
  private boolean skipFirstRowTop;

  public void setSkipFirstRowTop(boolean skipFirstRowTop) {
    this.skipFirstRowTop = skipFirstRowTop;
  }

  public VideoSpacingDecoration(int spacing) {
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = spacing;
    outRect.right = spacing;
    outRect.bottom = spacing;
    parent.getLayoutManager();

    int position = parent.getChildAdapterPosition(view);

    // When skipping, position 0 keeps only its left spacing, and its right and bottom spacing drop
    // to zero.
    if (skipFirstRowTop && position == 0) {
      outRect.set(spacing, 0, 0, 0);
    } else if (skipFirstRowTop && position <= 2) {
      outRect.top = 0;
    } else {
      outRect.top = spacing;
    }
  }
}
