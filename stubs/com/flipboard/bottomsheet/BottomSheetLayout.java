/* Stand-in for Flipboard's bottomsheet library (not served): a FrameLayout that shows a sheet view
   at its bottom over a dimmed backdrop; a tap on the backdrop or dismissSheet removes it. */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View dim;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /**
     * Shows the sheet at once at its full height and removes it with no animation. Flipboard's
     * library instead slides the sheet up, can stop it at a peek height, and lets the user drag it
     * open or swipe it away.
     */
    public void showWithSheetView(View view) {
        if (sheetView != null) {
            dismissSheet();
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dim = new View(getContext());
        dim.setBackgroundColor(0x80000000);
        dim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheetView = view;
        ViewGroup.LayoutParams given = view.getLayoutParams();
        int height = given != null ? given.height : LayoutParams.WRAP_CONTENT;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (dim != null) {
            removeView(dim);
            dim = null;
        }
    }
}
