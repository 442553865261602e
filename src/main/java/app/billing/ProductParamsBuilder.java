/*
 * Two plain fields, null until set, read once by the ProductParams constructor.
 */
package app.billing;

/**
 * Builds a product to ask the details of: its id and its type ("inapp" or "subs").
 */
public final class ProductParamsBuilder {
    public String productId;
    public String productType;
}
