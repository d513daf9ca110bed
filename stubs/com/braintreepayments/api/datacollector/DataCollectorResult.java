/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.datacollector;

public abstract class DataCollectorResult {
    private DataCollectorResult() {}

    public static final class Success extends DataCollectorResult {
        private final String deviceData;

        Success(String deviceData) { this.deviceData = deviceData; }

        public String getDeviceData() { return deviceData; }
    }

    public static final class Failure extends DataCollectorResult {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
