/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.datacollector;

public interface DataCollectorCallback {
    void onDataCollectorResult(DataCollectorResult result);
}
