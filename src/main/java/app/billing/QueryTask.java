/*
 * A Callable that turns a query's product list into the Play Billing library's details query and
 * starts it. It fits BillingClient.executeAsync, which takes a Callable. The call returns null at
 * once, and the details reach the listener later.
 */
package app.billing;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.dispatch.BillingParams;
import context.AppContext;

/**
 * Asks the billing client for the details of the products of a query; the client answers the
 * listener.
 */
public final class QueryTask implements Callable {
    public final BillingClient billingClient;
    public final AppContext query;
    public final ProductDetailsResponseListener listener;
    public final int kind;

    public QueryTask(BillingClient billingClient, AppContext query, ProductDetailsResponseListener listener, int kind) {
        this.billingClient = billingClient;
        this.query = query;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object call() {
        // The query's params must be BillingParams whose target is a list of ProductParams; each
        // one is converted in order.
        List products = (List) ((BillingParams) this.query.params).target;
        ArrayList playProducts = new ArrayList();
        for (Object product : products) {
            playProducts.add(((ProductParams) product).toPlayProduct());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(playProducts).build();
        // Goes straight to the wrapped client, so no readiness or productDetailsSupported check
        // happens here.
        this.billingClient.client.queryProductDetailsAsync(params, this.listener);
        return null;
    }
}
