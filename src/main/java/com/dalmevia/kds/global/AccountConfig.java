/*
 * Account set-up values (game id, offline mode, debug); they are the fields of CpsConfig.
 */
package com.dalmevia.kds.global;

public class AccountConfig extends CpsConfig {
}
