/*
 * Relays the product-details callback to the billing manager's handler, so the products are
 * handled on that handler's thread and not on the thread that delivered them.
 */
package app.context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import app.billing3.BillingManager;
import app.dispatch.ActionRunnable;

/**
 * Takes the premium products' details that Play sends for the billing manager's query (kind 9)
 * and hands them to the manager on its handler's thread, where they replace the known products (a
 * failed query hands on none).
 */
public final class AppContext implements ProductDetailsResponseListener {

    /**
     * Typed as Object and cast to BillingManager on every response, so anything else fails with
     * ClassCastException at the first callback.
     */
    public final Object billingManager;
    /**
     * Stored only; onProductDetailsResponse never reads it.
     */
    public final int kind;

    public AppContext(Object billingManager, int kind) {
        this.billingManager = billingManager;
        this.kind = kind;
    }

    /**
     * The BillingResult is not inspected here; the details list, whatever it holds, travels with
     * this listener as the argument of ActionRunnable kind 12.
     */
    @Override
    public void onProductDetailsResponse(BillingResult result, List details) {
        ((BillingManager) this.billingManager).handler.post(new ActionRunnable(12, this, details));
    }
}
