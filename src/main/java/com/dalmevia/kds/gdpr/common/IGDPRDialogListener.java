package com.dalmevia.kds.gdpr.common;

/**
 * The answer of a consent dialog: agree (positive) or refuse (negative).
 */
public interface IGDPRDialogListener {
    void onPositiveClick();

    void onNegativeClick();
}
