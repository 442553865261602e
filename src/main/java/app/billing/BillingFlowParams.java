/*
 * Holds a purchase flow's product entries and options, and turns the entries into the Play Billing
 * library's BillingFlowParams when the flow is launched.
 */
package app.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * What a purchase flow buys: the products with their offers, and the subscription update options.
 */
public final class BillingFlowParams {
    public final ArrayList productDetailsParamsList;
    public final ProductDetailsOptions options;

    public BillingFlowParams(List productDetailsParamsList, ProductDetailsOptions options) {
        // Copies the caller's list, so later changes to it do not reach this object; the elements
        // themselves are shared.
        this.productDetailsParamsList = new ArrayList(productDetailsParamsList);
        this.options = options;
    }

    /** The Play Billing library's form of these parameters. */
    public com.android.billingclient.api.BillingFlowParams toPlayParams() {
        ArrayList list = new ArrayList();
        for (Object params : this.productDetailsParamsList) {
            // Each element must be a ProductDetailsParamsBuilder; any other type fails the cast.
            // Order is kept.
            list.add(((ProductDetailsParamsBuilder) params).toPlayParams());
        }
        return com.android.billingclient.api.BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build();
    }
}
