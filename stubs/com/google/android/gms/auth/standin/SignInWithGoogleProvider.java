/*
 * Stand-in for Google's sign-in service (not to be had here): a Credential Manager provider that
 * answers a Sign in with Google request for the account that it holds. A run installs it as a
 * device declares a provider: a service whose meta-data names this class.
 */
package com.google.android.gms.auth.standin;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInWithGoogleProvider implements CredentialProvider {
    /** The Google account on the device: email, given name, family name; null when there is none. */
    public static String[] account;
    /** True while the user backs out of the account picker. */
    public static boolean userBacksOut;

    public SignInWithGoogleProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // This stub always reports itself available, whereas the real Google Play services
        // provider answers by whether Google Play services can be used on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetSignInWithGoogleOption option = null;
        for (CredentialOption candidate : request.getCredentialOptions()) {
            if (candidate instanceof GetSignInWithGoogleOption) {
                option = (GetSignInWithGoogleOption) candidate;
            }
        }
        if (userBacksOut) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("The user closed the account picker")));
        } else if (option == null || account == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account to sign in with")));
        } else {
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(account[0]).setGivenName(account[1]).setFamilyName(account[2])
                    .setIdToken(idToken(option.getServerClientId(), option.getNonce())).build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    /** An unsigned JWT for the requesting server and nonce. */
    private static String idToken(String serverClientId, String nonce) {
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", serverClientId)
                    .put("sub", account[0]).put("email", account[0]).put("nonce", nonce)
                    .put("iat", System.currentTimeMillis() / 1000);
            // Google signs the ID tokens it issues, gives them an expiry in "exp" and sets "sub"
            // to a stable account ID rather than the email. The token built here instead has "alg"
            // set to none, an empty signature part after the last dot, the email as "sub" and no
            // "exp".
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Sign in with Google creates no credentials")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
