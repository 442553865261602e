package app.billing;

/**
 * Builds the parameters of a consent information request: whether the user is tagged as under the
 * age of consent.
 */
public final class ProductDetailsOptions {
    public boolean requestFlag;
}
