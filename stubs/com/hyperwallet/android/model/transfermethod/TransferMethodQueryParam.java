/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.transfermethod;

/** Which transfer methods a list answers: those in one status, oldest first when asked. */
public class TransferMethodQueryParam {
    public final String status;
    public final boolean sortByCreatedOnAsc;

    protected TransferMethodQueryParam(Builder<?> builder) {
        status = builder.status;
        sortByCreatedOnAsc = builder.sortByCreatedOnAsc;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        private String status;
        private boolean sortByCreatedOnAsc;

        public B status(String status) {
            this.status = status;
            return (B) this;
        }

        public B sortByCreatedOnAsc() {
            sortByCreatedOnAsc = true;
            return (B) this;
        }
    }
}
