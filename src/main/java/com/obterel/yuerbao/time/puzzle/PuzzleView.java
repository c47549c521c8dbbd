/*
 * Lays out a template as a FrameLayout of PuzzlePieceView children and coordinates them.
 * applyTemplate creates one piece per slot, sized and placed from the slot's fractional rectangle
 * times this view's layout-param size; setSrcBitmaps or setImageUrls then fill pieces in child
 * order. Tapping a piece toggles a pair of zoom buttons under it and dragging hides them. Hover
 * tracking follows the pointer across pieces, and a drop swaps bitmaps with the piece under the
 * pointer. Piece change events go to one outer listener.
 */
package com.obterel.yuerbao.time.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * 拼图模板绘制类
 */
public class PuzzleView extends FrameLayout
        implements View.OnClickListener, PuzzlePieceView.PieceChangedListener,
        PuzzlePieceView.PieceMoveListener {

    /**
     * Zoom buttons, inflated on first tap and added as a child; selectedPiece is the piece they
     * act on.
     */
    private View scaleControls;
    private PuzzlePieceView selectedPiece;
    /**
     * Piece currently under the dragged pointer, or null.
     */
    PuzzlePieceView hoveredPiece;

    public PuzzleView(Context context) {
        super(context);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In a 600x900 view, a slot (0.25, 0, 0.75, 0.5) becomes a 300x450 piece with left margin 150
     * and top margin 0. Pieces are created in slot order, which setSrcBitmaps and setImageUrls
     * rely on. removeAllViews also detaches the zoom buttons.
     */
    public void applyTemplate(PuzzleTemplate template) {
        removeAllViews();
        for (int i = 0; i < template.pieces.size(); i++) {
            PuzzleTemplate.PuzzleTemplateDes des = template.pieces.get(i);
            PuzzlePieceView pieceView = new PuzzlePieceView(getContext());
            // Touchability is copied at creation, so setTouchable after this call leaves existing
            // pieces unchanged.
            pieceView.setTouchable(touchable);
            int screenWidth = getLayoutParams().width;
            int screenHeight = getLayoutParams().height;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * des.getRect().width()), (int) (screenHeight * des.getRect().height()));
            layoutParams.topMargin = (int) (screenHeight * des.getRect().top);
            layoutParams.leftMargin = (int) (des.getRect().left * screenWidth);

            addView(pieceView, layoutParams);

            pieceView.setOnClickListener(this);
            pieceView.setOnMoveListener(this);
            pieceView.setOnChangedListener(this);

            // The tag records the slot index.
            pieceView.setTag("tag_view_index_" + i);
        }
    }

    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    private PuzzlePieceView.PieceChangedListener changedListener;

    public void setOnChangedListener(final PuzzlePieceView.PieceChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setSrcBitmaps(List<Bitmap> srcBitmaps) {
        // A list whose size differs from the child count is ignored entirely.
        if (srcBitmaps.size() == getChildCount()) {
            for (int i = 0; i < srcBitmaps.size(); i++) {
                ((PuzzlePieceView) getChildAt(i)).setBitmap(srcBitmaps.get(i));
            }
        }
    }

    public void setImageUrls(List<String> imageUrls) {
        // Loads run asynchronously and may finish in any order; each callback keeps its own
        // pieceView, so each bitmap lands on its slot.
        if (!CollectionUtils.isEmpty(imageUrls) && imageUrls.size() == getChildCount()) {
            for (int i = 0, size = imageUrls.size(); i < size; i++) {
                final PuzzlePieceView pieceView = (PuzzlePieceView) getChildAt(i);
                ImageLoader.with(getContext()).load(imageUrls.get(i)).asBitmap()
                        .listener(new ImageLoadListener() {
                            @Override
                            public void onLoadStarted() {

                            }

                            @Override
                            public void onLoadFailed() {

                            }

                            @Override
                            public void onLoadSuccessed(Bitmap bitmap, Object o) {
                                // Skips the update when the hosting activity is already destroyed
                                // by the time the load returns.
                                if (!AndroidUtils.isActivityDestroyed(PuzzleView.this.getContext())) {
                                    pieceView.setBitmap(bitmap);
                                }
                            }
                        }).fetch();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!touchable) {
            return;
        }
        // The buttons are inflated once, and their handlers act on whichever piece is selected at
        // click time.
        if (scaleControls == null) {
            scaleControls = LayoutInflater.from(getContext()).inflate(ToolResources.LayoutRes.time_layout_puzzle_scale, null);
            View bigger = scaleControls.findViewById(ToolResources.IdRes.iv_scale_big);
            View smaller = scaleControls.findViewById(ToolResources.IdRes.iv_scale_small);
            bigger.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPiece != null) {
                        selectedPiece.zoom(true);
                    }
                }
            });
            smaller.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPiece != null) {
                        selectedPiece.zoom(false);
                    }
                }
            });
        }
        // Added at index 0 when detached, for example after removeAllViews; they start hidden so
        // the toggle below shows them.
        if (scaleControls.getParent() == null) {
            addView(scaleControls, 0, new FrameLayout.LayoutParams(AndroidUtils.dp2px(100.0f), AndroidUtils.dp2px(32.0f)));
            scaleControls.setVisibility(GONE);
        }
        // A tap shows the buttons when hidden and hides them otherwise, even when the tap lands on
        // another piece.
        if (scaleControls.getVisibility() == View.GONE) {
            scaleControls.bringToFront();
            scaleControls.setVisibility(VISIBLE);
            // Centres the 100 dp bar on the piece (x = piece centre − 50 dp) and puts its top 38
            // dp above the piece bottom, so its 32 dp height ends 6 dp above that edge.
            scaleControls.setX(v.getLeft() + (v.getRight() - v.getLeft()) / 2 - AndroidUtils.dp2px(50.0f));
            scaleControls.setY(v.getBottom() - AndroidUtils.dp2px(38.0f));
            selectedPiece = (PuzzlePieceView) v;
        } else {
            scaleControls.setVisibility(GONE);
            selectedPiece = null;
        }
    }

    /**
     * Any drag clears the selection and hides the buttons.
     */
    @Override
    public void onDragStart(PuzzlePieceView piece, float x, float y) {
        if (selectedPiece != null) {
            selectedPiece = null;
        }
        if (scaleControls != null && scaleControls.getVisibility() == VISIBLE) {
            scaleControls.setVisibility(GONE);
        }
    }

    @Override
    public void onPieceSwap(PuzzlePieceView draggedPiece, float x, float y) {
        // swap bitmaps with the piece under the drop point
        int pieceCenterX = (int) (draggedPiece.getX() + x);
        int pieceCenterY = (int) (draggedPiece.getY() + y);
        // Adding the dragged piece's position to the piece-local x and y gives the drop point in
        // this layout's coordinates, which getHitRect also uses.
        Rect hitRect = new Rect();
        PuzzlePieceView overPiece = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // The dragged piece and the zoom buttons are excluded; with no break, the last
            // matching child wins.
            if (view instanceof PuzzlePieceView && view != draggedPiece) {
                view.getHitRect(hitRect);
                if (hitRect.contains(pieceCenterX, pieceCenterY)) {
                    overPiece = (PuzzlePieceView) view;
                }
            }
        }

        // setBitmap refits both images, so any pan or zoom on either is discarded. A drop outside
        // every other piece changes nothing.
        if (overPiece != null) {
            Bitmap srcBitmap = draggedPiece.getSrcBitmap();
            draggedPiece.setBitmap(overPiece.getSrcBitmap());
            overPiece.setBitmap(srcBitmap);
        }
    }

    @Override
    public void onPieceHover(PuzzlePieceView piece, float x, float y) {
        // handle hover with other piece
        int pieceCenterX = (int) (piece.getX() + x);
        int pieceCenterY = (int) (piece.getY() + y);
        Rect hitRect = new Rect();
        PuzzlePieceView overPiece = null;
        // Unlike the drop search, this stops at the first match.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PuzzlePieceView && view != piece) {
                view.getHitRect(hitRect);
                if (hitRect.contains(pieceCenterX, pieceCenterY)) {
                    overPiece = (PuzzlePieceView) view;
                    break;
                }
            }
        }

        // Highlight calls happen only when the hovered piece changes. Leaving all pieces
        // unhighlights the old one, and entering a new piece highlights it before unhighlighting
        // the previous one.
        if (overPiece == null) {
            if (hoveredPiece != null) {
                unhighlightPiece(hoveredPiece);
                hoveredPiece = overPiece;
            }
        } else {
            if (hoveredPiece == null) {
                highlightPiece(overPiece);
                hoveredPiece = overPiece;
            } else if (hoveredPiece != overPiece) {
                highlightPiece(overPiece);
                unhighlightPiece(hoveredPiece);
                hoveredPiece = overPiece;
            }
        }
    }

    private void highlightPiece(PuzzlePieceView piece) {

    }

    private void unhighlightPiece(PuzzlePieceView piece) {

    }

    /**
     * Relays each piece's change event to the outer listener, if one is set.
     */
    @Override
    public void onChanged() {
        if (changedListener != null) {
            changedListener.onChanged();
        }
    }

    /**
     * Drops bitmap references on the pieces, removes all children and forgets the buttons, so the
     * next tap inflates them again.
     */
    public void clearPieces() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof PuzzlePieceView) {
                ((PuzzlePieceView) childAt).clearBitmap();
            }
        }
        removeAllViews();
        selectedPiece = null;
        scaleControls = null;
    }
}
