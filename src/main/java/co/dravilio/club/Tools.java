/*
 * Forwards log messages to a Unity NativeTools object and answers two crash-history queries.
 * InstallCrashHandler writes a JSON report of an uncaught Java exception into an app-private file.
 * TakePendingCrashReports later reads and deletes that file, and on Android 11+ adds ANR and
 * native-crash records from the OS exit history, keeping its own watermark in SharedPreferences.
 * TakePendingAppExitIncidents scans the same history with a separate watermark and reports every
 * exit reason. Both queries return a JSON array string, or null when there is nothing new or
 * something fails.
 */
package co.dravilio.club;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools
{
  /**
   * File under getFilesDir that the crash handler writes and TakePendingCrashReports reads.
   */
  private static final String JAVA_CRASH_FILE = "club_java_crash.json";
  /**
   * Character cap on the trace in every report.
   */
  private static final int MAX_TRACE_CHARS = 4000;
  /**
   * Read cap for an ANR trace; readText checks it before each 8192-byte read, so it can overshoot
   * by up to 8191 bytes.
   */
  private static final int MAX_ANR_READ_BYTES = 512 * 1024;

  // When no crash report has been taken yet, only exits from the last three days are reported.
  private static final long FIRST_RUN_LOOKBACK_MS = 3L * 24L * 60L * 60L * 1000L;
  /**
   * Set only after a successful install, so later calls return early; a failed install leaves it
   * false.
   */
  private static boolean crashHandlerInstalled;

  public static void LogError(String message)
  {
    // Each log level maps to its own method on the NativeTools GameObject.
    UnityPlayer.UnitySendMessage("NativeTools", "OnJavaLogError", message);
  }

  public static void LogWarning(String message)
  {
    UnityPlayer.UnitySendMessage("NativeTools", "OnJavaLogWarning", message);
  }

  public static void LogInfo(String message)
  {
    UnityPlayer.UnitySendMessage("NativeTools", "OnJavaLogInfo", message);
  }

  // Installs a Java uncaught-exception handler that records the crashing thread's stack trace to
  // a file, which TakePendingCrashReports picks up on a later launch. The previous handler is
  // still called afterwards.
  @SuppressWarnings("unused")
  public static void InstallCrashHandler()
  {
    try
    {
      if (crashHandlerInstalled || UnityPlayer.currentActivity == null)
      {
        return;
      }
      Context context = UnityPlayer.currentActivity.getApplicationContext();
      // The file is resolved at install time, so the handler needs no context while crashing.
      File crashFile = new File(context.getFilesDir(), JAVA_CRASH_FILE);
      // The earlier handler is captured before being replaced so it can still be called.
      Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
      {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
          try
          {
            JSONObject report = new JSONObject();
            report.put("Kind", "java");
            report.put("TimestampUnixMs", System.currentTimeMillis());
            report.put("Description", "Uncaught exception on thread " + thread.getName());
            report.put("Trace", truncate(Log.getStackTraceString(throwable), MAX_TRACE_CHARS));
            // Opening the file overwrites it, so only the newest uncaught exception since the last
            // read is kept.
            FileOutputStream stream = new FileOutputStream(crashFile);
            try
            {
              stream.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            finally
            {
              stream.close();
            }
          }
          catch (Throwable ignored)
          {
            // The process is already crashing; nothing left to do.
          }
          if (previous != null)
          {
            // Lets the earlier handler's own handling run after the report is written.
            previous.uncaughtException(thread, throwable);
          }
        }
      });
      crashHandlerInstalled = true;
    }
    catch (Exception e)
    {
      Log.w("NativeTools", "InstallCrashHandler failed", e);
    }
  }

  // Returns a JSON array (string) of crash reports that happened since the previous call:
  // - record written by the Java uncaught-exception handler (previous process died on it),
  // - ANR records from ApplicationExitInfo (Android 11+),
  // - native crash records from ApplicationExitInfo (Android 11+).
  // The Java crash file is read and deleted here.
  @SuppressWarnings("unused")
  public static String TakePendingCrashReports()
  {
    try
    {
      if (UnityPlayer.currentActivity == null)
      {
        return null;
      }
      Context context = UnityPlayer.currentActivity.getApplicationContext();
      JSONArray result = new JSONArray();

      File crashFile = new File(context.getFilesDir(), JAVA_CRASH_FILE);
      if (crashFile.exists())
      {
        try
        {
          FileInputStream stream = new FileInputStream(crashFile);
          // The read is capped at 4000 + 12000 = 16000 bytes: the trace limit plus room for the
          // other fields.
          result.put(new JSONObject(readText(stream, MAX_TRACE_CHARS + 12000)));
        }
        catch (Exception e)
        {
          Log.w("NativeTools", "Unreadable Java crash file", e);
        }
        // Deleted even when unreadable, so a bad file is not retried on every launch.
        crashFile.delete();
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null package means this app, and pid 0 with max 0 asks for all recorded exits.
        List<ApplicationExitInfo> history = activityManager != null
            ? activityManager.getHistoricalProcessExitReasons(null, 0, 0) : null;
        if (history != null)
        {
          SharedPreferences prefs = context.getSharedPreferences("NativeTools", Context.MODE_PRIVATE);
          // Timestamp of the newest exit record seen by a previous call.
          long lastReportTimestamp = prefs.getLong("lastCrashReportTimestamp", 0L);
          if (lastReportTimestamp == 0L)
          {
            // Nothing seen yet: ignore exits older than the lookback window.
            lastReportTimestamp = System.currentTimeMillis() - FIRST_RUN_LOOKBACK_MS;
          }
          // The watermark starts at the old value, so it can only move forward.
          long latestReportTimestamp = lastReportTimestamp;

          for (ApplicationExitInfo info : history)
          {
            if (!context.getPackageName().equals(info.getProcessName()))
            {
              continue;
            }
            long timestamp = info.getTimestamp();
            // The comparison is strict: with a watermark of 1000, a record at 1000 is skipped and
            // one at 1001 is reported and becomes the new watermark.
            if (timestamp <= lastReportTimestamp)
            {
              continue;
            }
            // The watermark moves for every newer exit of this process, even ones not reported, so
            // they are not scanned again.
            if (timestamp > latestReportTimestamp)
            {
              latestReportTimestamp = timestamp;
            }
            int reason = info.getReason();
            if (reason == ApplicationExitInfo.REASON_ANR || reason == ApplicationExitInfo.REASON_CRASH_NATIVE)
            {
              JSONObject report = new JSONObject();
              report.put("Kind", reason == ApplicationExitInfo.REASON_ANR ? "anr" : "native");
              report.put("TimestampUnixMs", timestamp);
              // Lower importance values rank higher, so this is true for foreground or more
              // important processes.
              report.put("Foreground", info.getImportance() <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
              report.put("Description", info.getDescription() != null ? info.getDescription() : "");
              if (reason == ApplicationExitInfo.REASON_ANR)
              {
                report.put("Trace", readAnrThreads(info));
              }
              result.put(report);
            }
          }
          // Saved only when it moved; apply writes asynchronously.
          if (latestReportTimestamp > lastReportTimestamp)
          {
            prefs.edit().putLong("lastCrashReportTimestamp", latestReportTimestamp).apply();
          }
        }
      }
      // An empty array is returned as null.
      return result.length() == 0 ? null : result.toString();
    }
    catch (Exception e)
    {
      Log.w("NativeTools", "TakePendingCrashReports failed", e);
      return null;
    }
  }

  // Extracts the main and Unity player threads from an ANR trace (or the whole trace when neither
  // is found), truncated to the report limit.
  private static String readAnrThreads(ApplicationExitInfo info)
  {
    try
    {
      // A null stream means the OS kept no trace for this exit.
      InputStream traceStream = info.getTraceInputStream();
      if (traceStream == null)
      {
        return "";
      }
      String fullTrace = readText(traceStream, MAX_ANR_READ_BYTES);
      StringBuilder result = new StringBuilder();
      // The main thread block comes first, then UnityMain; each header is the quoted thread name
      // as it appears in the dump.
      appendThreadBlock(result, fullTrace, "\"main\"");
      appendThreadBlock(result, fullTrace, "\"UnityMain\"");
      // Falls back to the whole trace when neither thread header is found.
      String text = result.length() > 0 ? result.toString() : fullTrace;
      return truncate(text, MAX_TRACE_CHARS);
    }
    catch (Exception e)
    {
      return "";
    }
  }

  private static void appendThreadBlock(StringBuilder target, String trace, String threadHeader)
  {
    int start = trace.indexOf(threadHeader);
    if (start < 0)
    {
      return;
    }
    // A block ends at the first blank line after its header: for "\"main\" a\n b\n\n\"x\"" it is
    // "\"main\" a\n b", followed by two newlines.
    int end = trace.indexOf("\n\n", start);
    target.append(end < 0 ? trace.substring(start) : trace.substring(start, end)).append("\n\n");
  }

  private static String readText(InputStream inputStream, int limitBytes) throws IOException
  {
    try
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int total = 0;
      int read;
      while (total < limitBytes && (read = inputStream.read(buffer)) != -1)
      {
        output.write(buffer, 0, read);
        total += read;
      }
      // All bytes are joined before UTF-8 decoding, so a character split between two reads still
      // decodes.
      return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
    finally
    {
      // Closes the caller's stream whether reading succeeds or fails.
      inputStream.close();
    }
  }

  private static String truncate(String text, int limit)
  {
    if (text == null)
    {
      return "";
    }
    // Cuts by UTF-16 char count, not bytes.
    return text.length() > limit ? text.substring(0, limit) : text;
  }

  // Returns a JSON array (string) of process exit records that happened since the previous call,
  // or null when there is nothing new. Only the metadata recorded by the Android OS is included.
  @SuppressWarnings("unused")
  public static String TakePendingAppExitIncidents()
  {
    try
    {
      // ApplicationExitInfo needs Android 11 (API 30).
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || UnityPlayer.currentActivity == null)
      {
        return null;
      }
      Context context = UnityPlayer.currentActivity.getApplicationContext();
      ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager == null)
      {
        return null;
      }
      List<ApplicationExitInfo> history = activityManager.getHistoricalProcessExitReasons(null, 0, 0);
      if (history == null || history.isEmpty())
      {
        return null;
      }
      SharedPreferences prefs = context.getSharedPreferences("NativeTools", Context.MODE_PRIVATE);
      // Separate key, so this and TakePendingCrashReports each consume exits on their own; with 0
      // the first call reports the whole history, with no lookback window.
      long lastTimestamp = prefs.getLong("lastAppExitTimestamp", 0L);
      long latestTimestamp = lastTimestamp;
      JSONArray result = new JSONArray();
      for (ApplicationExitInfo info : history)
      {
        // getHistoricalProcessExitReasons may include other processes of this package.
        if (!context.getPackageName().equals(info.getProcessName()))
        {
          continue;
        }
        long timestamp = info.getTimestamp();
        if (timestamp <= lastTimestamp)
        {
          continue;
        }
        JSONObject record = new JSONObject();
        record.put("TimestampUnixMs", timestamp);
        // The raw ApplicationExitInfo reason code, for any reason.
        record.put("ReasonCode", info.getReason());
        record.put("Foreground", info.getImportance() <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        result.put(record);
        if (timestamp > latestTimestamp)
        {
          latestTimestamp = timestamp;
        }
      }
      // The watermark is saved only when at least one record is returned.
      if (result.length() == 0)
      {
        return null;
      }
      prefs.edit().putLong("lastAppExitTimestamp", latestTimestamp).apply();
      return result.toString();
    }
    catch (Exception e)
    {
      Log.w("NativeTools", "TakePendingAppExitIncidents failed", e);
      return null;
    }
  }
}
