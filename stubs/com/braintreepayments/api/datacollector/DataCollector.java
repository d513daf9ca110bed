/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.datacollector;

import android.content.Context;

import com.braintreepayments.api.core.BraintreeStandIn;

/** Device data is a JSON object with a fresh correlation id. */
public class DataCollector {
    private final String clientToken;

    public DataCollector(Context context, String clientToken) {
        this.clientToken = clientToken;
    }

    public void collectDeviceData(Context context, DataCollectorRequest request, DataCollectorCallback callback) {
        Exception error = BraintreeStandIn.missingToken(clientToken);
        String correlationId = BraintreeStandIn.newNonce().replace("-", "");
        callback.onDataCollectorResult(error != null ? new DataCollectorResult.Failure(error)
                : new DataCollectorResult.Success("{\"correlation_id\":\"" + correlationId + "\"}"));
    }
}
