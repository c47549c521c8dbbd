/*
 * Shows a block of text clipped to a set number of lines, with an image button, a text label or
 * both that switch between clipped and full display. initAttributes reads XML attributes that
 * choose the line limit, drawables, labels and which controls exist, and findViews binds the child
 * views after inflation. setText or setTextWithState marks the view dirty. The next onMeasure
 * measures the text with no limit, then clips it and shows the controls only when it has more
 * lines than the limit. onClick flips the expanded flag, swaps the control's image or label, and
 * stores the new state in a caller-owned SparseBooleanArray by position so a reused view can
 * restore it.
 */
package com.obterel.yuerbao.tool.tool.knowledge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = ExpandableTextView.class.getSimpleName();

    /**
     * Child with id tv_expandable_text that holds the text; its max line count is what clips the
     * content or shows all of it.
     */
    protected TextView contentView;
    /**
     * Looked up only when needDrawable is set; otherwise it stays null, and every use is guarded
     * by needDrawable.
     */
    protected ImageButton expandButton;
    /**
     * Looked up only when needText is set, with the same null rule as expandButton.
     */
    protected TextView collapseTextView;

    /**
     * Line limit applied while expanded is true, taken from max_collapsed_lines with a default of
     * 8; for example, a 12-line text under the default shows 8 lines plus the control.
     */
    private int maxCollapsedLines;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    /**
     * True is the clipped state: onMeasure applies maxCollapsedLines only while it is true, and
     * expandDrawable and expandText are shown with it. It starts true, so new text appears
     * clipped.
     */
    private boolean expanded = true;
    private boolean needDrawable = true;    //是否需要图片
    private boolean needText = false;  //是否需要文本
    private CharSequence expandText;
    private CharSequence collapseText;

    /**
     * Set whenever the text or the state changes. onMeasure reruns the fit check only while it is
     * set and clears it, so later passes keep the current line limit.
     */
    private boolean isDirty;

    /**
     * Owned by the caller and passed in through setTextWithState; onClick writes the toggled state
     * at position so a rebound view can read it back.
     */
    private SparseBooleanArray checkedStates;
    private int position;

    /**
     * When true, leaving the clipped state hides the controls, and since onClick ignores clicks
     * while an enabled control is hidden, the text cannot be clipped again.
     */
    private boolean onlyExpand;     //是否只展开
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    @Override
    public void setOrientation(int orientation) {
        // As in every method here, an installed Robust patch takes the call through PatchProxy and
        // the original body does not run.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{orientation}, this, changeQuickRedirect, false, 3997)) {
            PatchProxy.accessDispatchVoid(new Object[]{orientation}, this, changeQuickRedirect, false, 3997);
            return;
        }

        // Content and control are stacked, so HORIZONTAL is rejected; any other value goes on to
        // LinearLayout.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 3998)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 3998);
            return;
        }
        // A click counts only when every enabled control is visible, which onMeasure allows only
        // after finding the text too long, so for short text a click does nothing.
        if((!needDrawable || expandButton.getVisibility() == View.VISIBLE) && (!needText || collapseTextView.getVisibility() == View.VISIBLE)){
            expanded = !expanded;
            if(needDrawable){
                // With onlyExpand, moving to the full state hides the control for good; otherwise
                // it stays visible with the swapped image.
                if (onlyExpand && !expanded) {
                    expandButton.setVisibility(GONE);
                } else {
                    expandButton.setVisibility(View.VISIBLE);
                }
                // Marks the view dirty so that the requestLayout below makes onMeasure apply or
                // lift the line limit for the new state.
                isDirty = true;
                expandButton.setImageDrawable(expanded? expandDrawable : collapseDrawable);
            }
            if(needText){
                if (onlyExpand && !expanded) {
                    collapseTextView.setVisibility(GONE);
                } else {
                    collapseTextView.setVisibility(View.VISIBLE);
                }
                isDirty = true;
                collapseTextView.setText(expanded ? expandText : collapseText);
            }
            requestLayout();
            // Skipped when the view was filled through setText alone, because then no state array
            // was supplied.
            if(null != checkedStates){
                checkedStates.put(position, expanded);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 3999)) {
            PatchProxy.accessDispatchVoid(new Object[]{}, this, changeQuickRedirect, false, 3999);
            return;
        }
        super.onFinishInflate();
        // The child views exist only once inflation finishes, so the lookups happen here and not
        // in the constructors; a view built in code without these children keeps contentView null.
        findViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, 4000)) {
            PatchProxy.accessDispatchVoid(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, 4000);
            return;
        }

        // Setup with optimistic case
        // i.e. Everything fits. No button needed
        if (isDirty && getVisibility() != GONE) {
            // Cleared at once so later measure passes skip the check until the text or state
            // changes again; a GONE view is not checked and stays dirty until it is shown.
            isDirty = false;
            if(needDrawable){
                // Controls are hidden and the limit lifted so that the first measure reports the
                // text's real line count.
                expandButton.setVisibility(View.GONE);
            }
            if(needText){
                collapseTextView.setVisibility(GONE);
            }
            contentView.setMaxLines(Integer.MAX_VALUE);

            // Measure
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // If the text fits in collapsed mode, we are done.
            if (contentView.getLineCount() > maxCollapsedLines) {
                // Doesn't fit. Make it collapsed and add the button.
                if (expanded) {
                    // Only the clipped state gets the limit, and in the full state the unlimited
                    // max lines set above stay; for example, with a limit of 8, a 12-line text and
                    // expanded true, 8 lines show.
                    contentView.setMaxLines(maxCollapsedLines);
                }

                if(needDrawable){
                    if (onlyExpand && !expanded) {
                        expandButton.setVisibility(GONE);
                    } else {
                        expandButton.setVisibility(View.VISIBLE);
                    }
                }
                if(needText){
                    if (onlyExpand && !expanded) {
                        collapseTextView.setVisibility(GONE);
                    } else {
                        collapseTextView.setVisibility(View.VISIBLE);
                    }
                }
                // Force the text view to relayout itself without limitation lines
                // then measure again
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // When the view is not dirty or is GONE, it measures with the line limit and control
            // visibility already in place.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Any new text forces a fresh fit check, and empty or null text hides the whole widget, which
     * also delays that check until the view is shown.
     */
    public void setText(CharSequence text) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{text}, this, changeQuickRedirect, false, 4001)) {
            PatchProxy.accessDispatchVoid(new Object[]{text}, this, changeQuickRedirect, false, 4001);
            return;
        }
        isDirty = true;
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text)? GONE : VISIBLE);
    }

    /**
     * Restores the state for position from checkedStates, defaulting to true (clipped) when
     * nothing is stored, then sets the text. checkedStates must not be null, and the view must
     * already have layout params because the height is reset to WRAP_CONTENT.
     */
    public void setTextWithState(CharSequence text, SparseBooleanArray checkedStates, int position) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{text, checkedStates, position}, this, changeQuickRedirect, false, 4002)) {
            PatchProxy.accessDispatchVoid(new Object[]{text, checkedStates, position}, this, changeQuickRedirect, false, 4002);
            return;
        }
        this.checkedStates = checkedStates;
        this.position = position;
        boolean expandState = checkedStates.get(position, true);

        clearAnimation();
        // Set before setText so that the dirty measure which follows applies the restored state.
        expanded = expandState;
        if(needDrawable){
            expandButton.setImageDrawable(expanded? expandDrawable : collapseDrawable);
        }
        if(needText){
            collapseTextView.setText(expanded ? expandText : collapseText);

        }
        setText(text);
        // Any fixed height on the layout params is replaced so the new text decides the height.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public CharSequence getText() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 4003)) {
            return (CharSequence) PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 4003);
        }

        // Returns an empty string, not a failure, when findViews has not yet found the content
        // view.
        return contentView == null ? "" : contentView.getText();
    }

    private void initAttributes(AttributeSet attrs) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{attrs}, this, changeQuickRedirect, false, 4004)) {
            PatchProxy.accessDispatchVoid(new Object[]{attrs}, this, changeQuickRedirect, false, 4004);
            return;
        }
        // Every attribute default is fixed here, before inflation: 8 lines, image control on, text
        // control off, onlyExpand off.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_max_collapsed_lines, 8);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expand_drawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapse_drawable);
        needDrawable = typedArray.getBoolean(R.styleable.ExpandableTextView_need_drawable, true);
        needText = typedArray.getBoolean(R.styleable.ExpandableTextView_need_text, false);
        expandText = typedArray.getString(R.styleable.ExpandableTextView_expand_text);
        collapseText = typedArray.getString(R.styleable.ExpandableTextView_collapse_text);
        onlyExpand = typedArray.getBoolean(R.styleable.ExpandableTextView_only_expand, false);

        if(needDrawable){
        }

        // When the label attributes are missing, the text control falls back to the built-in
        // strings 展开 and 收起.
        if(needText){
            if(expandText == null){
                expandText = "展开";
            }
            if(collapseText == null){
                collapseText = "收起";
            }
        }
        // Released once every attribute has been read; the TypedArray must not be used after this.
        typedArray.recycle();

        // Always aligned vertically
        setOrientation(LinearLayout.VERTICAL);
        // Default Gone until text is set
        setVisibility(GONE);
    }

    /**
     * Looks up only the controls whose flag is on and gives each the image or label for the
     * current state. Both share onClick, so either one toggles.
     */
    private void findViews() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 4005)) {
            PatchProxy.accessDispatchVoid(new Object[]{}, this, changeQuickRedirect, false, 4005);
            return;
        }
        contentView = (TextView) findViewById(R.id.tv_expandable_text);

        if(needDrawable){
            expandButton = (ImageButton) findViewById(R.id.expand_collapse);
            expandButton.setImageDrawable(expanded? expandDrawable : collapseDrawable);
            expandButton.setOnClickListener(this);
        }
        if(needText){
            collapseTextView = (TextView) findViewById(R.id.tv_expand_collapse);
            collapseTextView.setText(expanded? expandText : collapseText);
            collapseTextView.setOnClickListener(this);
        }
    }
}
