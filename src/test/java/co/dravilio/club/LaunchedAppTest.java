package co.dravilio.club;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches the app as its manifest declares it, and reads what the game receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedAppTest {
    protected ActivityController<ClubUnityPlayerActivity> app;
    protected ClubUnityPlayerActivity activity;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(ClubUnityPlayerActivity.class).setup();
        activity = app.get();
    }

    /** The messages that the game object received so far, each as "method: message". */
    protected static List<String> received(String gameObject) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(gameObject + "."))
                .map(msg -> msg.substring(gameObject.length() + 1)).collect(Collectors.toList());
    }

    /** Waits up to five seconds for the game object to have received count messages. */
    protected static List<String> awaitReceived(String gameObject, int count) throws InterruptedException {
        for (int i = 0; i < 500 && received(gameObject).size() < count; i++) {
            Thread.sleep(10);
        }
        return received(gameObject);
    }
}
