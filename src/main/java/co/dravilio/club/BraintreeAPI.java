/*
 * Connects the Unity layer to the Braintree SDK for device data collection and for card, PayPal
 * and Venmo tokenization. Each public entry point takes a callback id chosen by the caller and,
 * once the SDK answers asynchronously, sends the result back with UnitySendMessage as "id:payload"
 * to OnSuccessCallback or OnErrorCallback. Card and device-data requests finish inside one SDK
 * callback. PayPal and Venmo take two phases: the Tokenize method launches the external flow and
 * stores the callback id and pending request string, then onResume passes the returning intent to
 * the matching handler, which finishes authorization and tokenizes. onCreate, SetClientToken and
 * Init must run before any flow starts, because every call reads the launchers, token and link
 * strings they set.
 */
package co.dravilio.club;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.braintreepayments.api.card.Card;
import com.braintreepayments.api.card.CardClient;
import com.braintreepayments.api.card.CardResult;
import com.braintreepayments.api.core.BraintreeError;
import com.braintreepayments.api.core.ErrorWithResponse;
import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;
import com.braintreepayments.api.paypal.PayPalAccountNonce;
import com.braintreepayments.api.paypal.PayPalClient;
import com.braintreepayments.api.paypal.PayPalLauncher;
import com.braintreepayments.api.paypal.PayPalPaymentAuthRequest;
import com.braintreepayments.api.paypal.PayPalPaymentAuthResult;
import com.braintreepayments.api.paypal.PayPalPendingRequest;
import com.braintreepayments.api.paypal.PayPalResult;
import com.braintreepayments.api.paypal.PayPalVaultRequest;
import com.braintreepayments.api.venmo.VenmoAccountNonce;
import com.braintreepayments.api.venmo.VenmoClient;
import com.braintreepayments.api.venmo.VenmoLauncher;
import com.braintreepayments.api.venmo.VenmoPaymentAuthRequest;
import com.braintreepayments.api.venmo.VenmoPaymentAuthResult;
import com.braintreepayments.api.venmo.VenmoPaymentMethodUsage;
import com.braintreepayments.api.venmo.VenmoPendingRequest;
import com.braintreepayments.api.venmo.VenmoRequest;
import com.braintreepayments.api.venmo.VenmoResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeAPI {
    public static BraintreeAPI instance;

    /**
     * Shared by every SDK client built in this class; each client is constructed with the value
     * current at call time.
     */
    public static String clientToken = "";
    /**
     * Set by Init and used to build the return URI and the deep link scheme for PayPal and Venmo
     * clients.
     */
    public static String g_universalLinkUri = "";
    public static String g_deepLinkScheme = "";

    /**
     * A callback id of 0 means no PayPal flow is waiting for the app to come back. A nonzero id
     * stays set from a started launch until that return has been handled.
     */
    private int payPalCallbackId = 0;
    /**
     * Holds the launcher's pending request string from a Started launch until the return is
     * handled; null whenever no return can be matched.
     */
    private String pendingPayPalRequest = null;

    /**
     * Follows the same rules as the PayPal pair above: zero means no Venmo flow waits, and the
     * string below is kept only between a Started launch and its handled return.
     */
    private int venmoCallbackId = 0;
    private String pendingVenmoRequest = null;

    /**
     * Affects only clients created after this call, so a token set during a running flow is first
     * used by the client built on return.
     */
    public void SetClientToken(String token){
        clientToken = token;
        Log.i("BraintreeAPI", "set client token");
    }

    /**
     * Created in onCreate; the Tokenize and return handlers call methods on them, so onCreate must
     * run before any PayPal or Venmo flow or those calls hit a null field.
     */
    PayPalLauncher payPalLauncher;
    VenmoLauncher venmoLauncher;
    public void onCreate(){
        payPalLauncher = new PayPalLauncher();
        venmoLauncher = new VenmoLauncher();
    }

    /**
     * Runs both handlers on every resume; each one does nothing unless its own flow has a nonzero
     * callback id, so an ordinary resume with no flow pending sends nothing.
     */
    public void onResume(Intent intent)
    {
        Log.d("BraintreeAPI", "onResume() intent: " + intent);

        HandlePaypalAppReturn(intent);
        HandleVenmoAppReturn(intent);
    }

    /**
     * The universal link gets "/braintree-payments" appended and the scheme gets ".braintree"
     * appended wherever a PayPal or Venmo client is built.
     */
    public void Init(String universal_link_uri, String deep_link_scheme){
        g_universalLinkUri = universal_link_uri;
        g_deepLinkScheme = deep_link_scheme;
    }

    /**
     * For example, callback id 7 with nonce "abc" sends the message "7:abc".
     */
    private void SuccessCallback(int callbackId, String nonce){
        UnityPlayer.UnitySendMessage("BraintreeAPI", "OnSuccessCallback", String.format("%d:%s", callbackId, nonce));
    }

    /**
     * Builds the payload by plain formatting without escaping, so id 7 with code "CANCEL" and
     * message "M" yields `7:{ Code:"CANCEL", DisplayMessage:"M" }`.
     */
    private void ErrorCallback(int callbackId, String code, String displayMessage){
        UnityPlayer.UnitySendMessage("BraintreeAPI", "OnErrorCallback", String.format("%d:{ Code:\"%s\", DisplayMessage:\"%s\" }", callbackId, code, displayMessage));
    }

    /**
     * The payload is the indented JSON from GenerateBraintreeErrorJSON; if that returns null,
     * formatting with %s gives "7:null" for id 7.
     */
    private void ErrorCallback(int callbackId, Exception error){
        String braintree_error = GenerateBraintreeErrorJSON(error);
        UnityPlayer.UnitySendMessage("BraintreeAPI", "OnErrorCallback", String.format("%d:%s", callbackId, braintree_error));
    }

    /**
     * Answers once per call with either the collected device data string or an error; a result
     * that is neither Success nor Failure still gets an error reply, so the caller is never left
     * waiting.
     */
    public void CollectDeviceData(final int callbackId)
    {
        ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;

        DataCollector dataCollector = new DataCollector(activity, clientToken);

        DataCollectorRequest request = new DataCollectorRequest(true);
        dataCollector.collectDeviceData(activity, request, (result)->{
            if (result instanceof DataCollectorResult.Success) {
                SuccessCallback(callbackId, ((DataCollectorResult.Success)result).getDeviceData());
            } else if (result instanceof DataCollectorResult.Failure) {
                ErrorCallback(callbackId, ((DataCollectorResult.Failure)result).getError());
            } else {
                ErrorCallback(callbackId, "Error", "Empty result in DataCollectorResult");
            }
        });
    }

    /**
     * Builds a card from the given fields and tokenizes it in one asynchronous step, answering
     * with the nonce string or an error under the given id.
     */
    public void TokenizeCard(final int callbackId, String number, String expirationMonth, String expirationYear, String cvv, String cardholderName,
                             String postalCode, String locality, String streetAddress, String region)
    {
        ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;

        // Setup the card parameters.
        Card card = new Card();
        card.setNumber(number);
        card.setExpirationMonth(expirationMonth);
        card.setExpirationYear(expirationYear);
        card.setCvv(cvv);
        card.setCardholderName(cardholderName);
        card.setPostalCode(postalCode);
        // Address fields are set only when non-null and non-empty, whereas postal code and the
        // fields above are always passed through as given.
        if (locality != null && !locality.isEmpty()) card.setLocality(locality);
        if (streetAddress != null && !streetAddress.isEmpty()) card.setStreetAddress(streetAddress);
        if (region != null && !region.isEmpty()) card.setRegion(region);

        // The card is not validated during tokenization.
        card.setShouldValidate(false);

        // A new client is made per call with the current token, so no client state carries over
        // between tokenizations.
        CardClient cardClient = new CardClient(activity, clientToken);

        cardClient.tokenize(card, (result) -> {
            if (result instanceof CardResult.Success)
                SuccessCallback(callbackId, ((CardResult.Success)result).getNonce().getString());
            else if (result instanceof CardResult.Failure)
                ErrorCallback(callbackId, ((CardResult.Failure)result).getError());
            else
                ErrorCallback(callbackId, "Error", "Empty result in CardResult");
        });
    }

    /**
     * Same flow as TokenizeCard, but the card carries no number and no cardholder name, only
     * expiry, CVV and billing address fields.
     */
    public void TokenizeCardUpdate(final int callbackId, String expirationMonth, String expirationYear, String cvv,
                                   String postalCode, String locality, String streetAddress, String region)
    {
        ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;
        // Setup the card parameters.
        Card card = new Card();
        card.setExpirationMonth(expirationMonth);
        card.setExpirationYear(expirationYear);
        card.setCvv(cvv);
        card.setPostalCode(postalCode);
        if (locality != null && !locality.isEmpty()) card.setLocality(locality);
        if (streetAddress != null && !streetAddress.isEmpty()) card.setStreetAddress(streetAddress);
        if (region != null && !region.isEmpty()) card.setRegion(region);

        // The card is not validated during tokenization.
        card.setShouldValidate(false);

        CardClient cardClient = new CardClient(activity, clientToken);

        cardClient.tokenize(card, (result) -> {
            if (result instanceof CardResult.Success)
                SuccessCallback(callbackId, ((CardResult.Success)result).getNonce().getString());
            else if (result instanceof CardResult.Failure)
                ErrorCallback(callbackId, ((CardResult.Failure)result).getError());
            else
                ErrorCallback(callbackId, "Error", "Empty result in CardResult");
        });
    }

    /**
     * Starts a PayPal vault flow; the callback id is answered later by HandlePaypalAppReturn, or
     * here right away if the auth request or launch fails.
     */
    public void TokenizePayPal(final int callbackId)
    {
        ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;

        // Only one PayPal flow can wait at a time: an earlier waiting id gets a CANCEL error
        // before the new flow begins.
        if (payPalCallbackId > 0){
            ErrorCallback(payPalCallbackId, "CANCEL", "Pending operation was canceled to start another");
            payPalCallbackId = 0;
        }

        // Dropped so a resume before the new launch starts cannot match a stale pending request.
        pendingPayPalRequest = null;

        // With universal link U and scheme S, the client returns through U + "/braintree-payments"
        // and the scheme S + ".braintree"; the return handler builds an identical client.
        PayPalClient payPalClient = new PayPalClient(activity, clientToken,
                Uri.parse(g_universalLinkUri + "/braintree-payments"), g_deepLinkScheme + ".braintree");
        PayPalVaultRequest payPalRequest = new PayPalVaultRequest(true);

        payPalRequest.setBillingAgreementDescription("Purchasing Agreement with Cash-Out-Club");

        payPalClient.createPaymentAuthRequest(activity, payPalRequest, (payPalPaymentAuthRequest) -> {
            if (payPalPaymentAuthRequest instanceof PayPalPaymentAuthRequest.ReadyToLaunch) {
                PayPalPaymentAuthRequest.ReadyToLaunch request = (PayPalPaymentAuthRequest.ReadyToLaunch)payPalPaymentAuthRequest;

                PayPalPendingRequest pendingRequest = payPalLauncher.launch(activity, request);
                if (pendingRequest instanceof PayPalPendingRequest.Started) {
                    PayPalPendingRequest.Started startedPendingRequest = (PayPalPendingRequest.Started)pendingRequest;
                    // The id and pending string are stored only when the launch actually started,
                    // so the resume handler acts only on flows that left the app.
                    payPalCallbackId = callbackId;
                    pendingPayPalRequest = startedPendingRequest.getPendingRequestString();
                    Log.i("BraintreeAPI", "TokenizePayPal() - Started PayPal request: " + pendingPayPalRequest);
                } else if (pendingRequest instanceof PayPalPendingRequest.Failure) {
                    Exception error = ((PayPalPendingRequest.Failure)pendingRequest).getError();
                    Log.e("BraintreeAPI", "TokenizePayPal() - PayPalPendingRequest.Failure - " + error);
                    ErrorCallback(callbackId, error);
                } else {
                    Log.e("BraintreeAPI", "TokenizePayPal() - PayPalPaymentAuthRequest.Empty");
                    ErrorCallback(callbackId, "Error", "Empty result in PayPalPendingRequest");
                }
            } else if (payPalPaymentAuthRequest instanceof PayPalPaymentAuthRequest.Failure) {
                Exception error = ((PayPalPaymentAuthRequest.Failure)payPalPaymentAuthRequest).getError();
                Log.e("BraintreeAPI", "TokenizePayPal() - PayPalPaymentAuthRequest.Failure - " + error);
                ErrorCallback(callbackId, error);
            } else {
                Log.e("BraintreeAPI", "TokenizePayPal() - PayPalPaymentAuthRequest.Empty");
                ErrorCallback(callbackId, "Error", "Empty result in PayPalPaymentAuthRequest");
            }
        });
    }

    /**
     * Completes a started PayPal flow from the returning intent; every branch that finishes the
     * flow resets the callback id to 0 so the next resume does nothing.
     */
    private void HandlePaypalAppReturn(Intent intent){
        if (payPalCallbackId != 0) {
            Log.d("BraintreeAPI", "HandlePaypalAppReturn()");
            // A resume with no intent, or with no stored pending string, ends the flow as CANCEL
            // rather than trying to match it.
            if (intent == null || pendingPayPalRequest == null) {
                ErrorCallback(payPalCallbackId, "CANCEL", "No intent or information was returned during paypal request");
                payPalCallbackId = 0;
                pendingPayPalRequest = null;
                return;
            }

            Log.d("BraintreeAPI", "intent: " + intent.toString());

            // The stored string is turned back into a Started request so the launcher can match
            // the intent against the launch made in TokenizePayPal.
            PayPalPendingRequest.Started pendingRequest = new PayPalPendingRequest.Started(pendingPayPalRequest);

            PayPalPaymentAuthResult paymentAuthResult = payPalLauncher.handleReturnToApp(pendingRequest, intent);
            // Cleared right after the return is handled so the same pending request is never
            // handled twice.
            pendingPayPalRequest = null;

            if (paymentAuthResult instanceof PayPalPaymentAuthResult.Success) {
                ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;
                PayPalClient payPalClient = new PayPalClient(activity, clientToken,
                        Uri.parse(g_universalLinkUri + "/braintree-payments"), g_deepLinkScheme + ".braintree");

                PayPalPaymentAuthResult.Success paymentInfo = (PayPalPaymentAuthResult.Success) paymentAuthResult;

                // The flow ends here and tokenization answers under its own id, so a later resume
                // or launch can neither cancel nor take over that answer.
                final int tokenizeCallbackId = payPalCallbackId;
                payPalCallbackId = 0;
                payPalClient.tokenize(paymentInfo, (result) -> {
                    if (result instanceof PayPalResult.Success) {
                        PayPalAccountNonce nonceDetails = ((PayPalResult.Success) result).getNonce();
                        Log.i("BraintreeAPI", "PayPal tokenize nonce: " + nonceDetails.getString());
                        SuccessCallback(tokenizeCallbackId, nonceDetails.getString());
                    } else if (result instanceof PayPalResult.Failure) {
                        Exception error = ((PayPalResult.Failure) result).getError();
                        Log.e("BraintreeAPI", "PayPal tokenize Error: " + error);
                        ErrorCallback(tokenizeCallbackId, error);
                    } else if (result instanceof PayPalResult.Cancel) {
                        Log.i("BraintreeAPI", "PayPal tokenize Cancel");
                        ErrorCallback(tokenizeCallbackId, "CANCEL", "User Canceled the operation");
                    }
                });
            } else if (paymentAuthResult instanceof PayPalPaymentAuthResult.NoResult) {
                // NoResult means the return did not carry a PayPal result, for example the user
                // came back without finishing, so it is reported as a user cancel.
                Log.d("BraintreeAPI", "PayPalLauncher.handlerAppResume NoResult");
                ErrorCallback(payPalCallbackId, "CANCEL", "User Canceled the operation");
                payPalCallbackId = 0;
            } else if (paymentAuthResult instanceof PayPalPaymentAuthResult.Failure) {
                Exception error = ((PayPalPaymentAuthResult.Failure)paymentAuthResult).getError();
                Log.e("BraintreeAPI", "PayPalLauncher.handlerAppResume Error: " + error);
                ErrorCallback(payPalCallbackId, error);
                payPalCallbackId = 0;
            }
        }
    }

    /**
     * Mirrors TokenizePayPal for Venmo: it cancels any waiting Venmo id, clears the pending
     * string, then stores both only after a Started launch; the profile id is passed through to
     * the request.
     */
    public void TokenizeVenmo(final int callbackId, String profileId) {
        ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;

        if (venmoCallbackId > 0) {
            ErrorCallback(venmoCallbackId, "CANCEL", "Pending operation was canceled to start another");
            venmoCallbackId = 0;
        }

        pendingVenmoRequest = null;

        VenmoClient venmoClient = new VenmoClient(activity, clientToken,
                Uri.parse(g_universalLinkUri + "/braintree-payments"), g_deepLinkScheme + ".braintree"
        );

        VenmoRequest request = new VenmoRequest(VenmoPaymentMethodUsage.MULTI_USE);
        request.setProfileId(profileId);
        request.setShouldVault(true);

        venmoClient.createPaymentAuthRequest(activity, request, (venmoPaymentAuthRequest) -> {
            if (venmoPaymentAuthRequest instanceof VenmoPaymentAuthRequest.ReadyToLaunch) {
                VenmoPaymentAuthRequest.ReadyToLaunch readyToLaunch = (VenmoPaymentAuthRequest.ReadyToLaunch)venmoPaymentAuthRequest;
                // Launch happens inside the auth-request callback, so the id is stored only after
                // both the request and the launch succeed.
                VenmoPendingRequest pendingRequest = venmoLauncher.launch(activity, readyToLaunch);
                if (pendingRequest instanceof VenmoPendingRequest.Started) {
                    VenmoPendingRequest.Started startedPendingRequest = ((VenmoPendingRequest.Started)pendingRequest);
                    pendingVenmoRequest = startedPendingRequest.getPendingRequestString();
                    venmoCallbackId = callbackId;
                    Log.i("BraintreeAPI", "TokenizeVenmo() - Started Venmo request: " + pendingVenmoRequest);
                } else if (pendingRequest instanceof VenmoPendingRequest.Failure) {
                    VenmoPendingRequest.Failure failedPendingRequest = ((VenmoPendingRequest.Failure)pendingRequest);
                    Exception error = failedPendingRequest.getError();
                    Log.e("BraintreeAPI", "TokenizeVenmo() - VenmoPendingRequest.Failure - " + error);
                    ErrorCallback(callbackId, error);
                } else {
                    Log.e("BraintreeAPI", "TokenizeVenmo() - VenmoPendingRequest.Empty");
                    ErrorCallback(callbackId, "Error", "Empty result in VenmoPendingRequest");
                }
            } else if (venmoPaymentAuthRequest instanceof VenmoPaymentAuthRequest.Failure) {
                VenmoPaymentAuthRequest.Failure failedRequest = ((VenmoPaymentAuthRequest.Failure)venmoPaymentAuthRequest);
                Exception error = failedRequest.getError();
                Log.e("BraintreeAPI", "TokenizeVenmo() - VenmoPaymentAuthRequest.Failure - " + error);
                ErrorCallback(callbackId, error);
            } else {
                Log.e("BraintreeAPI", "TokenizeVenmo() - VenmoPaymentAuthRequest.Empty");
                ErrorCallback(callbackId, "Error", "Empty result in VenmoPaymentAuthRequest");
            }
        });
    }

    /**
     * Mirrors HandlePaypalAppReturn: a missing intent or pending string ends as CANCEL, otherwise
     * the result is matched once and Success goes on to tokenization under a captured id.
     */
    private void HandleVenmoAppReturn(Intent intent) {
        if (venmoCallbackId != 0) {
            Log.d("BraintreeAPI", "HandleVenmoAppReturn()");
            if (intent == null || pendingVenmoRequest == null) {
                ErrorCallback(venmoCallbackId, "CANCEL", "No intent or information was returned during venmo request");
                venmoCallbackId = 0;
                pendingVenmoRequest = null;
                return;
            }

            Log.d("BraintreeAPI", "intent: " + intent.toString());

            VenmoPendingRequest.Started pendingRequest = new VenmoPendingRequest.Started(pendingVenmoRequest);

            VenmoPaymentAuthResult paymentAuthResult = venmoLauncher.handleReturnToApp(pendingRequest, intent);
            // Cleared right after handling so the return is used only once.
            pendingVenmoRequest = null;
            if (paymentAuthResult instanceof VenmoPaymentAuthResult.Success) {
                ClubUnityPlayerActivity activity = ClubUnityPlayerActivity.instance;
                VenmoClient venmoClient = new VenmoClient(activity, clientToken,
                        Uri.parse(g_universalLinkUri + "/braintree-payments"), g_deepLinkScheme + ".braintree");
                VenmoPaymentAuthResult.Success paymentInfo = (VenmoPaymentAuthResult.Success)paymentAuthResult;
                // As with PayPal, the flow ends here and the callback answers under its own id.
                final int tokenizeCallbackId = venmoCallbackId;
                venmoCallbackId = 0;
                venmoClient.tokenize(paymentInfo, (result) -> {
                    if (result instanceof VenmoResult.Success) {
                        VenmoAccountNonce nonceDetails = ((VenmoResult.Success)result).getNonce();
                        Log.i("BraintreeAPI", "Venmo tokenize nonce: " + nonceDetails.getString());
                        SuccessCallback(tokenizeCallbackId, nonceDetails.getString());
                    } else if (result instanceof VenmoResult.Failure) {
                        Exception error = ((VenmoResult.Failure)result).getError();
                        Log.e("BraintreeAPI", "Venmo tokenize Error: " + error);
                        ErrorCallback(tokenizeCallbackId, error);
                    } else if (result instanceof VenmoResult.Cancel) {
                        Log.d("BraintreeAPI", "Venmo tokenize Cancel");
                        ErrorCallback(tokenizeCallbackId, "CANCEL", "User Canceled the operation");
                    }
                });
            } else if (paymentAuthResult instanceof VenmoPaymentAuthResult.NoResult) {
                Log.d("BraintreeAPI", "VenmoLauncher.handlerAppResume NoResult");
                // Reported with the same CANCEL code and message as PayPal's NoResult, so the
                // Unity side sees one form for both.
                ErrorCallback(venmoCallbackId, "CANCEL", "User Canceled the operation");
                venmoCallbackId = 0;
            } else if (paymentAuthResult instanceof VenmoPaymentAuthResult.Failure) {
                Exception error = ((VenmoPaymentAuthResult.Failure)paymentAuthResult).getError();
                Log.e("BraintreeAPI", "VenmoLauncher.handlerAppResume Error: " + error);
                ErrorCallback(venmoCallbackId, error);
                venmoCallbackId = 0;
            }
        }
    }


    /**
     * Serializes the exception chain with four-space indentation; a JSONException while building
     * or printing returns null instead of throwing.
     */
    public static String GenerateBraintreeErrorJSON(Exception error){
        try
        {
            JSONObject errorObject = toJsonObject(error);
            return errorObject.toString(4);
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    /**
     * Writes errorType and message, where a null message becomes "", then adds code and
     * responseJson for ErrorWithResponse; the cause chain nests one innerError level per getCause,
     * and the recursion stops at the first null cause.
     */
    private static JSONObject toJsonObject(Throwable error) throws JSONException {
        JSONObject errorObject = new JSONObject();

        errorObject.put("errorType", error.getClass().getName());
        errorObject.put("message", error.getMessage() != null ? error.getMessage() : "");

        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            errorObject.put("code", errorWithResponse.getStatusCode());
            errorObject.put("responseJson", errorWithResponse.getErrorResponse());
        }

        Throwable innerError = error.getCause();
        if (innerError != null) {
            errorObject.put("innerError", toJsonObject(innerError));
        }

        return errorObject;
    }

    /**
     * Flattens a single BraintreeError into its code, field and message, with no nesting.
     */
    private static JSONObject toJsonObject(BraintreeError error) throws JSONException {
        JSONObject errorObject = new JSONObject();

        errorObject.put("code", error.getCode());
        errorObject.put("field", error.getField());
        errorObject.put("message", error.getMessage());

        return errorObject;
    }
}
