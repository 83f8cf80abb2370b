/*
 * Reports whether the running app is one particular build by requiring both the configured game
 * project id and the app package name to equal fixed values, ignoring case; a null value from
 * either source yields false.
 */
package com.dalmevia.kds.core;

import android.content.Context;

import com.dalmevia.kds.core.config.CPSChannelConfig;

public final class GameIdentifier {

    public static boolean isBladeSpinSurvivorDemoGame(Context context) {
        final String currentGameProjectId = CPSChannelConfig.getCurrentGameProjectId(context);
        final String currentPackageName = context.getPackageName();
        if (currentGameProjectId != null && currentGameProjectId.equalsIgnoreCase("800") &&
                currentPackageName != null && currentPackageName.equalsIgnoreCase("com.ralvidex.zombiewaves.zwzbvi")) {
            return true;
        }
        return false;
    }



}
