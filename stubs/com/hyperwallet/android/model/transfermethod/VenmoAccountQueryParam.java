/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.transfermethod;

public class VenmoAccountQueryParam extends TransferMethodQueryParam {
    private VenmoAccountQueryParam(Builder builder) {
        super(builder);
    }

    public static class Builder extends TransferMethodQueryParam.Builder<Builder> {
        public VenmoAccountQueryParam build() {
            return new VenmoAccountQueryParam(this);
        }
    }
}
