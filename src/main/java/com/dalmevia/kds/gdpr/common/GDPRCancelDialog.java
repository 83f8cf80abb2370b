/*
 * Builds the dialog shown after a consent refusal: a title-less window on a transparent background
 * with two buttons, both wired to one onClick. A click always dismisses the dialog first. Then, if
 * a listener was set, the back button reports onPositiveClick and any other view reports
 * onNegativeClick. Without a listener the click only closes the dialog.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.dalmevia.kds.core.R;

/**
 * Asked after a refusal: going back reports a positive answer, leaving reports a negative one.
 */
public class GDPRCancelDialog extends Dialog implements View.OnClickListener {
    private IGDPRDialogListener mListener;

    public GDPRCancelDialog(Activity context, int from) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdkds_dialog_gdpr_cancel_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        findViewById(R.id.gdpr_cancel_back_btn).setOnClickListener(this);
        findViewById(R.id.gdpr_cancel_exit_btn).setOnClickListener(this);
    }

    public void setDialogListener(IGDPRDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener == null) {
            return;
        }
        // Only the back button counts as positive, so any other clickable view wired here reports
        // a refusal.
        if (v.getId() == R.id.gdpr_cancel_back_btn) {
            mListener.onPositiveClick();
        } else {
            mListener.onNegativeClick();
        }
    }
}
