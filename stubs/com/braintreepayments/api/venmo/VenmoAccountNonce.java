/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

import com.braintreepayments.api.core.PaymentMethodNonce;

public class VenmoAccountNonce extends PaymentMethodNonce {
    VenmoAccountNonce(String string) {
        super(string);
    }
}
