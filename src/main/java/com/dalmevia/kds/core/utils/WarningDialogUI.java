/*
 * Shows a non-cancelable warning dialog on the UI thread. It calls the confirm callback directly
 * when the activity is unusable or showing the dialog throws, so callers are not left waiting.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;

import com.drataro.commonsdk.common.widget.dialog.WarningDialog;

public class WarningDialogUI {
    public static void show(final Activity activity,
                            final String warningTitle,
                            final String warningMessage,
                            final String confirmedText,
                            final WarningDialog.ConfirmListener confirmListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // Runs the callback synchronously on the calling thread, not the UI thread.
            confirmListener.onConfirmed();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WarningDialog dialog = new WarningDialog(activity, warningTitle,
                            warningMessage, confirmedText, confirmListener);
                    // Neither outside touches nor the back key can dismiss the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Throwable e) {
                    confirmListener.onConfirmed();
                }
            }
        });
    }

}
