/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer: holds the current activity and, in place of
 * the engine, prints each message sent to Unity and records it for an example or test to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> SENT = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + ": " + message);
        SENT.add(new String[]{object, method, message});
    }

    /** Each entry is {object, method, message}, oldest first. */
    public static List<String[]> sentMessages() {
        return new ArrayList<>(SENT);
    }

    public static void clearSentMessages() {
        SENT.clear();
    }
}
