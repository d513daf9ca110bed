/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

public class VenmoRequest {
    final VenmoPaymentMethodUsage paymentMethodUsage;
    String profileId;
    boolean shouldVault;

    public VenmoRequest(VenmoPaymentMethodUsage paymentMethodUsage) {
        this.paymentMethodUsage = paymentMethodUsage;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setShouldVault(boolean shouldVault) {
        this.shouldVault = shouldVault;
    }
}
