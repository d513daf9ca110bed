/*
 * Runs Google sign-in through Android Credential Manager and reports to the Unity object
 * NativeOAuthReceiver. A success goes to OnOAuthSuccess and every failure to OnOAuthError, each
 * sent as "callbackId:json". SignInGoogle checks its inputs and starts the request, and the result
 * arrives on a single background thread owned by the class. There, handleResult turns the Google
 * ID token credential into profile JSON, and handleError maps the exception type to a code. Every
 * error path goes through sendError, which builds one shared error shape.
 */
package co.dravilio.club;

import android.app.Activity;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NativeOAuth
{
    private static final String RECEIVER = "NativeOAuthReceiver";
    /**
     * One thread shared by all sign-in requests and created once per class load, so Credential
     * Manager runs the callbacks on it and not on the main thread.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static void SignInGoogle(final int callbackId, final String serverClientId, final String nonce)
    {
        try
        {
            // Credential Manager needs an Activity to show its UI; without one, the request fails
            // at once with the code failed.
            final Activity activity = UnityPlayer.currentActivity;
            if (activity == null)
            {
                sendError(callbackId, "failed", 0, "no current activity");
                return;
            }
            // A null or empty client id is rejected before any request is built.
            if (serverClientId == null || serverClientId.isEmpty())
            {
                sendError(callbackId, "failed", 0, "GoogleOAuthServerClientId is not configured");
                return;
            }

            // The nonce is passed through unchanged, so the issued ID token carries it.
            GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(serverClientId)
                    .setNonce(nonce)
                    .build();
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(option)
                    .build();
            // The cancellation signal is null, so the request can't be cancelled from this code
            // once it has started.
            CredentialManager.create(activity).getCredentialAsync(activity, request, null, EXECUTOR, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
            {
                @Override
                public void onResult(GetCredentialResponse result)
                {
                    handleResult(callbackId, result);
                }

                @Override
                public void onError(GetCredentialException e)
                {
                    handleError(callbackId, e);
                }
            });
        }
        catch (Exception e)
        {
            // Covers failures thrown while building or starting the request; String.valueOf turns
            // a null message into the text "null".
            sendError(callbackId, "failed", 0, String.valueOf(e.getMessage()));
        }
    }

    private static void handleResult(int callbackId, GetCredentialResponse response)
    {
        try
        {
            Credential credential = response.getCredential();
            String type = credential.getType();
            // Accepts both Google ID token credential types; any other credential, such as a
            // password, is reported as unexpected.
            boolean googleToken = GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(type)
                    || GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL.equals(type);
            if (!(credential instanceof CustomCredential) || !googleToken)
            {
                sendError(callbackId, "failed", 0, "unexpected credential type: " + type);
                return;
            }
            // Parsing the credential bundle can throw, and the catch below reports that with the
            // code failed.
            GoogleIdTokenCredential google = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
            JSONObject json = new JSONObject();
            json.put("identityToken", google.getIdToken());
            json.put("firstName", emptyIfNull(google.getGivenName()));
            json.put("lastName", emptyIfNull(google.getFamilyName()));
            // In this library, getId returns the account's email address.
            json.put("email", emptyIfNull(google.getId()));
            // Always sent as an empty string on this path.
            json.put("realUserStatus", "");
            UnityPlayer.UnitySendMessage(RECEIVER, "OnOAuthSuccess", callbackId + ":" + json.toString());
        }
        catch (Exception e)
        {
            sendError(callbackId, "failed", 0, String.valueOf(e.getMessage()));
        }
    }

    private static void handleError(int callbackId, GetCredentialException e)
    {
        String code = "failed";
        // A cancelled dialog maps to cancelled, no matching account maps to unavailable, and every
        // other GetCredentialException maps to failed.
        if (e instanceof GetCredentialCancellationException)
        {
            code = "cancelled";
        }
        else if (e instanceof NoCredentialException)
        {
            code = "unavailable";
        }
        sendError(callbackId, code, 0, String.valueOf(e.getMessage()));
    }

    /**
     * Every caller in this class passes 0 for nativeCode, and a null message becomes an empty
     * string.
     */
    private static void sendError(int callbackId, String code, int nativeCode, String message)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("nativeCode", nativeCode);
            json.put("message", emptyIfNull(message));
            UnityPlayer.UnitySendMessage(RECEIVER, "OnOAuthError", callbackId + ":" + json.toString());
        }
        catch (Exception e)
        {
            // If encoding fails, a fixed string with the same three keys is sent, so Unity still
            // gets a reply on the callback id.
            UnityPlayer.UnitySendMessage(RECEIVER, "OnOAuthError", callbackId + ":{\"code\":\"failed\",\"nativeCode\":0,\"message\":\"json encode failed\"}");
        }
    }

    private static String emptyIfNull(String value)
    {
        return value == null ? "" : value;
    }
}
