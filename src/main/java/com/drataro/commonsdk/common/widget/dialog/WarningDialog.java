/*
 * A notice with a title, a message and one button. Pressing the button closes the dialog and then
 * calls the ConfirmListener, which is how callers go on (e.g. leave the game) after the notice.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WarningDialog extends BaseDialog {
    private final String title;
    private final String message;
    private final String confirmedText;
    private final ConfirmListener confirmListener;

    public WarningDialog(Activity activity, String title, String message, String confirmedText,
                         ConfirmListener confirmListener) {
        super(activity);
        this.title = title;
        this.message = message;
        this.confirmedText = confirmedText;
        this.confirmListener = confirmListener;
    }

    @Override
    protected String currentContentViewLayoutName() {
        return "wal_common_base_warning_dialog";
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(getViewIdValue("title_tv"))).setText(title);
        ((TextView) findViewById(getViewIdValue("content_tv"))).setText(message);
        Button confirmBtn = findViewById(getViewIdValue("confirm_btn"));
        confirmBtn.setText(confirmedText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                confirmListener.onConfirmed();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirmed();
    }
}
