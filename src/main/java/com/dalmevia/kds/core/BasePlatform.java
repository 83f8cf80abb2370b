/*
 * Base of the platform engine (CpsSdk): keeps the player that last entered the game, which the
 * pay flows read through getPlayer. Until a player enters, getPlayer gives an empty player.
 */
package com.dalmevia.kds.core;

public abstract class BasePlatform {

    private static volatile FFPlayer mPlayer = new FFPlayer();

    public static FFPlayer getPlayer() {
        return mPlayer;
    }

    public void enterGame(FFPlayer player) {
        if (player != null) {
            mPlayer = player;
        }
    }
}
