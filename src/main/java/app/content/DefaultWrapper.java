package app.content;

import com.google.api.client.http.HttpResponseException;

/**
 * Adds nothing to HttpResponseException except defaultType, which is always 0.
 */
public final class DefaultWrapper extends HttpResponseException {
    public static final int defaultType;

    static {
        defaultType = 0;
    }

    public DefaultWrapper(final HttpResponseException.Builder productParamsBuilder) {
        super(productParamsBuilder);
    }
}
