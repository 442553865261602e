/*
 * An immutable snapshot of a builder's id and type, turned on demand into one product entry of the
 * Play Billing details query.
 */
package app.billing;

import com.android.billingclient.api.QueryProductDetailsParams;

/**
 * A product to ask the details of: its id and its type.
 */
public final class ProductParams {
    public final String productId;
    public final String productType;

    public ProductParams(ProductParamsBuilder builder) {
        // Copied here, so changing the builder afterwards does not change this product.
        this.productId = builder.productId;
        this.productType = builder.productType;
    }

    public QueryProductDetailsParams.Product toPlayProduct() {
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(this.productId)
                .setProductType(this.productType)
                .build();
    }
}
