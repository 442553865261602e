package app.content;

import app.base.ContextWrapperBase;
import app.billing.ProductParamsBuilder;

/**
 * Adds nothing to ContextWrapperBase except defaultType, which is always 0.
 */
public final class DefaultWrapper extends ContextWrapperBase {
    public static final int defaultType;

    static {
        defaultType = 0;
    }

    public DefaultWrapper(final ProductParamsBuilder productParamsBuilder) {
        super(productParamsBuilder);
    }
}
