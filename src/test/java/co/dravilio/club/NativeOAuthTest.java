/*
 * Runs NativeOAuth.SignInGoogle against a credential provider registered for the test and checks
 * what reaches the game object NativeOAuthReceiver, as "OnOAuthSuccess: id:json" or "OnOAuthError:
 * id:json". Answers arrive asynchronously, so the tests wait for them with awaitReceived.
 */
package co.dravilio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.gms.auth.standin.SignInWithGoogleProvider;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;

public class NativeOAuthTest extends LaunchedAppTest {
    /** The host's part: the sign-in service stand-in installed as the device's credential provider. */
    @Before
    public void installSignInService() {
        // With the system credential service reported unavailable, the provider is found through
        // the service registered below, whose meta-data names SignInWithGoogleProvider under the
        // credential provider key.
        ShadowServiceManager.setServiceAvailability("credential", false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = activity.getPackageName();
        service.name = "SignInService";
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", SignInWithGoogleProvider.class.getName());
        shadowOf(activity.getPackageManager()).addOrUpdateService(service);
        // Email, first name and last name, as the success test reads them back.
        SignInWithGoogleProvider.account = new String[] {"ada@example.com", "Ada", "Lovelace"};
        SignInWithGoogleProvider.userBacksOut = false;
    }

    @Test
    public void signsInWithTheAccountOnTheDevice() throws Exception {
        NativeOAuth.SignInGoogle(5, "client-1", "nonce-1");
        String answer = awaitReceived("NativeOAuthReceiver", 1).get(0);
        assertTrue(answer, answer.startsWith("OnOAuthSuccess: 5:"));
        JSONObject json = new JSONObject(answer.substring("OnOAuthSuccess: 5:".length()));
        assertEquals("Ada", json.getString("firstName"));
        assertEquals("Lovelace", json.getString("lastName"));
        assertEquals("ada@example.com", json.getString("email"));
        assertEquals("", json.getString("realUserStatus"));
        assertTrue(json.getString("identityToken").length() > 20);
    }

    @Test
    public void eachFailureAnswersOneErrorForItsId() throws Exception {
        // An empty server client id fails before any provider is asked.
        NativeOAuth.SignInGoogle(1, "", "n");
        SignInWithGoogleProvider.account = null;
        NativeOAuth.SignInGoogle(2, "client-1", "n");
        // Each wait lets the previous sign-in finish before the provider's static fields change,
        // because those fields are read while the sign-in runs, not when it is called.
        awaitReceived("NativeOAuthReceiver", 2);
        SignInWithGoogleProvider.userBacksOut = true;
        NativeOAuth.SignInGoogle(3, "client-1", "n");
        awaitReceived("NativeOAuthReceiver", 3);
        UnityPlayer.currentActivity = null;
        NativeOAuth.SignInGoogle(4, "client-1", "n");

        List<String> answers = awaitReceived("NativeOAuthReceiver", 4);
        // Every failure answers exactly once, in call order, under its own id, with nativeCode 0.
        assertEquals(List.of(
                "OnOAuthError: 1:{\"code\":\"failed\",\"nativeCode\":0,\"message\":\"GoogleOAuthServerClientId is not configured\"}",
                "OnOAuthError: 2:{\"code\":\"unavailable\",\"nativeCode\":0,\"message\":\"No Google account to sign in with\"}",
                "OnOAuthError: 3:{\"code\":\"cancelled\",\"nativeCode\":0,\"message\":\"The user closed the account picker\"}",
                "OnOAuthError: 4:{\"code\":\"failed\",\"nativeCode\":0,\"message\":\"no current activity\"}"), answers);
    }
}
