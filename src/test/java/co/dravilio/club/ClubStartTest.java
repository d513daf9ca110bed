/*
 * Checks the wiring of a launch: the application's class, the launched activity recorded both as
 * Unity's current activity and as ClubUnityPlayerActivity.instance, and a created
 * BraintreeAPI.instance. It then drives the activity to destruction and compares, in order, the
 * messages logged under the ClubAppLifecycleTracker tag, where the active count rises on start and
 * falls on stop.
 */
package co.dravilio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: the README's start command runs this with the log on stdout. */
public class ClubStartTest extends LaunchedAppTest {
    @Test
    public void startsTheApplicationAndTheLauncherActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClubApplication);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, ClubUnityPlayerActivity.instance);
        assertNotNull(BraintreeAPI.instance);

        // Only the start and stop lines carry the count, after two spaces.
        app.pause().stop().destroy();
        List<String> lifecycle = ShadowLog.getLogsForTag("ClubAppLifecycleTracker").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of(
                "Activity Created: ClubUnityPlayerActivity",
                "Activity Started: ClubUnityPlayerActivity  (active: 1)",
                "Activity Resumed: ClubUnityPlayerActivity",
                "Activity Paused: ClubUnityPlayerActivity",
                "Activity Stopped: ClubUnityPlayerActivity  (active: 0)",
                "Activity Destroyed: ClubUnityPlayerActivity"), lifecycle);
    }
}
