/*
 * Takes one product entry's details and offer token from a DocumentFile, casting them to their
 * Play Billing types, and turns them into the library's ProductDetailsParams.
 */
package app.billing;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import app.billing.model.DocumentFile;

/**
 * One product of a purchase flow: its details and the token of the offer bought.
 */
public final class ProductDetailsParamsBuilder {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParamsBuilder(DocumentFile builder) {
        // Read once at construction, so later changes to the DocumentFile are not seen. It must
        // hold a ProductDetails and a String, or the cast throws.
        this.productDetails = (ProductDetails) builder.productDetails;
        this.offerToken = (String) builder.offerToken;
    }

    public BillingFlowParams.ProductDetailsParams toPlayParams() {
        return BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(this.productDetails)
                .setOfferToken(this.offerToken)
                .build();
    }
}
