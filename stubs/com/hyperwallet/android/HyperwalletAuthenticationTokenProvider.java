/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android;

public interface HyperwalletAuthenticationTokenProvider {
    void retrieveAuthenticationToken(HyperwalletAuthenticationTokenListener listener);
}
