/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.transfermethod;

public class PayPalAccountQueryParam extends TransferMethodQueryParam {
    private PayPalAccountQueryParam(Builder builder) {
        super(builder);
    }

    public static class Builder extends TransferMethodQueryParam.Builder<Builder> {
        public PayPalAccountQueryParam build() {
            return new PayPalAccountQueryParam(this);
        }
    }
}
