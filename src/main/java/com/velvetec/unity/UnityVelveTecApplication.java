package com.velvetec.unity;

import android.app.Application;

/**
 * The application base that the game's application extends.
 */
public class UnityVelveTecApplication extends Application {
}
