/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.card;

import android.content.Context;

import com.braintreepayments.api.core.BraintreeStandIn;

/** Answers a fresh nonce for each card; validation is the gateway's, which the stand-in skips. */
public class CardClient {
    private final String clientToken;

    public CardClient(Context context, String clientToken) {
        this.clientToken = clientToken;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        Exception error = BraintreeStandIn.missingToken(clientToken);
        callback.onCardResult(error != null ? new CardResult.Failure(error)
                : new CardResult.Success(new CardNonce(BraintreeStandIn.newNonce())));
    }
}
