/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.transfermethod;

public class BankCardQueryParam extends TransferMethodQueryParam {
    private BankCardQueryParam(Builder builder) {
        super(builder);
    }

    public static class Builder extends TransferMethodQueryParam.Builder<Builder> {
        public BankCardQueryParam build() {
            return new BankCardQueryParam(this);
        }
    }
}
