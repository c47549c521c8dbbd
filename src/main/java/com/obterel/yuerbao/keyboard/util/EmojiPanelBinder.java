/*
 * Wires views so that one panel takes the soft keyboard's place. The switch-button overloads
 * toggle between panel and keyboard, and the PanelBinding overloads let several trigger views each
 * open the panel showing their own sub-view. Every overload also puts a touch listener on the
 * input that closes an open panel when the finger lifts. Changes made through these listeners are
 * reported to an optional PanelListener, but hidePanel and hidePanelAndKeyboard change visibility
 * without telling it. The click and touch listeners set here replace any the views already had.
 */
package com.obterel.yuerbao.keyboard.util;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Switches between the soft keyboard and a panel in its place: a switch button opens the panel
 * and closes the keyboard, or the other way round; touching the input closes the panel.
 */
public class EmojiPanelBinder {

    public interface PanelListener {
        void onPanelVisibilityChanged(boolean visible);
    }

    public interface InputEventListener {
        /** The input was touched; canShowPanel tells whether the panel was open. A trigger that opens the panel tells true. */
        void onInputEvent(boolean canShowPanel);
    }

    /** A trigger view that opens the panel showing the fragment (or the sub-panel view). */
    public static class PanelBinding {
        final Fragment fragment;
        final View view;
        final View trigger;
        final View.OnClickListener listener;

        public PanelBinding(Fragment fragment, View trigger, View.OnClickListener listener) {
            this.fragment = fragment;
            this.view = null;
            this.trigger = trigger;
            this.listener = listener;
        }

        public PanelBinding(View view, View trigger, View.OnClickListener listener) {
            this.fragment = null;
            this.view = view;
            this.trigger = trigger;
            this.listener = listener;
        }

        /**
         * A fragment's view is read at click time, so it stays null until the fragment has created
         * it; such bindings are skipped when sub-views are switched.
         */
        View panelView() {
            return fragment != null ? fragment.getView() : view;
        }
    }

    private static void setPanelVisible(View panel, boolean visible, PanelListener listener) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onPanelVisibilityChanged(visible);
        }
    }

    public static void bind(final View panel, final View switchButton, final EditText input, final PanelListener listener) {
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's visibility is the only state kept: visible means the keyboard is
                // closed, so each click swaps one for the other.
                if (panel.getVisibility() == View.VISIBLE) {
                    setPanelVisible(panel, false, listener);
                    KeyboardUtils.showKeyboard(input);
                } else {
                    // On opening, the keyboard goes first and then the panel appears; on closing,
                    // the panel goes first and then the keyboard comes back.
                    KeyboardUtils.hideKeyboard(input);
                    setPanelVisible(panel, true, listener);
                }
            }
        });
        // No InputEventListener is passed, so touching the input only closes the panel and tells
        // listener.
        bindInput(panel, input, null, listener);
    }

    public static void bind(View panel, View switchButton, EditText input) {
        bind(panel, switchButton, input, (PanelListener) null);
    }

    public static void bind(View panel, View input, InputEventListener inputListener, PanelListener... listeners) {
        // Only the first PanelListener is used and any extra ones are ignored; passing none gives
        // null. No button is bound, so the panel opens only through other code.
        bindInput(panel, input, inputListener, listeners.length > 0 ? listeners[0] : null);
    }

    public static void bind(final View panel, View input, final PanelListener listener, final PanelBinding... bindings) {
        // Same as the full form, with no InputEventListener.
        bind(panel, input, null, listener, bindings);
    }

    public static void bind(final View panel, View input, final InputEventListener inputListener, final PanelListener listener,
                            final PanelBinding... bindings) {
        bindInput(panel, input, inputListener, listener);
        for (final PanelBinding binding : bindings) {
            binding.trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is passed only for its window token; any view in the same window
                    // would do.
                    KeyboardUtils.hideKeyboard(panel);
                    // Only the clicked binding's sub-view is shown and every other one is gone, so
                    // one sub-view shows at a time; clicking the trigger of the sub-view already
                    // shown keeps it shown.
                    for (PanelBinding other : bindings) {
                        if (other.panelView() != null) {
                            other.panelView().setVisibility(other == binding ? View.VISIBLE : View.GONE);
                        }
                    }
                    setPanelVisible(panel, true, listener);
                    if (binding.listener != null) {
                        binding.listener.onClick(v);
                    }
                    // Reports true because the panel is open now, matching what the next touch on
                    // the input will report.
                    if (inputListener != null) {
                        inputListener.onInputEvent(true);
                    }
                }
            });
        }
    }

    private static void bindInput(final View panel, final View input, final InputEventListener inputListener,
                                  final PanelListener listener) {
        input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts once per tap, on ACTION_UP; visibility is read before closing, so the
                // listener learns whether the panel was open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean open = panel.getVisibility() == View.VISIBLE;
                    if (inputListener != null) {
                        inputListener.onInputEvent(open);
                    }
                    if (open) {
                        setPanelVisible(panel, false, listener);
                    }
                }
                // Returning false lets the input handle the touch too, so it still takes focus and
                // can raise the keyboard.
                return false;
            }
        });
    }

    public static void hidePanel(View panel) {
        // No PanelListener is told of this change.
        panel.setVisibility(View.GONE);
    }

    public static void hidePanelAndKeyboard(View panel) {
        panel.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(panel);
    }
}
