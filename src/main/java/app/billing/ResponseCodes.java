/*
 * Builds four fixed BillingResult objects once, when the class loads, each with a response code
 * and a debug message. Callers can then answer without a round trip to the service.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * The billing answers that the app's billing calls give themselves, without asking the service.
 */
public final class ResponseCodes {
    public static final BillingResult SERVICE_DISCONNECTED = result(com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    /**
     * Shares the SERVICE_DISCONNECTED code with the result above, so only the debug message tells
     * a client that is not ready from a lost connection.
     */
    public static final BillingResult NOT_READY = result(com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not ready.");
    public static final BillingResult NOT_SUPPORTED = result(com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support ProductDetails.");
    public static final BillingResult TIMEOUT = result(com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");

    private ResponseCodes() {
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
