/*
 * Two plain flags, false by default, whose meaning depends on the request the object goes with.
 */
package app.billing;

/**
 * Options of a request: for a consent information request, whether the user is tagged as under
 * the age of consent; for a purchase flow, the subscription update flag.
 */
public final class ProductDetailsOptions {
    public boolean requestFlag;
    public boolean flag;
}
