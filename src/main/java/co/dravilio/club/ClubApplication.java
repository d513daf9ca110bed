/*
 * Extends the base Unity application so that, after the base setup in onCreate, it registers a
 * tracker for every activity lifecycle event. The tracker logs each transition with the activity's
 * simple class name and keeps a running count of activities that are started but not yet stopped,
 * which it logs on each start and stop.
 */
package co.dravilio.club;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.velvetec.unity.UnityVelveTecApplication;

public class ClubApplication extends UnityVelveTecApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ClubAppLifecycleTracker());
    }

    public static class ClubAppLifecycleTracker implements Application.ActivityLifecycleCallbacks  {
        /**
         * Counts start events minus stop events, for example two starts and one stop leave 1; it
         * is only logged, never read elsewhere.
         */
        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.i("ClubAppLifecycleTracker", "Activity Created: " + activity.getClass().getSimpleName());
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("ClubAppLifecycleTracker", "Activity Destroyed: " + activity.getClass().getSimpleName());
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("ClubAppLifecycleTracker", "Activity Paused: " + activity.getClass().getSimpleName());
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("ClubAppLifecycleTracker", "Activity Resumed: " + activity.getClass().getSimpleName());
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
        @Override
        public void onActivityStarted(Activity activity) {
            // Pre-increment so the logged count already includes this activity; the stop handler
            // decrements before logging in the same way.
            ++numStarted;
            Log.i("ClubAppLifecycleTracker", "Activity Started: " + activity.getClass().getSimpleName() + "  (active: " + numStarted + ")");
        }
        @Override
        public void onActivityStopped(Activity activity) {
            --numStarted;
            Log.i("ClubAppLifecycleTracker", "Activity Stopped: " + activity.getClass().getSimpleName() + "  (active: " + numStarted + ")");
        }
    }
}
