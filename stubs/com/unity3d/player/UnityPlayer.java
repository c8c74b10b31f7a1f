/*
 * Plain stand-in for the Unity engine's UnityPlayer (com.unity3d.player), written for this
 * project's calls only: it is not the Unity engine. The game's current activity is a plain field,
 * and every message sent to the game is printed as one line on standard output.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
