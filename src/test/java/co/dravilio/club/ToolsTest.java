/*
 * Checks Tools and NativeTests: calls that return through the native bridge, log forwarding to the
 * game object NativeTools, a Java crash handler chained in front of the previous default handler,
 * and reports built from the ActivityManager's recorded exits of this app. Crash reports and
 * app-exit incidents are each handed out once and then answer null, and each kind keeps its own
 * mark, so taking one kind leaves the other pending. The exit helper records each exit relative to
 * a now that is fixed when the test instance is built.
 */
package co.dravilio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

public class ToolsTest extends LaunchedAppTest {
    /**
     * Three thread blocks: ANR reports keep the main and UnityMain blocks, each followed by a
     * blank line, and drop Signal Catcher.
     */
    private static final String ANR_TRACE = "\"main\" prio=5 tid=1 Blocked\n  at Game.wait(Game.java:1)\n\n"
            + "\"Signal Catcher\" daemon prio=10\n  at Native.catch\n\n"
            + "\"UnityMain\" prio=5 tid=20 Native\n  at Unity.frame";

    @Test
    public void nativeTestsAnswerThroughTheBridge() {
        assertTrue(NativeTests.NativeTest_Bool(true));
        assertFalse(NativeTests.NativeTest_Bool(false));
        // NativeTest_Int answers its argument plus one, so 7 gives 8; the String case checks that
        // a non-ASCII character survives the round trip.
        assertEquals(8, NativeTests.NativeTest_Int(7));
        assertEquals("héllo", NativeTests.NativeTest_String("héllo"));
    }

    @Test
    public void logsReachNativeTools() {
        Tools.LogError("e");
        Tools.LogWarning("w");
        Tools.LogInfo("i");
        assertEquals(List.of("OnJavaLogError: e", "OnJavaLogWarning: w", "OnJavaLogInfo: i"), received("NativeTools"));
    }

    @Test
    public void javaCrashIsReportedOnceAndThePreviousHandlerStillRuns() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // A recording handler installed first becomes the previous handler that Tools must still
        // pass each crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        try {
            Tools.InstallCrashHandler();
            IllegalStateException crash = new IllegalStateException("boom");
            // The thread is never started; only its name reaches the report's Description.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("Worker"), crash);
            assertEquals(List.of(crash), passedOn);

            JSONObject report = new JSONArray(Tools.TakePendingCrashReports()).getJSONObject(0);
            assertEquals("java", report.getString("Kind"));
            assertEquals("Uncaught exception on thread Worker", report.getString("Description"));
            assertTrue(report.getString("Trace").startsWith("java.lang.IllegalStateException: boom"));
            // Taking the reports removes them, so the second take answers null.
            assertNull(Tools.TakePendingCrashReports());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void withNoCurrentActivityNothingIsInstalledOrTaken() {
        // Clears the installed flag, so the check below shows no handler going in for lack of an
        // activity rather than because one was already installed.
        ReflectionHelpers.setStaticField(Tools.class, "crashHandlerInstalled", false);
        // An ANR is recorded, so the null answers below come from the missing activity and not
        // from an empty exit history.
        exit(ApplicationExitInfo.REASON_ANR, 1000, "co.dravilio.club");
        UnityPlayer.currentActivity = null;
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Tools.InstallCrashHandler();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertNull(Tools.TakePendingCrashReports());
        assertNull(Tools.TakePendingAppExitIncidents());
    }

    @Test
    public void anrAndNativeExitsOfThisProcessWithinTheWindowAreReportedOnce() throws Exception {
        exit(ApplicationExitInfo.REASON_ANR, 1000, "co.dravilio.club");
        exit(ApplicationExitInfo.REASON_CRASH_NATIVE, 2000, "co.dravilio.club");
        // Of these five exits only the first two count: a self exit is not a crash, the :remote
        // process is another process, and four days ago lies outside the window.
        exit(ApplicationExitInfo.REASON_EXIT_SELF, 3000, "co.dravilio.club");
        exit(ApplicationExitInfo.REASON_ANR, 500, "co.dravilio.club:remote");
        exit(ApplicationExitInfo.REASON_ANR, 4L * 24 * 3600 * 1000, "co.dravilio.club");

        JSONArray reports = new JSONArray(Tools.TakePendingCrashReports());
        assertEquals(2, reports.length());
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            if (report.getString("Kind").equals("anr")) {
                assertEquals("\"main\" prio=5 tid=1 Blocked\n  at Game.wait(Game.java:1)\n\n"
                        + "\"UnityMain\" prio=5 tid=20 Native\n  at Unity.frame\n\n", report.getString("Trace"));
            } else {
                assertEquals("native", report.getString("Kind"));
            }
            assertTrue(report.getBoolean("Foreground"));
        }
        assertNull(Tools.TakePendingCrashReports());

        // The newest exit already reported was 1000 ms ago, so a crash 1500 ms ago is older than
        // that mark and skipped, while the one 10 ms ago is reported with TimestampUnixMs now -
        // 10.
        exit(ApplicationExitInfo.REASON_CRASH_NATIVE, 1500, "co.dravilio.club");
        exit(ApplicationExitInfo.REASON_CRASH_NATIVE, 10, "co.dravilio.club");
        JSONArray later = new JSONArray(Tools.TakePendingCrashReports());
        assertEquals(1, later.length());
        assertEquals(now - 10, later.getJSONObject(0).getLong("TimestampUnixMs"));
    }

    @Test
    public void appExitIncidentsAreReportedOnceWithTheirOwnMark() throws Exception {
        exit(ApplicationExitInfo.REASON_ANR, 2000, "co.dravilio.club");
        exit(ApplicationExitInfo.REASON_USER_REQUESTED, 1000, "co.dravilio.club");
        exit(ApplicationExitInfo.REASON_LOW_MEMORY, 500, "co.dravilio.club:remote");
        // Taking crash reports first shows the ANR still counted as an incident, because incidents
        // keep their own mark; the low-memory exit of :remote is left out.
        Tools.TakePendingCrashReports();

        JSONArray incidents = new JSONArray(Tools.TakePendingAppExitIncidents());
        assertEquals(2, incidents.length());
        // The order of incidents is not fixed, so the user-requested one is picked by its reason
        // code.
        JSONObject userRequested = incidents.getJSONObject(0).getInt("ReasonCode") == ApplicationExitInfo.REASON_USER_REQUESTED
                ? incidents.getJSONObject(0) : incidents.getJSONObject(1);
        assertEquals(now - 1000, userRequested.getLong("TimestampUnixMs"));
        assertTrue(userRequested.getBoolean("Foreground"));
        assertNull(Tools.TakePendingAppExitIncidents());
    }

    private final long now = System.currentTimeMillis();

    /** Records an exit of the given process, msAgo before the test began. */
    private void exit(int reason, long msAgo, String process) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(reason).setTimestamp(now - msAgo).setProcessName(process)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .setTraceInputStream(new ByteArrayInputStream(ANR_TRACE.getBytes(StandardCharsets.UTF_8)))
                .build());
    }
}
