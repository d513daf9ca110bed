/*
 * Checks the SMS consent session that SmsCodeConsent.Start opens: a successful SMS_RETRIEVED
 * broadcast launches its consent intent for a result, an OK result forwards the message to the
 * game object SmsCodeConsentReceiver, and a failed retrieval or Stop ends the session. Consent
 * intents are launched only when they name an activity in the Play services package and carry no
 * URI-grant flag, and one that arrives while paused waits for the next resume.
 */
package co.dravilio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SmsCodeConsentTest extends LaunchedAppTest {
    private final Intent consent = new Intent().setComponent(new ComponentName("com.google.android.gms", "ConsentActivity"));
    private ShadowActivity screen;

    /** Play services' consent screen, installed as the device would have it; this run sends its broadcasts. */
    @Before
    public void installConsentScreen() {
        // The test sends the broadcasts itself, so the app needs the permission that a sender of
        // them must hold.
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(consent.getComponent());
        // An activity in another package is installed too, so the rejection test's first intent
        // resolves and is refused only for its package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.other", "ConsentActivity"));
        screen = shadowOf(activity);
        SmsCodeConsent.Start();
    }

    /** Plays Play services, which broadcasts the retrieved SMS with its consent intent. */
    private void smsRetrieved(int status, Intent consentIntent) {
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consentIntent));
        // Idling the main looper through received delivers the broadcast before the caller checks
        // anything.
        received("SmsCodeConsentReceiver");
    }

    @Test
    public void forwardsTheMessageThatTheUserConsentedTo() {
        smsRetrieved(CommonStatusCodes.SUCCESS, consent);
        assertEquals(consent, screen.getNextStartedActivityForResult().intent);
        screen.receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 1234"));
        // The close is reported, with an empty message, before the SMS text.
        assertEquals(List.of("OnConsentClosed: ", "OnSmsMessage: Your code is 1234"), received("SmsCodeConsentReceiver"));
    }

    @Test
    public void aCancelledConsentOnlyCloses() {
        smsRetrieved(CommonStatusCodes.SUCCESS, consent);
        screen.receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("OnConsentClosed: "), received("SmsCodeConsentReceiver"));
    }

    @Test
    public void onlyPlayServicesConsentWithoutUriGrantsIsLaunched() {
        smsRetrieved(CommonStatusCodes.SUCCESS, new Intent().setComponent(new ComponentName("com.example.other", "ConsentActivity")));
        // Play services' own consent is refused as well when it asks for a URI read grant.
        smsRetrieved(CommonStatusCodes.SUCCESS, new Intent(consent).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertNull(screen.getNextStartedActivityForResult());
    }

    @Test
    public void aConsentWhilePausedIsLaunchedOnTheNextResume() {
        app.pause();
        smsRetrieved(CommonStatusCodes.SUCCESS, consent);
        assertNull(screen.getNextStartedActivityForResult());
        app.resume();
        assertEquals(consent, screen.getNextStartedActivityForResult().intent);
    }

    @Test
    public void aFailedRetrievalEndsTheSession() {
        // After a timeout the session is over, so the later success launches nothing.
        smsRetrieved(CommonStatusCodes.TIMEOUT, null);
        smsRetrieved(CommonStatusCodes.SUCCESS, consent);
        assertNull(screen.getNextStartedActivityForResult());
    }

    @Test
    public void stopEndsTheSession() {
        SmsCodeConsent.Stop();
        smsRetrieved(CommonStatusCodes.SUCCESS, consent);
        assertNull(screen.getNextStartedActivityForResult());
    }
}
