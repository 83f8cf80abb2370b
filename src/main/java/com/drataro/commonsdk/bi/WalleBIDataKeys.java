/*
 * Shared BI state read by the account requests: BI_CPS_IS_BIND marks a login made to bind an
 * account, and the guest login sends it as bindFlag 1 or 0. Nothing in this build sets it, so
 * guest logins send 0.
 */
package com.drataro.commonsdk.bi;

public class WalleBIDataKeys {

    public static boolean BI_CPS_IS_BIND = false;
}
