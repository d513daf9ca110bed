/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It keeps the
 * current activity and writes every message meant for the game to the Android log under the tag
 * "Unity", as "gameObject.method: message", so a run can read what the game receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
