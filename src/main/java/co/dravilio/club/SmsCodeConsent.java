/*
 * Connects Unity to the Play Services SMS user consent flow. Start and Stop move onto the UI
 * thread, where startOnUiThread first ends any earlier session. It then registers an
 * activity-result launcher, a resume observer and an SMS_RETRIEVED receiver before asking Play
 * Services to start listening. The receiver checks the consent intent and either launches it or
 * stores it in pendingConsentIntent for the resume observer. The four static fields form one
 * session, and stopOnUiThread clears them after a consent result, on a failed retrieval status, on
 * any start exception and at the next Start.
 */
package co.dravilio.club;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

/**
 * Starts the Google Play Services SMS user consent flow and forwards the retrieved SMS message
 * to Unity. A consent intent is launched right away only while the activity is resumed; otherwise
 * it is kept and launched on the next resume.
 */
public class SmsCodeConsent
{
  private static final String TAG = "SmsCodeConsent";
  /**
   * Name of the Unity GameObject that receives OnConsentClosed and OnSmsMessage.
   */
  private static final String RECEIVER = "SmsCodeConsentReceiver";
  /**
   * Key for the launcher in the activity's result registry; the earlier launcher is unregistered
   * before a new one is registered under it.
   */
  private static final String REGISTRY_KEY = "club_sms_code_consent";
  /**
   * Package that the resolved consent activity must belong to.
   */
  private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

  private static BroadcastReceiver smsReceiver;
  private static ActivityResultLauncher<Intent> consentLauncher;
  private static LifecycleEventObserver resumeObserver;
  /**
   * Consent intent that arrived while the activity was not resumed; it is launched and cleared on
   * the next ON_RESUME.
   */
  private static Intent pendingConsentIntent;

  @SuppressWarnings("unused")
  public static void Start()
  {
    Activity activity = UnityPlayer.currentActivity;
    // The result registry and lifecycle used later come from ComponentActivity, so any other
    // activity type is skipped.
    if (!(activity instanceof ComponentActivity))
    {
      Log.w(TAG, "Start skipped: current activity is not a ComponentActivity");
      return;
    }
    // Registration and lifecycle observer changes are done on the UI thread.
    activity.runOnUiThread(() -> startOnUiThread((ComponentActivity) activity));
  }

  @SuppressWarnings("unused")
  public static void Stop()
  {
    Activity activity = UnityPlayer.currentActivity;
    if (activity == null)
    {
      return;
    }
    activity.runOnUiThread(() -> stopOnUiThread(activity));
  }

  private static void startOnUiThread(ComponentActivity activity)
  {
    try
    {
      // Ends a previous session, so calling Start twice leaves only one receiver, observer and
      // launcher.
      stopOnUiThread(activity);

      consentLauncher = activity.getActivityResultRegistry().register(
          REGISTRY_KEY,
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            // Sent for every result, including a cancelled one, and before any message.
            UnityPlayer.UnitySendMessage(RECEIVER, "OnConsentClosed", "");
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
            {
              String message = result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
              if (message != null)
              {
                UnityPlayer.UnitySendMessage(RECEIVER, "OnSmsMessage", message);
              }
            }
            // Each Start handles a single consent, so another SMS needs another Start.
            stopOnUiThread(activity);
          });

      resumeObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME && pendingConsentIntent != null && consentLauncher != null)
        {
          Intent intent = pendingConsentIntent;
          // Cleared before launching, so a later resume cannot launch the same intent a second
          // time.
          pendingConsentIntent = null;
          consentLauncher.launch(intent);
        }
      };
      activity.getLifecycle().addObserver(resumeObserver);

      smsReceiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context context, Intent intent)
        {
          handleSmsRetrieved(activity, intent);
        }
      };
      IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
      // From Android 13 the exported flag must be given; the broadcast comes from the Play
      // Services process, and SEND_PERMISSION limits who can send it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
        activity.registerReceiver(smsReceiver, filter,
            SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
      }
      else
      {
        activity.registerReceiver(smsReceiver, filter,
            SmsRetriever.SEND_PERMISSION, null);
      }

      // A null sender number accepts a message from any sender; a failure is only logged and
      // leaves the session registered.
      SmsRetriever.getClient(activity).startSmsUserConsent(null)
          .addOnFailureListener(e -> Log.w(TAG, "startSmsUserConsent failed", e));
    }
    catch (Exception e)
    {
      Log.e(TAG, "Start failed", e);
      // Undoes whatever part of the session was registered before the exception.
      stopOnUiThread(activity);
    }
  }

  private static void handleSmsRetrieved(ComponentActivity activity, Intent intent)
  {
    try
    {
      if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
      {
        return;
      }
      Bundle extras = intent.getExtras();
      if (extras == null)
      {
        return;
      }
      // Any status other than SUCCESS, such as a timeout, ends the session.
      Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
      if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS)
      {
        stopOnUiThread(activity);
        return;
      }
      Intent consentIntent = (Intent) extras.get(SmsRetriever.EXTRA_CONSENT_INTENT);
      // A null launcher means the session was already stopped.
      if (consentIntent == null || consentLauncher == null)
      {
        return;
      }
      // Only allow a consent activity from Play Services and reject URI permission grants.
      ComponentName component = consentIntent.resolveActivity(activity.getPackageManager());
      if (component == null || !PLAY_SERVICES_PACKAGE.equals(component.getPackageName())
          || (consentIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) != 0)
      {
        Log.w(TAG, "Rejected consent intent from " + (component == null ? "nothing" : component.getPackageName()));
        return;
      }
      // The consent screen is launched only while resumed; otherwise the resume observer launches
      // it later.
      if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
      {
        consentLauncher.launch(consentIntent);
      }
      else
      {
        pendingConsentIntent = consentIntent;
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "SMS retrieved handling failed", e);
    }
  }

  private static void stopOnUiThread(Activity activity)
  {
    // Cleared first, so a stopped session never launches a stored intent.
    pendingConsentIntent = null;
    if (resumeObserver != null)
    {
      // Stop passes a plain Activity, so the observer is removed only from a ComponentActivity,
      // but the field is cleared either way.
      if (activity instanceof ComponentActivity)
      {
        ((ComponentActivity) activity).getLifecycle().removeObserver(resumeObserver);
      }
      resumeObserver = null;
    }
    if (smsReceiver != null)
    {
      try
      {
        activity.unregisterReceiver(smsReceiver);
      }
      catch (IllegalArgumentException ignored)
      {
        // Already unregistered.
      }
      smsReceiver = null;
    }
    if (consentLauncher != null)
    {
      // Releases the registry key so the next Start can register again.
      consentLauncher.unregister();
      consentLauncher = null;
    }
  }
}
