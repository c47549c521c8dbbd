/*
 * A vertical LinearLayout that cuts a child TextView to a set number of lines and shows a toggle,
 * as an image button, a text view or both. A click flips the expanded flag, sets pendingMeasure
 * and requests layout. onMeasure then measures the text at full length, decides whether it is long
 * enough to need the toggle, and measures again with the limit applied. When the view is reused in
 * a list, bindState reads and writes each row's flag in a shared SparseBooleanArray keyed by
 * position. The child views are looked up in onFinishInflate, so the view has to come from a
 * layout that contains them.
 */
package com.obterel.yuerbao.tool.knowledge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ExpandableTextView.class.getSimpleName();

    /**
     * Read from attributes, 8 by default; text at or under this length shows no toggle.
     */
    private int maxCollapsedLines;//最大折叠行数

    /**
     * The {@link android.widget.ImageView} which is being used to toggle the expanded/collapsed state of the text.
     */
    protected ImageButton expandButton;
    protected TextView expandTextView;
    /*展开收起图片*/
    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    /*是否仅有展开功能*/
    private boolean onlyExpand;
    protected TextView contentView;

      /*展开收起文字*/
    private CharSequence expandText;
    private CharSequence collapseText;

    /**
     * Set by clicks and setText; only then does onMeasure run the two-pass measuring, so other
     * layouts keep their result.
     */
    private boolean pendingMeasure;
    /**
     * While true, onMeasure cuts the text to maxCollapsedLines and the toggle shows expandDrawable
     * and expandText.
     */
    private boolean expanded = true;
    private boolean needDrawable = true;
    private boolean needText = false;

    /**
     * Shared with the adapter; this view writes its own flag at position after each click.
     */
    private SparseBooleanArray positionStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Rejects HORIZONTAL, because the text and toggle are laid out in a column.
     */
    @Override
	public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException(
                    "ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the toggle in use is hidden, such as when the text is short.
        if (needDrawable && expandButton.getVisibility() != View.VISIBLE) {
            return;
        }

        if (needText && expandTextView.getVisibility() != View.VISIBLE) {
            return;
        }

        expanded = !expanded;
        if (needDrawable) {
            // With onlyExpand, the toggle disappears once the flag turns false, so the text cannot
            // be cut short again.
            if (onlyExpand && !expanded) {
                expandButton.setVisibility(GONE);
            } else {
                expandButton.setVisibility(VISIBLE);
            }

            pendingMeasure = true;
            expandButton.setImageDrawable(expanded ? expandDrawable: collapseDrawable);
        }

        if (needText) {
            if (onlyExpand && !expanded) {
                expandTextView.setVisibility(GONE);
            } else {
                expandTextView.setVisibility(VISIBLE);
            }

            pendingMeasure = true;
            expandTextView.setText(expanded ? expandText : collapseText);
        }

        // The new layout pass reaches onMeasure with pendingMeasure set, which reapplies the line
        // limit.
        requestLayout();
        if (positionStates != null) {
            positionStates.put(position, expanded);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A GONE view or one with nothing pending is measured normally, keeping the current
        // maxLines.
        if (!pendingMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        pendingMeasure = false;

        // Both toggles are hidden and the limit lifted before the first pass, so getLineCount
        // reports the full text.
        if (needDrawable) {
            expandButton.setVisibility(GONE);
        }

        if (needText) {
            expandTextView.setVisibility(GONE);
        }

        contentView.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int lineCount = contentView.getLineCount();

        // Short text stops after the first pass, so the toggles stay GONE and the text is shown in
        // full.
        if (lineCount <= maxCollapsedLines) {
            return;
        }

        // For example, with a limit of 8 and 12 lines of text, a true flag gives 8 lines and a
        // visible toggle, and a false flag keeps all 12.
        if (expanded) {
            contentView.setMaxLines(maxCollapsedLines);
        }

        if (needDrawable) {
            if (onlyExpand && !expanded) {
                expandButton.setVisibility(GONE);
            } else {
                expandButton.setVisibility(VISIBLE);
            }
        }

        if (needText) {
            if (onlyExpand && !expanded) {
                expandTextView.setVisibility(GONE);
            } else {
                expandTextView.setVisibility(VISIBLE);
            }
        }

        // The second pass is needed because the line limit and toggle visibility changed after the
        // first measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Empty text hides the whole view; any other text shows it and triggers a new measurement.
     */
    public void setText(CharSequence text) {
        pendingMeasure = true;
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void bindState(CharSequence text, SparseBooleanArray positionStates, int position) {
        this.positionStates = positionStates;
        this.position = position;
        // Positions never stored read as true, so a new row starts cut short.
        final boolean isExpanded = positionStates.get(position, true);
        clearAnimation();
        expanded = isExpanded;
        if (needDrawable) {
            expandButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        }

        if (needText) {
            expandTextView.setText(expanded ? expandText : collapseText);
        }

        setText(text);
        // Needs layout params, meaning the view is already attached to a parent; the height is
        // reset so a reused row can grow or shrink.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public CharSequence getText() {
        // Returns "" before the child views are bound.
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    private void initAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_max_collapsed_lines, 8);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expand_drawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapse_drawable);
        needDrawable = typedArray.getBoolean(R.styleable.ExpandableTextView_need_drawable, true);
        needText = typedArray.getBoolean(R.styleable.ExpandableTextView_need_text, false);
        expandText = typedArray.getString(R.styleable.ExpandableTextView_expand_text);
        collapseText = typedArray.getString(R.styleable.ExpandableTextView_collapse_text);
        onlyExpand = typedArray.getBoolean(R.styleable.ExpandableTextView_only_expand, false);

        if (needDrawable) {
        }

        // Without toggle text attributes, the "展开"/"收起" labels are used.
        if (needText) {
            if (expandText == null) {
                expandText = "展开";
            }

            if (collapseText == null) {
                collapseText = "收起";
            }
        }

        typedArray.recycle();
        setOrientation(VERTICAL);
        // Starts hidden until setText is given non-empty text.
        setVisibility(GONE);
    }

    /**
     * Called by {@link #onFinishInflate} to bind the child views.
     */
    private void bindViews() {
        // Looks up only the children the flags need; the toggle ids are required only when their
        // flag is on.
        contentView = (TextView) findViewById(R.id.tv_expandable_text);
        if (needDrawable) {
            expandButton = (ImageButton) findViewById(R.id.expand_collapse);
            expandButton.setImageDrawable(expanded ? expandDrawable: collapseDrawable);
            expandButton.setOnClickListener(this);
        }

        if (needText) {
            expandTextView = (TextView) findViewById(R.id.tv_expand_collapse);
            expandTextView.setText(expanded ? expandText : collapseText);
            expandTextView.setOnClickListener(this);
        }
    }

}
