package app.tracking;

/**
 * Billing messages that a BroadcastRelay hands on: SKU details and purchases, and the requests
 * for them.
 */
public interface TrackingCallbacks
{
	void onSkuDetailsUpdated();

	void requestSkuDetails();

	void requestPurchases();

	void onPurchases(int responseCode, String[] purchases);

	void checkBillingServiceConnected();

	void onMessage(String productId);
}
