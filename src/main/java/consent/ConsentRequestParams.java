package consent;

import app.billing.ProductDetailsOptions;

/**
 * Parameters to represent a request to get the consent information.
 */
public final class ConsentRequestParams {

    public final boolean requestFlag;

    public ConsentRequestParams(ProductDetailsOptions options) {

        super();
        // Copies the flag once, so later changes to the options object do not affect these
        // parameters.
        requestFlag = options.requestFlag;
    }
}
