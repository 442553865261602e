/*
 * Untyped, mutable slots that are filled before ProductDetailsParamsBuilder reads them; kind is
 * fixed at construction.
 */
package app.billing.model;

/**
 * Builds one product of a purchase flow: its details and the token of the offer to buy.
 */
public final class DocumentFile {
    public final int kind;
    public Object productDetails;
    public Object offerToken;

    public DocumentFile(int kind) {
        this.kind = kind;
    }
}
