/*
 * Stand-in for the Unity engine's player activity (the engine is not rebuilt here): a plain
 * ComponentActivity that makes itself UnityPlayer.currentActivity.
 */
package com.unity3d.player;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public class UnityPlayerActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
