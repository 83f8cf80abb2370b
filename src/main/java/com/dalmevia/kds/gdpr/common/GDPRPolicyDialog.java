package com.dalmevia.kds.gdpr.common;

import android.app.Activity;

/**
 * The policy and "ad stay informed" consent dialog: the PolicyDialog pages, shown from the
 * GDPR flows.
 */
public class GDPRPolicyDialog extends PolicyDialog {

    public GDPRPolicyDialog(Activity context, int from) {
        super(context, from);
    }
}
