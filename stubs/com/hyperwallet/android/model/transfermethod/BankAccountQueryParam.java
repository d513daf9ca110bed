/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.transfermethod;

public class BankAccountQueryParam extends TransferMethodQueryParam {
    private BankAccountQueryParam(Builder builder) {
        super(builder);
    }

    public static class Builder extends TransferMethodQueryParam.Builder<Builder> {
        public BankAccountQueryParam build() {
            return new BankAccountQueryParam(this);
        }
    }
}
