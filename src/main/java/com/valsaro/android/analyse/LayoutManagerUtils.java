/*
 * Turns any RecyclerView layout manager into a single first and last visible adapter position, so
 * exposure tracking works the same way for linear, grid and staggered lists. Linear-style managers
 * answer directly. A staggered grid reports one position per span, which is reduced to the
 * smallest for the first position and the largest for the last. Any other manager yields 0 for
 * both.
 */
package com.valsaro.android.analyse;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LayoutManagerUtils {

    public static int findFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One slot per span, which the staggered manager fills with that span's first visible
            // position; for example, {4, 3} for two spans gives 3.
            int[] firstVisibleItemPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItemPositions);
            return minPosition(firstVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Unknown layout managers report position 0 rather than a sentinel.
        return 0;
    }

    public static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int lastItem;
        if (layoutManager instanceof LinearLayoutManager) {
            lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastVisibleItemPositions);
            lastItem = maxPosition(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            lastItem = 0;
        }
        return lastItem;
    }

    /**
     * Seeds the result with the first element, so the array must be non-empty; the span count
     * sizes it.
     */
    private static int minPosition(int[] positions) {
        int min = positions[0];
        for (int p : positions) {
            min = p < min ? p : min;
        }
        return min;
    }

    private static int maxPosition(int[] positions) {
        int max = positions[0];
        for (int p : positions) {
            max = p > max ? p : max;
        }
        return max;
    }

}
