/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkViewHelper: a click listener that ignores a second
 * tap while the first is handled, a toast, and a two-button alert. */
package org.lasque.tusdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

public class TuSdkViewHelper {

    public abstract static class OnSafeClickListener implements View.OnClickListener {
        private static final long INTERVAL = 500;
        private long lastClick;

        @Override
        public final void onClick(View view) {
            long now = SystemClock.elapsedRealtime();
            if (lastClick > 0 && now - lastClick < INTERVAL) {
                return;
            }
            lastClick = now;
            onSafeClick(view);
        }

        public abstract void onSafeClick(View view);
    }

    /** What the alert's buttons do. */
    public interface AlertDelegate {
        void onAlertConfirm(AlertDialog dialog);

        void onAlertCancel(AlertDialog dialog);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog alert(final AlertDelegate delegate, Context context, String title, String message, String cancelText, String confirmText) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (delegate != null) {
                    delegate.onAlertCancel(dialog);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (delegate != null) {
                    delegate.onAlertConfirm(dialog);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
