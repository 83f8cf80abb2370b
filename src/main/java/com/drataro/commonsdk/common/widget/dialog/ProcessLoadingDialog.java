/*
 * One loading indicator with a message (e.g. "支付中...") for the whole SDK. show replaces any
 * loading dialog still open and cannot be dismissed by the user; cancel closes the current one
 * from any thread, whichever activity showed it.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.app.Activity;
import android.widget.TextView;

public final class ProcessLoadingDialog {
    private static LoadingDialog sDialog;

    private ProcessLoadingDialog() {
    }

    public static synchronized void show(Activity activity, String message) {
        cancel();
        try {
            sDialog = new LoadingDialog(activity, message);
            sDialog.setCancelable(false);
            sDialog.setCanceledOnTouchOutside(false);
            sDialog.show();
        } catch (Throwable ignore) {
            sDialog = null;
        }
    }

    public static synchronized void cancel() {
        if (sDialog != null) {
            try {
                sDialog.cancel();
            } catch (Throwable ignore) {
            }
            sDialog = null;
        }
    }

    private static class LoadingDialog extends BaseDialog {
        private final String message;

        LoadingDialog(Activity activity, String message) {
            super(activity);
            this.message = message;
        }

        @Override
        protected String currentContentViewLayoutName() {
            return "wal_common_process_loading_dialog";
        }

        @Override
        protected void initViews() {
            ((TextView) findViewById(getViewIdValue("loading_tv"))).setText(message);
        }
    }
}
