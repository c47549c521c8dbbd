/*
 * One node in a singly linked list of guide dialogs: show() opens its dialog class with the given
 * arguments in the fragment's child fragment manager. Dismissal, a false shouldShow or a failed
 * creation each pass control to the next node after onFinish.
 */
package com.obterel.yuerbao.time.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obterel.yuerbao.time.guide.dialog.UserGuideDialogFragment;
import com.valsaro.android.utils.AndroidUtils;

public abstract class UserGuideStep {
    private Bundle arguments;
    private Class<? extends UserGuideDialogFragment> dialogClass;
    /**
     * Set on the first show() call even when the activity is destroyed, so each step runs at most
     * once.
     */
    private boolean shown;
    private UserGuideStep next;

    public final int priority;

    public UserGuideStep(Class<? extends UserGuideDialogFragment> dialogClass, Bundle arguments, int priority) {
        this.dialogClass = dialogClass;
        this.arguments = arguments;
        this.priority = priority;
    }

    public abstract boolean shouldShow();

    public void onActivate() {
    }

    public void onFinish() {
    }

    public UserGuideStep getNext() {
        return next;
    }

    public void setNext(UserGuideStep next) {
        this.next = next;
    }

    public void show(final Fragment fragment) {
        if (shown) {
            return;
        }

        shown = true;
        if (AndroidUtils.isActivityDestroyed(fragment.getActivity())) {
            return;
        }

        onActivate();
        if (!shouldShow()) {
            showNext(fragment);
            return;
        }

        // Creates the dialog reflectively, so each dialog class needs a public no-argument
        // constructor; any failure skips to the next step.
        try {
            UserGuideDialogFragment dialogFragment = dialogClass.newInstance();
            if (arguments != null) {
                dialogFragment.setArguments(arguments);
            }
            dialogFragment.show(fragment.getChildFragmentManager(), dialogFragment.getClass().getSimpleName());

            // Advancing on dismissal is what chains the dialogs: the next step opens only after
            // this one closes.
            dialogFragment.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showNext(fragment);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showNext(fragment);
        }
    }

    private void showNext(Fragment fragment) {
        onFinish();
        UserGuideStep next = getNext();
        if (next != null) {
            next.show(fragment);
        }
    }
}
