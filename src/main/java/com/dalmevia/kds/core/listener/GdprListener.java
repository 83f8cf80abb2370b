/*
 * The player's answer to the GDPR / privacy prompt.
 */
package com.dalmevia.kds.core.listener;

public interface GdprListener {

    void OnGdprAgreeHandler(boolean isAgree);
}
